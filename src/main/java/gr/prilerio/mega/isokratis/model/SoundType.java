/*
 * Enumerates the sound types, each with a title string resource, a display color and a mapping
 * from every Note to an integer offset. Each constant builds its mapping through newNoteMapping,
 * which fills a new EnumMap on each call, so callers never share a map. getSoundTypeTitles turns
 * all the constants, in declaration order, into localized titles.
 */
package gr.prilerio.mega.isokratis.model;

import android.content.Context;
import android.graphics.Color;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.util.StringResourceDelegate;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;

public enum SoundType implements StringResourceDelegate {

    /**
     * Color.parseColor turns the hex text into an ARGB int once, when the enum is first loaded.
     */
    HXOS_PROTOS(R.string.sound_type_protos, Color.parseColor("#9C27B0")) {
        @Override
        public Map<Note, Integer> getMapping() {
            // The arguments follow the ten-value overload (ni, pa, bou, ga, di, ke, zo, zoFlat,
            // downDi, downKe), so GA_SHARP becomes 0.
            return newNoteMapping(0, 12, 22, 30, 42, 54, -10, -12, -30, -18);
        }
    },
    HXOS_DEUTEROS(R.string.sound_type_deuteros, Color.parseColor("#3F51B5")) {
        @Override
        public Map<Note, Integer> getMapping() {
            return newNoteMapping(0, 10, 22, 30, 42, 46, -10, -12, -30, -18);
        }
    },
    HXOS_TRITOS(R.string.sound_type_tritos, Color.parseColor("#00BCD4")) {
        @Override
        public Map<Note, Integer> getMapping() {
            return newNoteMapping(0, 12, 24, 30, 42, 54, -14, -12, -30, -18);
        }
    },
    HXOS_TETARTOS(R.string.sound_type_tetartos, Color.parseColor("#827717")) {
        @Override
        public Map<Note, Integer> getMapping() {
            // Eleven values select the overload that takes gaSharp fifth: here gaSharp is 40, di
            // 42, ke 54, zo -10, zoFlat -12, downDi -30 and downKe -18.
            return newNoteMapping(0, 12, 22, 30, 40, 42, 54, -10, -12, -30, -18);
        }
    },
    HXOS_PLAGIOS_PROTOU(R.string.sound_type_plagios_protou, Color.parseColor("#8BC34A")) {
        @Override
        public Map<Note, Integer> getMapping() {
            return newNoteMapping(0, 12, 22, 30, 42, 54, -10, -12, -32, -18);
        }
    },
    HXOS_PLAGIOS_DEUTEROU(R.string.sound_type_plagios_deuterou, Color.parseColor("#E91E63")) {
        @Override
        public Map<Note, Integer> getMapping() {
            return newNoteMapping(8, 12, 18, 38, 42, 54, -16, -12, -32, -22);
        }
    },
    HXOS_BARYS_DIATONIKOS(R.string.sound_type_barus_diatonikos, Color.parseColor("#FFEB3B")) {
        @Override
        public Map<Note, Integer> getMapping() {
            return newNoteMapping(0, 12, 22, 30, 42, 60, -8, -10, -30, -12);
        }
    },
    HXOS_PLAGIOS_TETARTOU(R.string.sound_type_plagios_tetartou, Color.parseColor("#FF9800")) {
        @Override
        public Map<Note, Integer> getMapping() {
            // Reuses the first mode's values, though each call still builds a fresh map.
            return HXOS_PROTOS.getMapping();
        }
    },
    HXOS_BARYS_ENARMONIOS(R.string.sound_type_barus_enarmonios, Color.parseColor("#827717")) {
        @Override
        public Map<Note, Integer> getMapping() {
            return newNoteMapping(0, 12, 18, 0, 42, 54, -10, -12, -30, -18);
        }
    };

    private int mResourceId;
    private int mColor;

    SoundType(int resourceId, int color) {
        mResourceId = resourceId;
        mColor = color;
    }

    /**
     * Each constant overrides this, and a change to the returned map does not affect later calls.
     */
    public abstract Map<Note, Integer> getMapping();

    public int getColor() {
        return mColor;
    }

    @Override
    public int getResource() {
        return mResourceId;
    }

    private static Map<Note, Integer> newNoteMapping(int ni, int pa, int bou, int ga, int di, int ke, int zo, int zoFlat, int downDi, int downKe) {
        // Supplies 0 for GA_SHARP, so every ten-value mode maps GA_SHARP to 0.
        return newNoteMapping(ni, pa, bou, ga, 0, di, ke, zo, zoFlat, downDi, downKe);
    }


    private static Map<Note, Integer> newNoteMapping(int ni, int pa, int bou, int ga, int gaSharp, int di, int ke, int zo, int zoFlat, int downDi, int downKe) {
        // All eleven notes are put, so a lookup of any Note returns a value rather than null, and
        // iteration follows Note declaration order.
        Map<Note, Integer> map = new EnumMap<>(Note.class);
        map.put(Note.NI, ni);
        map.put(Note.PA, pa);
        map.put(Note.BOU, bou);
        map.put(Note.GA, ga);
        map.put(Note.DI, di);
        map.put(Note.KE, ke);
        map.put(Note.ZO, zo);
        map.put(Note.ZO_FLAT, zoFlat);
        map.put(Note.DOWN_DI, downDi);
        map.put(Note.DOWN_KE, downKe);
        map.put(Note.GA_SHARP, gaSharp);
        return map;
    }

    public static List<String> getSoundTypeTitles(Context context) {
        // Titles come in values() order, so a list index matches the constant's ordinal().
        return RefStreams.of(values())
                .map(SoundType::getResource)
                .map(context::getString)
                .collect(Collectors.toList());
    }

}
