/*
 * Checks where sign-in leads, given the billing status the backend returns. signIn stores a trial
 * and a licence for the user as JSON built with the app's own Gson. It then launches a login
 * screen, fills it and submits it. A trial on this device opens home with the user's full name. A
 * wrong password, a trial held by another device or a licence held by another device each leave a
 * toast or a dialog. In those cases no activity is started and no user is stored.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.MainActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.Device;
import gr.prilerio.mega.isokratis.net.entity.License;
import gr.prilerio.mega.isokratis.net.entity.Trial;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInRoutingTest extends AppHarness {

    private void signIn(User user, String password, Trial trial, License license) {
        UserBillingStatus status = new UserBillingStatus();
        status.setTrial(trial);
        status.setLicense(license);
        // Serialising with the app's Gson gives the field names that the app parses back from the
        // status request.
        BACKEND.billingStatus.put(user.getUuid(), IOUtils.getGson().toJsonTree(status).getAsJsonObject());
        AuthLoginActivity login = launch(AuthLoginActivity.class);
        type(login.findViewById(R.id.auth_email), user.getEmail());
        type(login.findViewById(R.id.auth_pwd), password);
        login.findViewById(R.id.auth_sign_in).performClick();
    }

    @Test
    public void trialOnThisDeviceOpensHome() {
        User user = backendUser("secret1");
        signIn(user, "secret1", trial(0), null);

        MainActivity home = next(MainActivity.class);
        assertEquals(user.getFullName(), ((TextView) home.findViewById(R.id.welcome_name)).getText().toString());
    }

    @Test
    public void refusedSignInsStayOnLogin() {
        User user = backendUser("secret1");
        signIn(user, "wrong", trial(0), null);
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.auth_sign_in_error), ShadowToast.getTextOfLatestToast());

        Trial elsewhere = trial(0);
        // Changing only the device identifier turns an otherwise valid trial into one held by
        // another device.
        elsewhere.getDevice().setIdentifier("another-device");
        License licenceElsewhere = new License(null, null, "licence-1", new Device(0, null, "another-device"), null, null);
        // Each row holds a trial, a licence and the string resource of the dialog text expected
        // for that pair.
        Object[][] cases = {
                {elsewhere, null, R.string.auth_billing_trial_device_incompatible_content},
                {null, licenceElsewhere, R.string.auth_billing_license_device_incompatible_content}};
        for (Object[] c : cases) {
            signIn(user, "secret1", (Trial) c[0], (License) c[1]);
            String expected = app.getString((Integer) c[2]);
            // The test waits until the dialog on screen shows this row's text, since an earlier
            // sign-in's dialog may still be the latest.
            runUntil(() -> dialog() != null && dialog().isShowing() && expected.equals(dialog().getContentView().getText().toString()));
            assertEquals(expected, dialog().getContentView().getText().toString());
        }
        // None of the three refused sign-ins started an activity or stored a user.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(UserStore.getUser(app).isPresent());
    }
}
