/*
 * Checks exporting the dynamic view's state to a .bip project file and importing it back, the
 * refusal of files that hold no valid project, and the JSON round trip of State. openDynamicView
 * signs in, creates the library folder, grants storage, phone and audio permissions, and waits
 * until the view shows variation 0. importFile answers the view's picker request with a chosen
 * path. tap idles the main looper, so each label read follows the click's work.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;

import gr.prilerio.mega.isokratis.activity.CustomFilePickerActivity;
import gr.prilerio.mega.isokratis.activity.DynamicViewActivity;
import gr.prilerio.mega.isokratis.model.Chorus;
import gr.prilerio.mega.isokratis.model.State;
import gr.prilerio.mega.isokratis.sfx.SoundLibraryManager;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ClassicToolbarLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProjectFileTest extends AppHarness {

    @Test
    public void exportedProjectImportsBackItsState() {
        DynamicViewActivity view = openDynamicView();
        // This is the state that the import must restore later: variation 6, and a volume that the
        // import toast reports as 20%.
        tap(view, R.id.mixer_plus_6);
        tap(view, R.id.mixer_vol_up);
        tap(view, R.id.mixer_vol_up);
        toolbar(view).getMenu().performIdentifierAction(R.id.menu_export, 0);
        // The name typed into the export dialog gives chant.bip in the app directory.
        dialog().getInputEditText().setText("chant");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        File file = new File(Util.getAppDir(app), "chant.bip");
        String saved = app.getString(R.string.export_file_success, file.getAbsolutePath());
        runUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        // Two -6 taps move the variation from 6 to -6, and one more volume step changes the
        // volume, so the import has both to undo.
        tap(view, R.id.mixer_minus_6);
        tap(view, R.id.mixer_minus_6);
        tap(view, R.id.mixer_vol_up);
        assertEquals("Variation: -6", label(view));
        importFile(view, file);
        runUntil(() -> label(view).equals("Variation: 6"));
        assertEquals("Variation: 6", label(view));
        // The import's volume toast shows the exported level, not the level set after the export.
        assertEquals("Volume: 20%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoProjectIsRefused() throws Exception {
        DynamicViewActivity view = openDynamicView();
        File file = new File(app.getFilesDir(), "other.bip");
        // Plain JSON text is refused, and the variation stays at 0.
        Files.write(file.toPath(), "{}".getBytes());
        importFile(view, file);
        runUntil(() -> app.getString(R.string.import_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.import_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("Variation: 0", label(view));

        // These bytes are encrypted with AES/CBC and PKCS5 padding. The identifier's bytes, cut or
        // zero-padded to 16, serve as both key and IV. The JSON inside lacks the fields a state
        // needs, so the file is still refused.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = Arrays.copyOf(Util.getUniqueIdentifier().getBytes(), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        Files.write(file.toPath(), cipher.doFinal("{\"chorus\": \"ALPHA\"}".getBytes()));
        // Clearing the toasts makes the wait below see a new refusal and not the earlier one.
        ShadowToast.reset();
        importFile(view, file);
        runUntil(() -> app.getString(R.string.import_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.import_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stateJsonKeepsItsChorusAndRefusesBadInput() throws Exception {
        // A state keeps its chorus and volume through toJson and fromJsonObject.
        State state = State.fromJsonObject(new State(Chorus.BETA, "group", -4, 0.7f).toJson()).get();
        assertEquals(Chorus.BETA, state.getChorus());
        assertEquals(0.7f, state.getVolume(), 0f);
        JSONObject missing = state.toJson();
        // fromJsonObject returns empty for missing sound_type, an unknown chorus name or null
        // input, and does not throw.
        missing.remove("sound_type");
        assertFalse(State.fromJsonObject(missing).isPresent());
        assertFalse(State.fromJsonObject(state.toJson().put("chorus", "DELTA")).isPresent());
        assertFalse(State.fromJsonObject(null).isPresent());
    }

    /**
     * Opens the menu's file picker and hands back the path it returns for the file: the stand-in picker
     * opens at Environment.getExternalStorageDirectory(), which on this host does not hold the export folder.
     */
    private void importFile(DynamicViewActivity view, File file) {
        toolbar(view).getMenu().performIdentifierAction(R.id.menu_import, 0);
        // The menu starts CustomFilePickerActivity for a result; the test answers with RESULT_OK
        // and the path under result_file_path.
        Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(CustomFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(view).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_file_path", file.getAbsolutePath()));
    }

    private static void tap(Activity view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DynamicViewActivity openDynamicView() {
        signedInWithTrial();
        new File(app.getFilesDir(), SoundLibraryManager.SOUND_LIBRARY_DIR).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        launch().findViewById(R.id.dynamic_view).performClick();
        DynamicViewActivity view = next(DynamicViewActivity.class);
        runUntil(() -> label(view).length() > 0);
        assertEquals("Variation: 0", label(view));
        return view;
    }

    private static String label(Activity view) {
        return ((TextView) view.findViewById(R.id.current_variation)).getText().toString();
    }

    private static Toolbar toolbar(Activity view) {
        // The toolbar is reached through the root ClassicToolbarLayout, not found by id.
        return ((ClassicToolbarLayout) view.findViewById(R.id.root_layout)).getToolbar();
    }

}
