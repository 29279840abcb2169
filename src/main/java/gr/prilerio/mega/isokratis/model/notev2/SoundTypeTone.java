/*
 * Groups NoteSoundMap2 items under an int tone; SoundType2 keeps a list of these, and equality
 * uses id only.
 */
package gr.prilerio.mega.isokratis.model.notev2;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SoundTypeTone
{
    @EqualsAndHashCode.Include
    private String id;
    /**
     * Starts empty rather than null when built with the no-arg constructor.
     */
    private List<NoteSoundMap2> noteMapping = new ArrayList<>();
    private int tone;
}
