/*
 * Registration screen. If a user session is already active it closes at once. Otherwise it
 * validates first name, last name, email format and password, and sends the new user through
 * UserService.signUp. On success it starts a session, saves a freshly constructed billing status
 * and opens UserBillingActivity. A failure response marks the email field when the code is 400 and
 * shows a network toast for any other code.
 */
package gr.prilerio.mega.isokratis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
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
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;
import gr.prilerio.mega.isokratis.net.service.UserService;
import gr.prilerio.mega.isokratis.util.InputValidator;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class AuthRegisterActivity extends LocaleAwareActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.reg_first_name_layout)
    TextInputLayout mInputFirstNameLayout;

    @BindView(R.id.reg_first_name)
    TextInputEditText mInputFirstName;

    @BindView(R.id.reg_last_name_layout)
    TextInputLayout mInputLastNameLayout;

    @BindView(R.id.reg_last_name)
    TextInputEditText mInputLastName;

    @BindView(R.id.reg_email_layout)
    TextInputLayout mInputEmailLayout;

    @BindView(R.id.reg_email)
    TextInputEditText mInputEmail;

    @BindView(R.id.reg_pwd_layout)
    TextInputLayout mInputPwdLayout;

    @BindView(R.id.reg_pwd)
    TextInputEditText mInputPwd;

    @BindView(R.id.reg_sign_up)
    ThemedButton mAuthSignUp;

    @BindView(R.id.reg_sign_in)
    TextView mAuthSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return prevents setContentView and view binding, so nothing below runs for an active
        // user.
        if (UserStore.isUserActive(this)) {
            AuthRegisterActivity.this.finish();
            return;
        }

        setContentView(R.layout.activity_auth_register);

        ButterKnife.bind(this);

        // Colors
        int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        Window window = getWindow();
        window.setStatusBarColor(primaryColor);
        window.setNavigationBarColor(primaryColor);

        // Views
        mToolbar.setNavigationOnClickListener(v -> finish());

        // Enter on the password field acts as a tap on the sign-up button. The click handler
        // re-checks validity, so invalid input sends nothing.
        mInputPwd.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                mAuthSignUp.performClick();
                return true;
            }
            return false;
        });

        // The validator is local, and the click lambda captures it for the activity's lifetime.
        InputValidator inputValidator = InputValidator.create()
                .addFilter(mInputFirstName, mInputFirstNameLayout, InputValidator.EMPTY_INPUT_VALIDATOR, R.string.error_field_empty)
                .addFilter(mInputLastName, mInputLastNameLayout, InputValidator.EMPTY_INPUT_VALIDATOR, R.string.error_field_empty)
                .addFilter(mInputEmail, mInputEmailLayout, InputValidator.INVALID_EMAIL_VALIDATOR, R.string.error_field_email_invalid)
                .addFilter(mInputPwd, mInputPwdLayout, InputValidator.EMPTY_INPUT_VALIDATOR, R.string.error_field_empty)
                .setOnValidatingListener(mAuthSignUp::setEnabled);
        // Sign-up is enabled only through the validator listener once every field is valid.
        mAuthSignUp.setEnabled(false);
        mAuthSignUp.setOnClickListener(v -> {
            if (inputValidator.allValid()) {
                MaterialDialog progressDialog = Util.getProgressDialog(this);
                progressDialog.show();

                // Each field's current Editable text is handed straight to User.newUser.
                User newUser = User.newUser(mInputEmail.getText(), mInputFirstName.getText(), mInputLastName.getText(), mInputPwd.getText());

                IOUtils.getService(UserService.class).signUp(newUser)
                        .subscribe(new ApiResponseObserver<ApiResponse<User>>(this) {
                            @Override
                            public void onNext(ApiResponse<User> response) {
                                User data = response.getData();
                                if (data != null) {
                                    UserStore.startSession(AuthRegisterActivity.this, data, true);

                                    // Start user log-in with billing options
                                    UserStore.updateBillingStatus(AuthRegisterActivity.this, new UserBillingStatus());

                                    Intent trialMainIntent = new Intent(AuthRegisterActivity.this, UserBillingActivity.class);
                                    AuthRegisterActivity.this.startActivity(trialMainIntent);
                                    AuthRegisterActivity.this.finish();
                                } else {
                                    // A 400 code is shown as a duplicate-email error on the email
                                    // field, and the user can edit and retry.
                                    if (response.getCode() == 400) {
                                        mInputEmailLayout.setError("A user with this email already exists");
                                    } else {
                                        Toast.makeText(AuthRegisterActivity.this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Dismissal in onComplete covers both the success and the
                                // failure-data paths of onNext.
                                progressDialog.dismiss();
                            }
                        });
            }
        });

        // The sign-in link only finishes this screen, going back to whatever lies beneath it on
        // the back stack.
        mAuthSignIn.setOnClickListener(v -> AuthRegisterActivity.this.finish());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
