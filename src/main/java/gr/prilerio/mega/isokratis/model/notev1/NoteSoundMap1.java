/*
 * Pairs a Note1 with an int soundMap as a recycler list item, with Lombok getters and setters.
 */
package gr.prilerio.mega.isokratis.model.notev1;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.adapter.RecyclerModel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NoteSoundMap1 implements RecyclerModel
{
    private String id;

    private Note1 note;
    private int soundMap;

    @Override
    public int layoutRes(int viewType)
    {
        // viewType is ignored, so every item uses rm_note.
        return R.layout.rm_note;
    }
}
