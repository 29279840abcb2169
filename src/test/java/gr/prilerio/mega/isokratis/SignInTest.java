package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.MainActivity;
import gr.prilerio.mega.isokratis.activity.UserBillingActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.entity.User;

import org.junit.Test;

public class SignInTest extends AppHarness {

    @Test
    public void signInWithoutTrialOrLicenceOpensTheBillingScreen() {
        User user = backendUser("secret1");
        launch();
        AuthLoginActivity login = next(AuthLoginActivity.class);
        type(login.findViewById(R.id.auth_email), user.getEmail());
        type(login.findViewById(R.id.auth_pwd), "secret1");
        assertTrue(login.findViewById(R.id.auth_sign_in).isEnabled());
        login.findViewById(R.id.auth_sign_in).performClick();

        next(UserBillingActivity.class);
        assertEquals(user.getUuid(), UserStore.getUserOrThrow(app).getUuid());
    }
}
