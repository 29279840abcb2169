/*
 * Exercises password recovery and password change against the harness backend. Recovery starts
 * from the login screen that home opens when no one is signed in, submits the email and waits for
 * the confirmation dialog. Change fills the three fields, then checks either the password stored
 * on the backend or the inline errors and the failure toast.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.ChangePasswordActivity;
import gr.prilerio.mega.isokratis.activity.PasswordForgotActivity;
import gr.prilerio.mega.isokratis.net.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppHarness {

    @Test
    public void recoverPasswordShowsTheConfirmation() {
        // With only a backend account and no session, launching home leads to the login screen,
        // which next expects.
        User user = backendUser("secret1");
        launch();
        next(AuthLoginActivity.class).findViewById(R.id.auth_pwd_forgot).performClick();
        PasswordForgotActivity forgot = next(PasswordForgotActivity.class);
        type(forgot.findViewById(R.id.forgot_email), user.getEmail());
        // The reset button is enabled once the email field holds the address.
        assertTrue(forgot.findViewById(R.id.forgot_reset).isEnabled());
        forgot.findViewById(R.id.forgot_reset).performClick();

        String message = app.getString(R.string.password_recovery_request_message);
        // The recovery request is asynchronous; the test waits until the dialog's content turns
        // into the confirmation text.
        runUntil(() -> message.equals(dialog().getContentView().getText().toString()));
        assertEquals(message, dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(forgot.isFinishing());
    }

    /**
     * Types current, new and confirmation in that order, so the validation of each field runs with
     * the earlier ones already filled.
     */
    private static void fill(ChangePasswordActivity change, String current, String fresh, String confirm) {
        type(change.findViewById(R.id.pwd_change_current), current);
        type(change.findViewById(R.id.pwd_change_new), fresh);
        type(change.findViewById(R.id.pwd_change_new_validation), confirm);
    }

    private static String password(User user) {
        // Reads the password from the backend's user record keyed by uuid, so the check sees what
        // the server stored and not what the screen holds.
        return BACKEND.users.get(user.getUuid()).get("password").getAsString();
    }

    @Test
    public void changePasswordStoresTheNewOne() {
        // The signed-in user's current password is secret1, which these tests type as the current
        // value.
        User user = signedInWithTrial();
        ChangePasswordActivity change = launch(ChangePasswordActivity.class);
        fill(change, "secret1", "secret2", "secret2");
        assertTrue(change.findViewById(R.id.pwd_change_submit).isEnabled());
        change.findViewById(R.id.pwd_change_submit).performClick();

        // The screen finishes only after the change request is answered, so the backend and toast
        // checks wait for that.
        runUntil(change::isFinishing);
        assertEquals("secret2", password(user));
        assertEquals(app.getString(R.string.password_change_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordRules() {
        User user = signedInWithTrial();
        ChangePasswordActivity change = launch(ChangePasswordActivity.class);
        EditText fresh = change.findViewById(R.id.pwd_change_new);
        TextInputLayout freshLayout = change.findViewById(R.id.pwd_change_new_layout);
        View submit = change.findViewById(R.id.pwd_change_submit);

        // A new password equal to the current one shows the match-old error on the new field;
        // emptying the field switches it to the empty-field error.
        fill(change, "secret1", "secret1", "secret1");
        assertEquals(app.getString(R.string.password_change_match_old), String.valueOf(freshLayout.getError()));
        type(fresh, "");
        assertEquals(app.getString(R.string.error_field_empty), String.valueOf(freshLayout.getError()));
        // A confirmation that differs from the new password marks the confirmation field and keeps
        // submit disabled.
        fill(change, "secret1", "secret2", "secret3");
        TextInputLayout confirmLayout = change.findViewById(R.id.pwd_change_new_validation_layout);
        assertEquals(app.getString(R.string.password_change_no_match), String.valueOf(confirmLayout.getError()));
        assertFalse(submit.isEnabled());

        // A wrong current password passes the local checks, so submit is enabled; the backend
        // refuses it, leaving secret1 stored and the screen open.
        fill(change, "wrong", "secret2", "secret2");
        assertTrue(submit.isEnabled());
        submit.performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.password_change_fail_not_match_current), ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", password(user));
        assertFalse(change.isFinishing());
    }
}
