/*
 * Holds a sound set whose note-to-sound mapping is stored as one text field of NAME=number pairs;
 * extractedNoteMap parses it into a map and updateNoteToMap edits one entry and writes the text
 * back.
 */
package gr.prilerio.mega.isokratis.notev3;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class ModifiableSoundSet {

    @Getter
    private String id;

    @Getter
    private int tone;

    @Getter
    private String noteMap;

    /**
     * Parses "PA=5,GA=7" into {PA=5, GA=7}, keyed by NoteEnum constant name. Empty or malformed
     * text, unknown names or repeated keys throw.
     */
    public Map<NoteEnum, Integer> extractedNoteMap() {
        return Arrays.stream(noteMap.split(","))
                .map(kv -> kv.split("="))
                .collect(Collectors
                        .toMap(k -> NoteEnum.valueOf(k[0]), v -> Integer.valueOf(v[1])));
    }

    public void updateNoteToMap(NoteEnum n, int soundResId) {
        Map<NoteEnum, Integer> extractedMap = extractedNoteMap();
        extractedMap.put(n, soundResId);

        // The rewritten pairs follow the parsed map's iteration order, not the original order.
        this.noteMap = extractedMap.entrySet().stream()
                .map(e -> String.format(Locale.ENGLISH, "%s=%d", e.getKey().name(), e.getValue()))
                .collect(Collectors.joining(","));
    }

    @Override
    public String toString() {
        return "ModifiableSoundSet{" +
                "id='" + id + '\'' +
                ", tone=" + tone +
                ", noteMap='" + noteMap + '\'' +
                '}';
    }
}
