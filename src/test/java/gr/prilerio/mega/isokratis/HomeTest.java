/*
 * Drives the home screen of a signed-in user through Robolectric: the greeting, the sound library
 * offer dialog, the buttons that start the two view screens, the note editor button shown only to
 * super admins, and the back-press flow with its airplane-mode notice. Each test signs a user in
 * through the harness before it launches home, so any session change has to come before the
 * launch.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;

import gr.prilerio.mega.isokratis.activity.DynamicViewActivity;
import gr.prilerio.mega.isokratis.activity.NoteModificationActivity;
import gr.prilerio.mega.isokratis.activity.PrestoredViewActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppHarness {

    @Test
    public void homeGreetsOffersTheLibraryOpensTheViewsAndLeavesOnSecondBack() {
        signedInWithTrial();
        Activity home = launch();

        assertEquals("Maria Ioannou", ((TextView) home.findViewById(R.id.welcome_name)).getText().toString());
        assertEquals(app.getString(R.string.sound_library_dialog_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // After the library offer is declined, a user without super admin rights still has no note
        // editor button.
        assertEquals(View.GONE, home.findViewById(R.id.sound_type_modification).getVisibility());
        assertOpens(home, R.id.dynamic_view, DynamicViewActivity.class);
        assertOpens(home, R.id.prestored_view, PrestoredViewActivity.class);

        // The first back press only shows a toast and leaves home open; only the second finishes
        // it.
        home.onBackPressed();
        assertEquals(app.getString(R.string.back_press_message), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void superAdminOpensTheNoteEditor() {
        User admin = signedInWithTrial();
        // The flag is set on the signed-in user and the session is started again with that user
        // before launch, so home sees super admin rights when it starts.
        admin.setSuperAdmin(true);
        UserStore.startSession(app, admin, true);
        Activity home = launch();

        assertEquals(View.VISIBLE, home.findViewById(R.id.sound_type_modification).getVisibility());
        assertOpens(home, R.id.sound_type_modification, NoteModificationActivity.class);
    }

    @Test
    public void airplaneNoticeOnBackUntilTurnedOffForGood() {
        // A phone answers the app's Settings.System read of this key from Settings.Global; Robolectric keeps both apart.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        signedInWithTrial();
        Activity home = launch();

        home.onBackPressed();
        assertEquals(app.getString(R.string.notice_airplane_title), dialog().getTitleView().getText().toString());
        // The neutral action finishes home and writes false under the notice key. The read
        // defaults to true, so the assertion passes only if false was actually stored, not if the
        // key is absent.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(home.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constants.PREFERENCE_KEY_AIRPLANE_NOTICE_DISABLE, true));

        // A second launch with the same preferences no longer shows the notice and falls back to
        // the back-press toast.
        Activity again = launch();
        again.onBackPressed();
        assertEquals(app.getString(R.string.back_press_message), ShadowToast.getTextOfLatestToast());
    }

    private void assertOpens(Activity home, int button, Class<? extends Activity> screen) {
        // Each call clicks and then takes the next started activity from the application's queue,
        // so calls must follow the clicks in the same order.
        home.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
