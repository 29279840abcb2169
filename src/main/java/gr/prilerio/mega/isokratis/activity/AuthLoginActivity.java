/*
 * Sign-in screen that checks the email format and a non-empty password, then sends the credentials
 * through UserService.signIn. On success it makes a second request for the user's billing status
 * by uuid and routes from the result. With no license and no trial it opens UserBillingActivity. A
 * trial is checked for device match and expiry, and a license for the admin identifier or a device
 * match, before MainActivity is opened. Every route that leaves this screen first stores the
 * session and billing status in UserStore and then finishes this activity.
 */
package gr.prilerio.mega.isokratis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.ApiResponseObserver;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.Device;
import gr.prilerio.mega.isokratis.net.entity.DeviceCompatible;
import gr.prilerio.mega.isokratis.net.entity.License;
import gr.prilerio.mega.isokratis.net.entity.Trial;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;
import gr.prilerio.mega.isokratis.net.service.UserService;
import gr.prilerio.mega.isokratis.util.BillingStatusHandler;
import gr.prilerio.mega.isokratis.util.InputValidator;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ThemedButton;

import java.io.IOException;

import timber.log.Timber;

public class AuthLoginActivity extends LocaleAwareActivity {

    @BindView(R.id.auth_email_layout)
    TextInputLayout mAuthEmailLayout;

    @BindView(R.id.auth_email)
    TextInputEditText mAuthEmail;

    @BindView(R.id.auth_pwd_layout)
    TextInputLayout mAuthPwdLayout;

    @BindView(R.id.auth_pwd)
    TextInputEditText mAuthPassword;

    @BindView(R.id.auth_sign_in)
    ThemedButton mAuthSignIn;

    @BindView(R.id.auth_sign_up)
    TextView mAuthSignUp;

    @BindView(R.id.auth_pwd_forgot)
    TextView mAuthForgotPwdLink;

