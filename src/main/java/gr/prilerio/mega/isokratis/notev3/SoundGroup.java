/*
 * Groups ModifiableSoundSet entries under English and Greek titles, a color and a position; only
 * the titles and the set list can be changed after construction.
 */
package gr.prilerio.mega.isokratis.notev3;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class SoundGroup {
    private String id;
    @Setter
    private String titleEn;
    @Setter
    private String titleEl;
    private String color;
    private int position;
    @Setter
    private List<ModifiableSoundSet> modifiableSoundSets;


    public SoundGroup(String id, String titleEn, String titleEl, String color, int position, List<ModifiableSoundSet> modifiableSoundSets) {
        this.id = id;
        this.titleEn = titleEn;
        this.titleEl = titleEl;
        this.color = color;
        this.position = position;
        this.modifiableSoundSets = modifiableSoundSets;
    }

    /**
     * Leaves every field at its default: null references and position 0.
     */
    public SoundGroup() {

    }

    @Override
    public String toString() {
        // Yields only the Greek title, or null when it is unset; debugToString gives every field,
        // including each set's own toString.
        return this.titleEl;
    }

    public String debugToString() {
        return "SoundGroup{" +
                "id='" + id + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleEl='" + titleEl + '\'' +
                ", color='" + color + '\'' +
                ", position=" + position +
                ", modifiableSoundSets=" + modifiableSoundSets +
                '}';
    }
}
