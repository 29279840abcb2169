/*
 * Checks a signed-in user with an empty billing status: launching opens the billing screen, the
 * purchase is shown as unavailable, starting a trial ends in the network error toast, and logging
 * out clears the session.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.UserBillingActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppHarness {

    @Test
    public void trialIsRefusedPurchaseIsUnavailableAndLogOutLeaves() {
        UserStore.startSession(app, backendUser("secret1"), true);
        // An empty status holds no trial, and with it the launcher goes on to UserBillingActivity,
        // as next checks.
        UserStore.updateBillingStatus(app, new UserBillingStatus());
        launch();
        UserBillingActivity billing = next(UserBillingActivity.class);

        TextView summary = billing.findViewById(R.id.billing_purchase_summary);
        String unavailable = app.getString(R.string.user_billing_buy_subtitle_unavailable);
        // contentEquals compares against a CharSequence, so the check works even when the TextView
        // holds styled text rather than a String.
        runUntil(() -> unavailable.contentEquals(summary.getText()));
        assertEquals(unavailable, summary.getText().toString());
        assertFalse(billing.findViewById(R.id.billing_purchase_checkbox).isEnabled());

        // Selecting the trial row and submitting opens a confirmation dialog; its positive button
        // sends the trial request.
        billing.findViewById(R.id.billing_trial_layout).performClick();
        billing.findViewById(R.id.billing_submit).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        String error = app.getString(R.string.network_error_message);
        runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // After the failure the billing screen stays open and no other activity was asked for.
        assertFalse(billing.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        billing.findViewById(R.id.billing_logout).performClick();
        next(AuthLoginActivity.class);
        // Logging out leads to the login screen and removes the stored user.
        assertFalse(UserStore.getUser(app).isPresent());
    }
}
