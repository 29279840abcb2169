/*
 * Drives the dynamic view's voice recorder under Robolectric, from the toolbar menu to the saved
 * file. recordAndStop grants storage, phone-state and audio permissions, opens the view and starts
 * recording. It then advances the clock, toggles pause and play, stops, and returns the naming
 * dialog. It also sets mDrone and mMenu, which the tests read afterwards, so each test must call
 * it first. One test writes the file that the recorder's field points to, so the rename succeeds.
 * The other leaves that file unwritten, so the recording keeps its first name.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import gr.prilerio.mega.isokratis.activity.CustomFilePickerActivity;
import gr.prilerio.mega.isokratis.activity.DynamicViewActivity;
import gr.prilerio.mega.isokratis.view.ClassicToolbarLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecordingTest extends AppHarness {

    private DynamicViewActivity mDrone;
    private Menu mMenu;

    /** Opens the dynamic view with the permissions granted, records a while and stops. */
    private MaterialDialog recordAndStop() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        mDrone = DroneTest.openDrone(this);
        mMenu = ((ClassicToolbarLayout) mDrone.findViewById(R.id.root_layout)).getToolbar().getMenu();
        mMenu.performIdentifierAction(R.id.menu_record, 0);
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        assertFalse(mMenu.findItem(R.id.menu_record).isVisible());
        // Advancing 1.5 s takes the timer past one second, so its text starts with "0:01."
        // whatever fraction follows.
        run(1500);
        assertTrue(((TextView) mDrone.findViewById(R.id.record_timer_text)).getText().toString().startsWith("0:01."));
        ImageView pausePlay = mDrone.findViewById(R.id.recorder_pause_play);
        // Each tap toggles the button: the first pauses and shows the play icon, the second
        // resumes and shows pause again.
        DroneTest.tap(pausePlay);
        assertEquals(R.drawable.ic_play, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
        DroneTest.tap(pausePlay);
        assertEquals(R.drawable.ic_pause, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
        DroneTest.tap(mDrone.findViewById(R.id.recorder_stop));
        // Stopping shows the naming dialog, which dialog() returns as the latest one shown.
        return dialog();
    }

    @Test
    public void recordNameAndOpenTheRecordingsFolder() throws Exception {
        MaterialDialog name = recordAndStop();
        // The host's MediaRecorder writes no file: the test writes the one a phone would have.
        File recorded = (File) DroneTest.field(DroneTest.field(mDrone, "mVoiceRecorder"), "mFile");
        Files.write(recorded.toPath(), new byte[] {1});
        name.getInputEditText().setText("take one");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        // The rename keeps the recording's folder and adds the .3gp extension to the typed name.
        File saved = new File(recorded.getParent(), "take one.3gp");
        assertEquals("Recording saved to " + saved, dialog().getContentView().getText().toString());
        assertTrue(saved.isFile());
        assertEquals(View.GONE, mDrone.findViewById(R.id.record_timer).getVisibility());
        // The neutral button of the result dialog starts an activity whose data is a file provider
        // content URI for the saved file, with the space percent-encoded.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("content://gr.prilerio.mega.isokratis.fileprovider/recordings/take%20one.3gp",
                shadowOf(app).getNextStartedActivity().getData().toString());

        mMenu.performIdentifierAction(R.id.menu_recordings_dir, 0);
        // The menu item opens the file picker at the folder holding the recording.
        assertEquals(recorded.getParent(), next(CustomFilePickerActivity.class).getIntent().getStringExtra(FilePickerActivity.ARG_PATH));
    }

    @Test
    public void aNameIsCheckedAndAnUnwrittenRecordingKeepsItsFirstName() throws Exception {
        MaterialDialog name = recordAndStop();
        File recorded = (File) DroneTest.field(DroneTest.field(mDrone, "mVoiceRecorder"), "mFile");
        // A slash makes the name invalid: the field shows the error and the positive button stays
        // disabled until a valid name is typed.
        name.getInputEditText().setText("take/one");
        assertEquals(app.getString(R.string.record_file_name_error_invalid), name.getInputEditText().getError());
        assertFalse(name.getActionButton(DialogAction.POSITIVE).isEnabled());
        name.getInputEditText().setText("take one");
        // Nothing was written at the recorded path, so the rename fails with a toast and the
        // result dialog still names the original file.
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.record_file_name_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Recording saved to " + recorded, dialog().getContentView().getText().toString());

        // The recording was never written, and the recordings menu item toasts that the folder is
        // empty instead of opening the picker.
        mMenu.performIdentifierAction(R.id.menu_recordings_dir, 0);
        assertEquals(app.getString(R.string.menu_recordings_dir_empty), ShadowToast.getTextOfLatestToast());
    }
}
