/*
 * Tests how the trial counts app launches and how it ends. With a signed-in trial user, home is
 * started from the launcher intent. That launch reaches the backend as app_launches 1 and is also
 * kept in preferences and in the stored billing status. After a stop, a second and a return to the
 * foreground, the expired-trial dialog shows, and declining it signs the user out to login. The
 * second test signs in a user whose trial is already at the launch limit. Its neutral action ends
 * in a network error, with login still open and no billing status stored.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.MainActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;
import gr.prilerio.mega.isokratis.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TrialLaunchTest extends AppHarness {

    @Test
    public void foregroundCountsTheLaunchThenTheLastOneEndsTheTrial() {
        User user = signedInWithTrial();
        // Building with the package's launch intent starts MainActivity as the launcher would, and
        // setup takes it through create, start and resume.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

        // The launch count reaches the backend on another thread, so the test waits until the
        // stored trial shows 1.
        runUntil(() -> BACKEND.billingStatus.get(user.getUuid()).getAsJsonObject("trial").get("app_launches").getAsInt() == 1);
        assertEquals(1, BACKEND.billingStatus.get(user.getUuid()).getAsJsonObject("trial").get("app_launches").getAsInt());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(Constants.PREFERENCE_KEY_TRIAL_APP_LAUNCHES, 0));
        assertEquals(1, (int) UserStore.getUserBillingStatus(app).get().getTrial().getAppLaunches());

        // Pausing, stopping and later restarting with a second in between sends the app to the
        // background and back, which counts another launch.
        home.pause().stop();
        run(1000);
        home.start().resume();
        assertEquals(app.getString(R.string.user_billing_trial_expired_title), dialog().getTitleView().getText().toString());
        // Declining the expired trial goes to login and removes the stored user.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        next(AuthLoginActivity.class);
        assertFalse(UserStore.getUser(app).isPresent());
    }

    @Test
    public void buyingAfterAnExpiredTrialIsRefused() {
        User user = backendUser("secret1");
        UserBillingStatus expired = new UserBillingStatus();
        // The trial already holds the maximum number of launches, so sign-in shows the expired
        // dialog.
        expired.setTrial(trial(Constants.TRIAL_MAX_APP_LAUNCHES));
        BACKEND.billingStatus.put(user.getUuid(), IOUtils.getGson().toJsonTree(expired).getAsJsonObject());
        launch();
        AuthLoginActivity login = next(AuthLoginActivity.class);
        type(login.findViewById(R.id.auth_email), user.getEmail());
        type(login.findViewById(R.id.auth_pwd), "secret1");
        login.findViewById(R.id.auth_sign_in).performClick();
        String title = app.getString(R.string.user_billing_trial_expired_title);
        // The dialog appears only after the sign-in and status requests return, so the test waits
        // for its title.
        runUntil(() -> title.contentEquals(dialog().getTitleView().getText()));

        // The neutral action's request fails, and the test waits for the network error toast.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        String error = app.getString(R.string.network_error_message);
        runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The refusal keeps the login screen open, starts nothing else and stores no billing
        // status.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(UserStore.getUserBillingStatus(app).isPresent());
    }
}
