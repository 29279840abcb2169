/*
 * Unpacks a sound-library zip into a folder under the app's files directory on a background
 * thread, and maps a chorus and voice level to an audio file path inside that folder. extract
 * hands the work to a fresh single-thread executor. Its task runs unzipFile, then passes the
 * folder, or null on failure, to the callback. isRunning and close both act on the latest
 * executor, which is kept in mExecutor.
 */
package gr.prilerio.mega.isokratis.sfx;

import android.content.Context;
import android.util.Log;

import gr.prilerio.mega.isokratis.model.Chorus;
import gr.prilerio.mega.isokratis.model.Note;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import java8.util.function.Consumer;

public final class BetaSoundLibraryArchiveProcessor implements SoundLibraryArchiveProcessor {

    private final static String TAG = "BetaSLAE";

    private Context mContext;

    /**
     * Executor of the latest extract call. It is null until the first call, and is shut down once
     * its task ends or close runs.
     */
    private ExecutorService mExecutor;

    public BetaSoundLibraryArchiveProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void extract(File file, Consumer<File> callback) {
        // Only one extraction runs at a time. A call made while another is running interrupts it
        // before the new executor is created. File I/O ignores the interrupt, so the new one
        // unzips once the old one has ended.
        close();
        ExecutorService executor = mExecutor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            // The callback runs on the executor's thread, not on the caller's, and it gets null
            // whenever unzipFile returned false.
            File result = unzipFile(file) ? getTargetDirectory() : null;

            callback.accept(result);

            // The executor shuts itself down once the callback returns, so isRunning turns false.
            // Only its own: a newer extraction's executor keeps running.
            executor.shutdown();
        });
    }

    /**
     * Synchronized so that executors from back-to-back extract calls never write into the folder
     * at the same time. Any exception, whether from a bad entry, a directory that cannot be made
     * or I/O, is logged and turns into false. Files written before the failure stay on disk.
     */
    private synchronized boolean unzipFile(File file) {
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))){
            byte[] buffer = new byte[8192];
            ZipEntry zipEntry;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File target = new File(getTargetDirectory(), zipEntry.getName());

                // Reject entries that would escape the target directory
                String rootPath = getTargetDirectory().getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                // Comparing against the root plus a separator stops a sibling folder from passing
                // just because its name begins with the root's name.
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    throw new SecurityException("Entry outside target directory: " + zipEntry.getName());
                }

                // A directory entry needs itself to exist, and a file entry needs its parent;
                // either is created on demand with mkdirs.
                File dir = zipEntry.isDirectory() ? target : target.getParentFile();
                if (dir != null) {
                    if (dir.isDirectory() || dir.mkdirs()) {
                        if (!zipEntry.isDirectory()) {
                            int len;

                            try (FileOutputStream fileOutputStream = new FileOutputStream(target)) {
                                // Reads only to the end of the current entry, not the whole
                                // archive; getNextEntry then moves on to the next entry.
                                while ((len = zipInputStream.read(buffer)) != -1) {
                                    fileOutputStream.write(buffer, 0, len);
                                }
                            }
                        }
                    } else {
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    }
                } else {
                    throw new NullPointerException("Error while accessing dir: dir == null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "unzipFile: ", e);
            return false;
        }

        return true;
    }

    @Override
    public boolean isRunning() {
        return mExecutor != null && !mExecutor.isShutdown();
    }

    @Override
    public File getTargetDirectory() {
        return new File(mContext.getFilesDir(), "sound_library");
    }

    @Override
    public void close() {
        // Does nothing when no extraction has started or the last one has ended. shutdownNow
        // interrupts the running task but does not wait for it.
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }
    }

    public Note.Variation getVariation(Chorus chorus, int voiceLevel) {
        return new Note.Variation(null, voiceLevel, getNotePath(chorus, voiceLevel));
    }

    @Override
    public String getNotePath(Chorus chorus, int voiceLevel) {
        String choruses = "/chorus";
        // The leading slash still resolves under the target directory, giving <target>/chorus.
        File file = new File(getTargetDirectory(), choruses);
        String diathash = chorus.getDirectoryIdentifier();
        // For example, a level of 0 gives <target>/chorus/<id>/ni_0.mp3, while -2 gives
        // .../ni_minus_2.mp3 and 3 gives .../ni_plus_3.mp3.
        if (voiceLevel == 0) {
            return String.format(Locale.ENGLISH, "%s/%s/ni_%d.%s", file.getAbsolutePath(), diathash, Math.abs(voiceLevel), getAudioExtension());
        }else{
            return String.format(Locale.ENGLISH, "%s/%s/ni_%s_%d.%s", file.getAbsolutePath(), diathash, voiceLevel < 0 ? "minus" : "plus", Math.abs(voiceLevel), getAudioExtension());
        }
    }

    @Override
    public String getAudioExtension() {
        return "mp3";
    }
}
