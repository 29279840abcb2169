/*
 * Plain note record; Lombok's @Data adds accessors, toString and an equals/hashCode based on id
 * alone.
 */
package gr.prilerio.mega.isokratis.model.notev1;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Note1
{
    /**
     * Notes with equal ids compare equal even when their other fields differ.
     */
    @EqualsAndHashCode.Include
    private String id;
    private String altKey;
    private String titleEn;
    private String titleEl;

    public Note1()
    {
    }

    public Note1(String id, String altKey, String titleEn, String titleEl)
    {
        this.id = id;
        this.altKey = altKey;
        this.titleEn = titleEn;
        this.titleEl = titleEl;
    }
}
