/*
 * Contract for unpacking a sound-library archive off the caller's thread and for mapping a chorus
 * and voice level to a note file in the unpacked folder.
 */
package gr.prilerio.mega.isokratis.sfx;

import gr.prilerio.mega.isokratis.model.Chorus;

import java.io.File;

import java8.util.function.Consumer;

public interface SoundLibraryArchiveProcessor extends AutoCloseable {

    void extract(File zipFile, Consumer<File> after);

    boolean isRunning();

    File getTargetDirectory();

    String getNotePath(Chorus chorus, int voiceLevel);

    String getAudioExtension();
}
