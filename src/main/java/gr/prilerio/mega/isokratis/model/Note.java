/*
 * Lists the note names with a lowercase key for each. It also defines Variation, which ties a note
 * to a variation amount and a path, and builds its media player on request.
 */
package gr.prilerio.mega.isokratis.model;

import android.content.Context;

import gr.prilerio.mega.isokratis.sfx.ExoPlayerLoopableMediaPlayer;

import java.util.Objects;

public enum Note {

    NI("ni"),
    PA("pa"),
    BOU("bou"),
    GA("ga"),
    DI("di"),
    KE("ke"),
    ZO("zo"),
    ZO_FLAT("zo_flat"),
    DOWN_DI("di_down"),
    DOWN_KE("ke_down"),
    GA_SHARP("ga_sharp");


    public final static int MINIMUM_VARIATION_LEVEL = -36;
    public final static int MAXIMUM_VARIATION_LEVEL = 36;
    /**
     * Key text for each note, written per constant rather than derived from name(); for example,
     * DOWN_DI has the key di_down, with the qualifier placed after the note.
     */
    private final String mKey;

    Note(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public final static class Variation {

        private final Note mParentNote;
        private final int mVariation;
        private final String mPath;

        public Variation(Note parentNote, int variation, String path) {
            mParentNote = parentNote;
            mVariation = variation;
            // The path must be non-null, but the parent note is not checked.
            mPath = Objects.requireNonNull(path);
        }

        public String getPath() {
            return mPath;
        }

        /**
         * Only ExoPlayerLoopableMediaPlayer is supported, built around this variation, and any
         * other class throws UnsupportedOperationException. The unchecked cast holds because
         * childType is exactly that class.
         */
        public <T> T buildMediaPlayer(Context context, Class<T> childType) {
            if (childType == ExoPlayerLoopableMediaPlayer.class) {
                return (T) new ExoPlayerLoopableMediaPlayer(context, this);
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "Variation{" +
                    "mVariation=" + mVariation +
                    ", mPath='" + mPath + '\'' +
                    '}';
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Variation variation = (Variation) o;
            // mPath is left out, so variations with the same note and amount are equal even when
            // their paths differ. hashCode uses the same two fields so that both stay consistent.
            return mVariation == variation.mVariation &&
                    Objects.equals(mParentNote, variation.mParentNote);
        }

        @Override
        public int hashCode() {

            return Objects.hash(mParentNote, mVariation);
        }

    }

}
