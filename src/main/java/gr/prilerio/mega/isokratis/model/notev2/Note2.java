/*
 * Note record like Note1, but Lombok bases equals and hashCode on altKey instead of id.
 */
package gr.prilerio.mega.isokratis.model.notev2;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class Note2
{
    private String id;
    /**
     * Notes sharing an altKey compare equal even when their ids differ.
     */
    @EqualsAndHashCode.Include
    private String altKey;
    private String titleEn;
    private String titleEl;
}
