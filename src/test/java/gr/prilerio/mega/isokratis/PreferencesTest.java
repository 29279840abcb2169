/*
 * Opens the preferences screen from home's toolbar menu and checks what its items do: the version
 * summary, the vibration switch, opening change password, signing out, switching the language to
 * Greek and sending feedback to the backend. preferences() signs a user in, keeps that user in
 * mUser for the feedback check, and returns the fragment in the content container; each test
 * starts from it.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.afollestad.materialdialogs.DialogAction;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.ChangePasswordActivity;
import gr.prilerio.mega.isokratis.activity.PreferencesActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.fragment.PreferencesFragment;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreferencesTest extends AppHarness {

    /**
     * Set by preferences(); the feedback test matches backend records against this user's uuid.
     */
    private User mUser;

    @Test
    public void preferencesShowVersionStoreVibrationOpenChangePasswordAndSignOut() {
        PreferencesFragment prefs = preferences();

        assertTrue(prefs.findPreference(Constants.PREFERENCE_KEY_VERSION).getSummary().toString().startsWith("1.0.8"));
        // The read defaults to false, so the assertion passes only if the click stored true.
        prefs.findPreference(Constants.PREFERENCE_KEY_NOTE_VIBRATION).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constants.PREFERENCE_KEY_NOTE_VIBRATION, false));
        prefs.findPreference(Constants.PREFERENCE_KEY_CHANGE_PASSWORD).performClick();
        next(ChangePasswordActivity.class);

        // Signing out leads to login and clears the stored user, so getUser comes back empty.
        prefs.findPreference(Constants.PREFERENCE_KEY_SIGN_OUT).performClick();
        next(AuthLoginActivity.class);
        assertFalse(UserStore.getUser(app).isPresent());
    }

    @Test
    public void choosingGreekShowsTheScreenInGreek() {
        preferences().findPreference(Constants.PREFERENCE_KEY_LANG).performClick();
        // Lets the language dialog appear before it is taken from ShadowDialog.
        run(100);
        // The list offers AppDelegate.sLocalePairs: English, Ελληνικά.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        run(100);

        // The screen is looked up again among resumed activities instead of using the earlier
        // reference, which may no longer be the one shown after the language change.
        Activity shown = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof PreferencesActivity).findFirst().get();
        assertEquals("Ρυθμίσεις", ((Toolbar) shown.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void feedbackIsSentOnceThenAcknowledged() {
        PreferencesFragment prefs = preferences();
        prefs.findPreference(Constants.PREFERENCE_KEY_FEEDBACK).performClick();
        // The feedback dialog's input field appears only after an asynchronous step, so the test
        // waits for it.
        runUntil(() -> dialog().getInputEditText() != null);
        type(dialog().getInputEditText(), "Fine drones");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        String sent = app.getString(R.string.preferences_feedback_sent);
        runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // A match needs both the sender's uuid in the stored user object and the exact message
        // text.
        assertTrue(BACKEND.feedback.stream().anyMatch(f -> mUser.getUuid().equals(f.getAsJsonObject("user").get("uuid").getAsString())
                && "Fine drones".equals(f.get("message").getAsString())));

        // A second click gives a dialog without an input field that says feedback was already
        // sent.
        prefs.findPreference(Constants.PREFERENCE_KEY_FEEDBACK).performClick();
        String already = app.getString(R.string.preferences_feedback_already_sent);
        runUntil(() -> dialog().getInputEditText() == null && already.contentEquals(dialog().getContentView().getText()));
        assertEquals(already, dialog().getContentView().getText().toString());
    }

    /** Home, then its menu's preferences item. */
    private PreferencesFragment preferences() {
        mUser = signedInWithTrial();
        Activity home = launch();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_preferences, 0);
        // The fragment is taken from the content container of the preferences activity that the
        // menu item started.
        return (PreferencesFragment) next(PreferencesActivity.class).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }
}
