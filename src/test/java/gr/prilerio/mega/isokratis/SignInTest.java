/*
 * Covers a plain sign-in and the shared handling of failed requests. A backend user with no
 * billing status signs in from the login screen, reaches the billing screen and has their uuid
 * stored. Two failures are then fed to an ApiResponseObserver: a 502 with an HTML body and an
 * exception about an unexpected JSON shape. Each shows the generic network error toast and calls
 * onComplete.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.MainActivity;
import gr.prilerio.mega.isokratis.activity.UserBillingActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.ApiResponseObserver;
import gr.prilerio.mega.isokratis.net.entity.User;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;
import retrofit2.Response;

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

    @Test
    public void aFailureWithNoReadableAnswerIsShownAndEndsTheRequest() {
        // The one-element array lets the anonymous observer count calls, because a captured local
        // must be effectively final.
        int[] completed = {0};
        ApiResponseObserver<ApiResponse<?>> observer = new ApiResponseObserver<ApiResponse<?>>(app) {
            @Override
            public void onComplete() {
                completed[0]++;
            }
        };
        // The body is HTML rather than the JSON envelope the app reads, so no server message can
        // be taken from it.
        observer.onError(new HttpException(Response.error(502, ResponseBody.create(null, "<html>Bad Gateway</html>"))));
        assertEquals(app.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
        // After the reset the latest toast is null again, so the next assertion proves that a
        // second toast was shown.
        ShadowToast.reset();
        observer.onError(new IllegalStateException("Expected BEGIN_OBJECT but was STRING"));
        assertEquals(app.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
        // onComplete ran once for each of the two errors.
        assertEquals(2, completed[0]);
    }
}
