package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import gr.prilerio.mega.isokratis.model.Chorus;
import gr.prilerio.mega.isokratis.sfx.BetaSoundLibraryArchiveProcessor;

import java.io.File;
import java.io.FileOutputStream;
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
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        runUntil(() -> dialog() != null && dialog().getContentView().getText().toString().contains("Size:"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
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
        assertEquals(100, acceptOffer().getCurrentProgress());
        File chorus = new File(app.getFilesDir(), "sound_library/chorus");
        assertTrue(new File(chorus, "alpha/ni_0.mp3").isFile());
        assertTrue(new File(chorus, "natural_voices/ni_minus_30.mp3").isFile());
    }

    @Test
    public void processorRefusesEntriesOutsideTheLibraryAndNamesNoteFiles() throws Exception {
        File zip = new File(app.getCacheDir(), "library.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../sound_library2/evil.mp3"));
            out.write(1);
        }
        BetaSoundLibraryArchiveProcessor processor = new BetaSoundLibraryArchiveProcessor(app);
        assertTrue(processor.getTargetDirectory().mkdirs());
        CompletableFuture<File> extracted = new CompletableFuture<>();
        processor.extract(zip, extracted::complete);
        assertNull(extracted.get(10, TimeUnit.SECONDS));
        assertFalse(new File(app.getFilesDir(), "sound_library2/evil.mp3").exists());

        String chorus = processor.getTargetDirectory() + "/chorus/";
        assertEquals(chorus + "alpha/ni_0.mp3", processor.getNotePath(Chorus.ALPHA, 0));
        assertEquals(chorus + "alpha/ni_plus_12.mp3", processor.getNotePath(Chorus.ALPHA, 12));
        assertEquals(chorus + "natural_voices/ni_minus_30.mp3", processor.getNotePath(Chorus.NATURAL_VOICES, -30));
    }
}
