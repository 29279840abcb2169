/*
 * Lists the notes with a lowercase alternate key, English and Greek titles, and a position number.
 */
package gr.prilerio.mega.isokratis.notev3;

import lombok.Getter;

@Getter
public enum NoteEnum {
    /**
     * GA and GA_SHARP share position 2, so position is not unique. ModifiableSoundSet looks notes
     * up by constant name, not altKey.
     */
    DOWN_DI("di_down", "DOWN DI", "ΚΑΤΩ ΔΙ", 5),
    BOY("bou", "BOY", "ΒΟΥ", 1),
    GA("ga", "GA", "ΓΑ", 2),
    PA("pa", "PA", "ΠΑ", 0),
    DOWN_KE("ke_down", "DOWN KE", "ΚΑΤΩ ΚΕ", 7),
    ZO_FLAT("zo_flat", "ZO FLAT", "ΖΩ ΥΦΕΣΗ", 9),
    NI("ni", "NI", "ΝΗ", 10),
    KE("ke", "KE", "ΚΕ", 6),
    ZO("zo", "ZO", "ΖΩ", 8),
    GA_SHARP("ga_sharp", "GA SHARP", "ΓΑ ΔΙΕΣΗ", 2),
    DI("di", "DI", "ΔΙ", 3);

    private final String altKey;
    private final String titleEn;
    private final String titleEl;
    private final int position;

    NoteEnum(String altKey, String titleEn, String titleEl, int position) {
        this.altKey = altKey;
        this.titleEn = titleEn;
        this.titleEl = titleEl;
        this.position = position;
    }
}
