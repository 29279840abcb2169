/*
 * Holds the player settings: chorus, sound type id, variation and volume, with the chorus and the
 * id required to be non-null. toJson and fromJsonObject convert to and from a JSON object under
 * four fixed keys. The chorus is stored by its enum name so that valueOf can read it back.
 * Failures are logged and give null or an empty Optional rather than an exception.
 */
package gr.prilerio.mega.isokratis.model;

import java.util.Objects;

import java8.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class State {

    private final static String OBJECT_KEY_CHORUS = "chorus";
    private final static String OBJECT_KEY_SOUND_TYPE = "sound_type";
    private final static String OBJECT_KEY_VOLUME = "volume";
    private final static String OBJECT_KEY_NOTE_VARIATION = "variation";

    /**
     * Starting settings: the ALPHA chorus, a fixed sound type id, variation 0 and volume 1.
     */
    public final static State DEFAULT = new State(Chorus.ALPHA, "8ee83d67-8be5-45c3-8696-0f7c936486ed", 0, 1f);

    private Chorus mChorus;
    private String mSoundTypeId;
    private int mVariation;
    private float mVolume;

    public State(Chorus chorus, String soundTypeId, int variation, float volume) {
        this.mChorus = Objects.requireNonNull(chorus);
        this.mSoundTypeId = Objects.requireNonNull(soundTypeId);
        this.mVariation = variation;
        this.mVolume = volume;
    }

    public Chorus getChorus() {
        return mChorus;
    }

    public String getSoundTypeId() {
        return mSoundTypeId;
    }

    public int getVariation() {
        return mVariation;
    }

    public float getVolume() {
        return mVolume;
    }

    public JSONObject toJson() {
        try {
            final JSONObject o = new JSONObject();
            o.put(OBJECT_KEY_CHORUS, mChorus.toString());
            o.put(OBJECT_KEY_SOUND_TYPE, mSoundTypeId);
            o.put(OBJECT_KEY_VOLUME, mVolume);
            o.put(OBJECT_KEY_NOTE_VARIATION, mVariation);
            return o;
        }
        catch (JSONException e) { Timber.e(e, "toJsonString: "); }
        // Reached only after put throws JSONException and the error is logged; toJsonString then
        // returns null as well.
        return null;
    }

    public String toJsonString() {
        final JSONObject json = toJson();
        return json != null ? json.toString() : null;
    }

    @Override
    public String toString() {
        return "State{" +
                "mChorus=" + mChorus +
                ", mSoundType=" + mSoundTypeId +
                ", mVariation=" + mVariation +
                ", mVolume=" + mVolume +
                '}';
    }

    public static Optional<State> fromJsonObject(JSONObject json) {
        try {
            final Chorus chorus = Chorus.valueOf(json.getString(OBJECT_KEY_CHORUS));
            final String soundTypeId = json.getString(OBJECT_KEY_SOUND_TYPE);
            // Volume is stored as a JSON number and narrowed back to float; for example, 1f is
            // read back as 1.0 and cast to 1f.
            final float volume = (float) json.getDouble(OBJECT_KEY_VOLUME);
            final int variation = json.getInt(OBJECT_KEY_NOTE_VARIATION);
            return Optional.of(new State(chorus, soundTypeId, variation, volume));
        }
        catch (Exception e) { Timber.e(e, "fromJsonObject: "); }
        return Optional.empty();
    }

}
