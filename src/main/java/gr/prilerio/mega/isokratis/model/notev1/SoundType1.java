package gr.prilerio.mega.isokratis.model.notev1;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A class that represents a type of sound, for example p, b, f, v, etc.
 */
@Getter
@Setter
public class SoundType1
{
    private String id;
    private String titleEn;
    private String titleEl;
    private String color;
    private List<NoteSoundMap1> noteMapping = new ArrayList<>();

    @Override
    public String toString()
    {
        return titleEl;
    }

    /**
     * Returns a string with all fields, for debugging.
     */
    public String debugToString()
    {
        return "SoundType1{" +
                "id='" + id + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleEl='" + titleEl + '\'' +
                ", color='" + color + '\'' +
                ", noteMapping=" + noteMapping +
                '}';
    }

    public int getColorInt()
    {
        try
        {
            return Color.parseColor(color);
        }
        catch (Exception e)
        {
            // Pink (debug color)
            return Color.MAGENTA;
        }
    }
}
