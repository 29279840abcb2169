/*
 * Shows a change-password form with current, new and confirmation fields, checks them as the user
 * types, and on submit sends the current and new password for the stored user to the user service.
 * The validator drives the submit button's enabled state and is checked again on click. The
 * server's boolean answer leads to a success toast that leaves the screen, or to one of two error
 * toasts.
 */
package gr.prilerio.mega.isokratis.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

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
import gr.prilerio.mega.isokratis.net.request.UpdateUserPasswordRequest;
import gr.prilerio.mega.isokratis.net.service.UserService;
import gr.prilerio.mega.isokratis.util.InputValidator;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class ChangePasswordActivity extends LocaleAwareActivity {

    @BindView(R.id.pwd_change_current_layout) TextInputLayout mCurrentPasswordLayout;
    @BindView(R.id.pwd_change_current) TextInputEditText mCurrentPassword;

    @BindView(R.id.pwd_change_new_layout) TextInputLayout mNewPasswordLayout;
    @BindView(R.id.pwd_change_new) TextInputEditText mNewPassword;

    @BindView(R.id.pwd_change_new_validation_layout) TextInputLayout mNewPasswordValidateLayout;
    @BindView(R.id.pwd_change_new_validation) TextInputEditText mNewPasswordValidate;

    @BindView(R.id.pwd_change_submit) ThemedButton mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Views are bound here, so the validator built below has to come after this call or it
        // would be handed null fields.
        ButterKnife.bind(this);

        // Each predicate is true in the failing case, and its string is the error shown. A new
        // password equal to the current one raises password_change_match_old, and a confirmation
        // differing from the new password raises password_change_no_match. mNewPassword carries
        // two filters. The comparisons read the other field's text at check time, not a saved
        // copy.
        InputValidator validator = InputValidator.create()
                .addFilter(mCurrentPassword, mCurrentPasswordLayout, InputValidator.EMPTY_INPUT_VALIDATOR, R.string.error_field_empty)
                .addFilter(mNewPassword, mNewPasswordLayout, InputValidator.EMPTY_INPUT_VALIDATOR, R.string.error_field_empty)
                .addFilter(mNewPassword, mNewPasswordLayout, o -> TextUtils.equals(o, mCurrentPassword.getText()), R.string.password_change_match_old)
                .addFilter(mNewPasswordValidate, mNewPasswordValidateLayout, o -> !TextUtils.equals(o, mNewPassword.getText()), R.string.password_change_no_match)
                .setOnValidatingListener(mSubmit::setEnabled);

        mSubmit.setOnClickListener(v -> {
            // Nothing is sent unless every filter passes; a click while any field is invalid does
            // nothing.
            if (validator.allValid()) {
                // The dialog is dismissed only in onComplete below.
                MaterialDialog dialog = Util.getProgressDialog(ChangePasswordActivity.this);
                dialog.show();
                String currentPassword = mCurrentPassword.getText().toString();
                String newPassword = mNewPassword.getText().toString();
                // The stored user's uuid selects whose password changes; the request carries the
                // typed current and new values as plain strings.
                User me = UserStore.getUserOrThrow(ChangePasswordActivity.this);
                UpdateUserPasswordRequest req = new UpdateUserPasswordRequest(currentPassword, newPassword);
                IOUtils.getService(UserService.class)
                        .updatePassword(me.getUuid(), req)
                        .subscribe(new ApiResponseObserver<ApiResponse<Boolean>>(this) {
                            @Override
                            public void onNext(ApiResponse<Boolean> response) {
                                // True means the change was accepted, so the activity shows a
                                // toast and then leaves via onBackPressed. Null data is reported
                                // as a network error. False is reported as a wrong current
                                // password, with a long toast.
                                Boolean success = response.getData();
                                if (success != null && success) {
                                    Toast.makeText(ChangePasswordActivity.this, R.string.password_change_success, Toast.LENGTH_SHORT).show();
                                    ChangePasswordActivity.this.onBackPressed();
                                } else if (success == null) {
                                    Toast.makeText(ChangePasswordActivity.this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
                                } else if (!success){
                                    Toast.makeText(ChangePasswordActivity.this, R.string.password_change_fail_not_match_current, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onComplete() {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }
}