    private UserService mUserService;
    private InputValidator mInputValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_login);

        ButterKnife.bind(this);

        // Status and navigation bars both take the primary color.
        int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        getWindow().setNavigationBarColor(primaryColor);
        getWindow().setStatusBarColor(primaryColor);

        // The single service instance is used for both the sign-in and billing-status requests.
        mUserService = IOUtils.getService(UserService.class);

        // Only ACTION_DOWN of Enter is consumed and submits. Other keys and the ACTION_UP of Enter
        // return false so normal text handling continues.
        mAuthPassword.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                signIn();
                return true;
            }
            return false;
        });
        // Whenever the fields change, the listener enables or disables the sign-in button with the
        // overall validity.
        mInputValidator = InputValidator.create()
                .addFilter(
                        mAuthEmail,
                        mAuthEmailLayout,
                        InputValidator.INVALID_EMAIL_VALIDATOR,
                        R.string.error_field_email_invalid)
                .addFilter(mAuthPassword,
                        mAuthPwdLayout,
                        InputValidator.EMPTY_INPUT_VALIDATOR,
                        R.string.error_field_empty)
                .setOnValidatingListener(mAuthSignIn::setEnabled);
        mAuthSignIn.setOnClickListener(v -> signIn());
        // The button starts disabled until the validator reports valid input.
        mAuthSignIn.setEnabled(false);

        mAuthSignUp.setOnClickListener(v -> {
            Intent registerIntent = new Intent(AuthLoginActivity.this, AuthRegisterActivity.class);
            startActivity(registerIntent);
        });
        mAuthForgotPwdLink.setOnClickListener(v -> {
            Intent forgotPwdIntent = new Intent(AuthLoginActivity.this, PasswordForgotActivity.class);
            startActivity(forgotPwdIntent);
        });
    }

    /**
     * The Enter key reaches this method even while the button is disabled, so validity is checked
     * again here and invalid input sends no request.
     */
    private void signIn() {

        Timber.e(Util.getUniqueIdentifier());

        if (mInputValidator.allValid()) {
            // The progress dialog stays open across both requests. It is dismissed on a
            // connectivity error, on a rejected sign-in, or when the billing request completes.
            MaterialDialog progressDialog = Util.getProgressDialog(this, R.string.dialog_sign_in);
            progressDialog.show();
            String email = mAuthEmail.getText().toString();
            String password = mAuthPassword.getText().toString();
            mUserService.signIn(email, password).subscribe(new ApiResponseObserver<ApiResponse<User>>(this) {

                @Override
                public void onNext(ApiResponse<User> response) {
                    processAuthenticationResponse(progressDialog, response);
                }

                @Override
                public void onConnectivityError(IOException e) {
                    progressDialog.dismiss();
                }

            });
        }

    }

    /**
     * Null user data means the server rejected the credentials: a toast is shown and the dialog is
     * dismissed. Otherwise the billing request begins and the dialog stays open until that request
     * calls onComplete.
     */
    private void processAuthenticationResponse(MaterialDialog progressDialog, ApiResponse<User> response) {
        User user = response.getData();

        if (user == null) {
            Toast.makeText(AuthLoginActivity.this, R.string.auth_sign_in_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } else {
            // Check billing status
            mUserService.getBillingStatus(user.getUuid())
                    .subscribe(new ApiResponseObserver<ApiResponse<UserBillingStatus>>(this) {
                        @Override
                        public void onNext(ApiResponse<UserBillingStatus> response) {
                            UserBillingStatus billingStatus = response.getData();
                            // Without a billing status an error message is shown and the user
                            // stays on this screen.
                            if (billingStatus == null) {
                                showErrorMessage();
                            } else {
                                processUserBillingStatusResponse(user, billingStatus);
                            }
                        }

                        @Override
                        public void onComplete() {
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Branch order matters. If both a trial and a license are present, the trial branch wins. The
     * final else is reached only when the trial is null and the license is not.
     */
    private void processUserBillingStatusResponse(User user, UserBillingStatus billingStatus) {

        if (billingStatus.getLicense() == null && billingStatus.getTrial() == null) {
            // User must purchase license
            startActivityAndPersist(user, billingStatus, UserBillingActivity.class);
        } else if (billingStatus.getTrial() != null) {
            // Validate trial & start activity
            Trial trial = billingStatus.getTrial();
            if (isNotDeviceCompatible(trial)) {
                showIncompatibleDeviceMessage(trial);
            } else if (trial.isExpired()) {
                // User must buy License
                BillingStatusHandler.showTrialExpirationDialog(this, user, false);
            } else {
                // The trial's launch count is stored locally before MainActivity opens.
                BillingStatusHandler.setTrialAppLaunches(this, trial.getAppLaunches());
                startActivityAndPersist(user, billingStatus, MainActivity.class);
            }
        } else {
            // Check admin
            License license = billingStatus.getLicense();
            // A license with this fixed identifier skips the device-compatibility check.
            final String adminLicenseIdentifier = "feb65521-0c0c-4a4e-b789-b6ca0281624f";
            if (license.getIdentifier().equals(adminLicenseIdentifier)) {
                Timber.i("Admin license detected. No further check is required.");
                startActivityAndPersist(user, billingStatus, MainActivity.class);
            } else if (isNotDeviceCompatible(license)) {
                showIncompatibleDeviceMessage(license);
            } else {
                // Account has license
                Timber.i("User license found with identifier: %s", license.getIdentifier());
                startActivityAndPersist(user, billingStatus, MainActivity.class);
            }
        }
    }

    /**
     * Trial and License are both handled through DeviceCompatible. A mismatch is decided by
     * Device.isCurrentDevice on the device bound to the record.
     */
    private boolean isNotDeviceCompatible(DeviceCompatible deviceCompatible) {
        return !Device.isCurrentDevice(deviceCompatible.getDevice());
    }

    private void showIncompatibleDeviceMessage(DeviceCompatible deviceCompatible) {
        // The message body depends on the type: one text for a License, another for anything else,
        // which here is a Trial.
        Util.showMessageDialog(
                this,
                R.string.auth_billing_device_incompatible_title,
                deviceCompatible instanceof License ? R.string.auth_billing_license_device_incompatible_content : R.string.auth_billing_trial_device_incompatible_content)
                .show();
    }

    /**
     * The session and billing status are saved before the next activity starts, and finish()
     * removes the login screen from the back stack.
     */
    private void startActivityAndPersist(User user, UserBillingStatus billingStatus, Class<? extends Activity> activityClazz) {
        UserStore.startSession(this, user, true);
        UserStore.updateBillingStatus(this, billingStatus);

        Intent intent = new Intent(AuthLoginActivity.this, activityClazz);
        startActivity(intent);
        finish();
    }

}
