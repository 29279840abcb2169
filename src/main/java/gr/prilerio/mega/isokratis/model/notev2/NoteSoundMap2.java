/*
 * List item pairing a Note2 with an int soundMap; SoundTypeTone holds these in its noteMapping
 * list, and equality uses id alone.
 */
package gr.prilerio.mega.isokratis.model.notev2;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.adapter.RecyclerModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Every instance of this class represents a note in a sound type.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class NoteSoundMap2 implements RecyclerModel
{
    @EqualsAndHashCode.Include
    private String id;
    private Note2 note;
    private int soundMap;

    @Override
    public String toString()
    {
        // Prints only the note's altKey rather than the whole note, and prints null when no note
        // is set.
        return "NoteSoundMap2{" +
                "id='" + id + '\'' +
                ", note=" + (note == null ? null : note.getAltKey()) +
                ", soundMap=" + soundMap +
                '}';
    }

    @Override
    public int layoutRes(int viewType)
    {
        // Same rm_note layout as NoteSoundMap1 for any viewType.
        return R.layout.rm_note;
    }
}
