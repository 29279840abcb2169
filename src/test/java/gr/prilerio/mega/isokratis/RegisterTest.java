/*
 * Covers sign-up through the register screen against the test backend. register fills the first
 * name, last name, email and password fields and presses sign up. An email the backend does not
 * know leads to the billing screen, with the user stored locally and the password kept by the
 * backend. An email the backend already has leaves an error on the email field and no stored user.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.AuthRegisterActivity;
import gr.prilerio.mega.isokratis.activity.UserBillingActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.entity.User;

import java.util.UUID;

import org.junit.Test;

public class RegisterTest extends AppHarness {

    private static void register(AuthRegisterActivity screen, String email) {
        type(screen.findViewById(R.id.reg_first_name), "Eleni");
        type(screen.findViewById(R.id.reg_last_name), "Georgiou");
        type(screen.findViewById(R.id.reg_email), email);
        type(screen.findViewById(R.id.reg_pwd), "secret1");
        screen.findViewById(R.id.reg_sign_up).performClick();
    }

    @Test
    public void signUpOpensTheBillingScreenWithASession() {
        // A random address means the backend cannot already have a user with this email.
        String email = UUID.randomUUID() + "@example.org";
        launch();
        next(AuthLoginActivity.class).findViewById(R.id.auth_sign_up).performClick();
        register(next(AuthRegisterActivity.class), email);

        next(UserBillingActivity.class);
        User user = UserStore.getUserOrThrow(app);
        assertEquals(email, user.getEmail());
        // The backend keeps the password exactly as typed, so the plain value can be compared.
        assertEquals("secret1", BACKEND.users.get(user.getUuid()).get("password").getAsString());
    }

    @Test
    public void registeredEmailShowsUserExistsOnTheEmailField() {
        User existing = backendUser("secret1");
        AuthRegisterActivity activity = launch(AuthRegisterActivity.class);
        register(activity, existing.getEmail());

        TextInputLayout email = activity.findViewById(R.id.reg_email_layout);
        // The error is set only after the register request returns, so the test runs the loopers
        // until it appears.
        runUntil(() -> email.getError() != null);
        assertEquals("A user with this email already exists", String.valueOf(email.getError()));
        assertFalse(UserStore.getUser(app).isPresent());
    }
}
