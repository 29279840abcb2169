/*
 * Holds a stored option: a string id, an optional category id, a title resource and an optional
 * JSON state. It can be carried in a Parcel and shown as a list row. Writing and reading the
 * Parcel follow one fixed field order, with the state carried as JSON text, and identity rests on
 * the id alone.
 */
package gr.prilerio.mega.isokratis.model;

import android.os.Parcel;
import android.os.Parcelable;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.adapter.RecyclerModel;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PreStoredOption implements Parcelable, RecyclerModel {

    /**
     * Lets Android rebuild instances from a Parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<PreStoredOption> CREATOR = new Parcelable.Creator<PreStoredOption>() {
        @Override
        public PreStoredOption createFromParcel(Parcel in) {
            return new PreStoredOption(in);
        }

        @Override
        public PreStoredOption[] newArray(int size) {
            return new PreStoredOption[size];
        }
    };
    private String mId;
    private int mTitle;

    private String mCategoryId;
    /**
     * Stays null until set, and null means no state; it is then written to the Parcel as a null
     * string.
     */
    private JSONObject mState = null;

    public PreStoredOption() {
    }

    /**
     * Reads in the order writeToParcel writes: id, category id, title, state. A null id throws
     * NullPointerException; the category id may be null, as for a PreStoredOptionHost.
     */
    private PreStoredOption(Parcel in) {
        mId = Objects.requireNonNull( in.readString() );
        mCategoryId = in.readString();
        mTitle = in.readInt();
        final String jString = in.readString();
        if (jString != null) {
            // Text that fails to parse leaves mState null rather than failing the whole read.
            try { mState = new JSONObject(jString); }
            catch (JSONException ignored) {}
        }
    }

    public PreStoredOption(String id, String categoryId, int title) {
        this.mId = Objects.requireNonNull(id);
        mCategoryId = categoryId;
        this.mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int title) {
        this.mTitle = title;
    }

    public JSONObject getState() {
        return mState;
    }

    public void setState(JSONObject state) {
        this.mState = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCategoryId);
        dest.writeInt(mTitle);
        // This order must match the Parcel constructor (id, category id, title, state); changing
        // one without the other makes every later field read wrongly.
        dest.writeString(mState != null ? mState.toString() : null);
    }

    @Override
    public String toString() {
        return "PreStoredOption{" +
                "mId='" + mId + '\'' +
                ", mCategoryId='" + mCategoryId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mState=" + mState +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PreStoredOption that = (PreStoredOption) o;
        // Only the id counts, so two options with the same id but a different title or state are
        // equal. hashCode hashes the id alone to match.
        return mId.equals(that.mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int layoutRes(int viewType) {
        // This row layout is used unless a subclass overrides it, as the host class does.
        return R.layout.rm_pre_stored_option;
    }
}
