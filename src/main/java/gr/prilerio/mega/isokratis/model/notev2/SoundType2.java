package gr.prilerio.mega.isokratis.model.notev2;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A class that represents a type of sound, for example p, b, f, v, etc.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
public class SoundType2
{
    @EqualsAndHashCode.Include
    private String id;
    private String titleEn;
    private String titleEl;
    private String color;
    private List<SoundTypeTone> tones = new ArrayList<>();
    private int position;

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
        return "SoundType2{" +
                "id='" + id + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleEl='" + titleEl + '\'' +
                ", color='" + color + '\'' +
                ", tones=" + tones +
                ", position=" + position +
                '}';
    }
}
