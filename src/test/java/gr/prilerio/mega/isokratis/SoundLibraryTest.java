/*
 * Tests downloading and unpacking the sound library. acceptOffer gives the data directory free
 * space and waits for the offer dialog to state the size. It then accepts the offer and waits for
 * the download dialog to close with the success toast. The download tests check where the files
 * land, and that a cancel or a backend 500 leaves a network error and nothing installed.
 * forgetLibrary drops the backend's cached zip so that it is rebuilt during the download. The last
 * two tests drive BetaSoundLibraryArchiveProcessor directly: they cover refused entries, note file
 * names, and an extraction queued behind another.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import backend.StubBackend;

import gr.prilerio.mega.isokratis.model.Chorus;
import gr.prilerio.mega.isokratis.sfx.BetaSoundLibraryArchiveProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class SoundLibraryTest extends AppHarness {

    /** Says yes to the shown sound library offer once it names the size, and waits for the install. */
    static MaterialDialog acceptOffer() {
        // The data directory gets 1000 blocks, all free and available, so the space check before
        // the download has a known answer.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // The offer text names the size only after the library length has been fetched, so the
        // test waits for "Size:".
        runUntil(() -> dialog() != null && dialog().getContentView().getText().toString().contains("Size:"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting replaces the offer with the download dialog, held here so its progress and
        // visibility can be read after it closes.
        MaterialDialog download = dialog();
        runUntil(() -> !download.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sound_library_install_success),
                ShadowToast.getTextOfLatestToast());
        return download;
    }

    @Test
    public void homeOfferDownloadsAndInstallsTheSoundLibrary() {
        signedInWithTrial();
        launch();
        // The download dialog shows progress 100 when it closes after a full download.
        assertEquals(100, acceptOffer().getCurrentProgress());
        File chorus = new File(app.getFilesDir(), "sound_library/chorus");
        // One file in the first chorus and one negative level in the multi-word chorus show both
        // naming forms under the installed folder.
        assertTrue(new File(chorus, "alpha/ni_0.mp3").isFile());
        assertTrue(new File(chorus, "natural_voices/ni_minus_30.mp3").isFile());
    }

    /** Once the offer names the size, drops the library zip that the backend keeps once built. */
    private static void forgetLibrary() throws ReflectiveOperationException {
        runUntil(() -> dialog().getContentView().getText().toString().contains("Size:"));
        // mSfx is private, so reflection is used; with it null, the next length or zip request
        // builds the archive again.
        Field cached = StubBackend.class.getDeclaredField("mSfx");
        cached.setAccessible(true);
        cached.set(BACKEND, null);
    }

    @Test
    public void cancellingTheDownloadInstallsNothing() throws Exception {
        signedInWithTrial();
        launch();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        int toasts = ShadowToast.shownToastCount();
        forgetLibrary(); // the backend builds it anew, so the cancel comes while the download waits for it
        // The download starts here and is cancelled at once, while the backend is still building
        // the zip.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // The failure arrives asynchronously, so the test waits for a toast newer than those
        // counted before.
        runUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
        // Nothing was unpacked, so the library folder was never created.
        assertFalse(new File(app.getFilesDir(), "sound_library").exists());
    }

    @Test
    public void aServerErrorEndsTheDownloadAsAFailure() throws Exception {
        signedInWithTrial();
        launch();
        forgetLibrary();
        // A sound group without sound sets makes the backend answer 500 when it builds the library anew.
        BACKEND.soundGroups.put("broken", new JsonObject());
        // The finally block removes the broken group even when an assertion fails, so it does not
        // stay in the backend's map.
        try {
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            MaterialDialog download = dialog();
            runUntil(() -> !download.isShowing());
            assertFalse(download.isShowing());
            assertEquals(app.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
        } finally {
            BACKEND.soundGroups.remove("broken");
        }
    }

    @Test
    public void processorRefusesEntriesOutsideTheLibraryAndNamesNoteFiles() throws Exception {
        File zip = new File(app.getCacheDir(), "library.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry leaves the target folder for a sibling whose name begins with the same
            // text, so the check must compare whole path parts, not only a name prefix.
            out.putNextEntry(new ZipEntry("../sound_library2/evil.mp3"));
            out.write(1);
        }
        BetaSoundLibraryArchiveProcessor processor = new BetaSoundLibraryArchiveProcessor(app);
        // mkdirs returns true only when it creates the folder, so this also proves that no library
        // existed before.
        assertTrue(processor.getTargetDirectory().mkdirs());
        CompletableFuture<File> extracted = new CompletableFuture<>();
        processor.extract(zip, extracted::complete);
        // The callback receives null when the archive is refused, and the escaping file must not
        // appear.
        assertNull(extracted.get(10, TimeUnit.SECONDS));
        assertFalse(new File(app.getFilesDir(), "sound_library2/evil.mp3").exists());

        String chorus = processor.getTargetDirectory() + "/chorus/";
        // Level 0 maps to ni_0, positive levels to ni_plus_N and negative ones to ni_minus_N,
        // under the chorus's lower-case folder: ALPHA with 12 gives alpha/ni_plus_12.mp3.
        assertEquals(chorus + "alpha/ni_0.mp3", processor.getNotePath(Chorus.ALPHA, 0));
        assertEquals(chorus + "alpha/ni_plus_12.mp3", processor.getNotePath(Chorus.ALPHA, 12));
        assertEquals(chorus + "natural_voices/ni_minus_30.mp3", processor.getNotePath(Chorus.NATURAL_VOICES, -30));
    }

    @Test
    public void anExtractionStartedDuringAnotherRunsAfterItAndCountsAsRunning() throws Exception {
        // Pipes, so that the test decides when each archive has been read whole.
        File first = new File(app.getCacheDir(), "first.zip"), second = new File(app.getCacheDir(), "second.zip");
        // mkfifo creates named pipes. A reader blocks on a pipe until the test writes to it, and
        // exit status 0 confirms both pipes were made.
        assertEquals(0, new ProcessBuilder("mkfifo", first.getPath(), second.getPath()).start().waitFor());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("chorus/alpha/ni_0.mp3"));
            out.write(1);
        }
        BetaSoundLibraryArchiveProcessor processor = new BetaSoundLibraryArchiveProcessor(app);
        CompletableFuture<File> firstDone = new CompletableFuture<>(), secondDone = new CompletableFuture<>();
        processor.extract(first, firstDone::complete);
        try (FileOutputStream out = new FileOutputStream(first)) { // opens once the first extraction reads
            // The second extraction is requested while the first is still blocked reading its
            // pipe, so it has to wait its turn.
            processor.extract(second, secondDone::complete);
            zip.writeTo(out);
        }
        // Closing the writer ends the first archive, so the first callback gets the target
        // directory.
        assertEquals(processor.getTargetDirectory(), firstDone.get(10, TimeUnit.SECONDS));
        // The pause gives the queued extraction time to begin. It then blocks on its own pipe, and
        // the processor must still report itself as running.
        Thread.sleep(200);
        assertTrue(processor.isRunning());
        // Files.write opens the second pipe and writes the same zip, which releases the second
        // extraction.
        Files.write(second.toPath(), zip.toByteArray());
        assertEquals(processor.getTargetDirectory(), secondDone.get(10, TimeUnit.SECONDS));
    }
}
