/*
 * Lets a user request a password reset for an email address. Once the layout is inflated and the
 * views are bound, a validator on the email field sets the reset button's enabled state from its
 * result. Tapping the button shows a progress dialog and sends the address through
 * UserService.recoverPassword. On a reply it shows a message that cannot be dismissed except by
 * its OK button, which leaves the screen through onBackPressed.
 */
package gr.prilerio.mega.isokratis.activity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.ApiResponseObserver;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.service.UserService;
import gr.prilerio.mega.isokratis.util.InputValidator;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ThemedButton;

import timber.log.Timber;

public class PasswordForgotActivity extends LocaleAwareActivity {

  @BindView( R.id.forgot_email ) TextInputEditText mForgotEmail;

  @BindView( R.id.forgot_email_layout ) TextInputLayout mForgotEmailLayout;

  @BindView( R.id.forgot_reset ) ThemedButton mResetButton;

  @Override protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_password_forgot );
    // Binding has to come after setContentView, because the fields are looked up in the inflated
    // layout and the validator below needs them non-null.
    ButterKnife.bind( this );

    InputValidator.create()
      .addFilter( mForgotEmail, mForgotEmailLayout, InputValidator.INVALID_EMAIL_VALIDATOR, R.string.error_field_email_invalid )
      .setOnValidatingListener( mResetButton::setEnabled );

    mResetButton.setOnClickListener( v -> {
      // The observer below captures this dialog and dismisses it in onComplete, so it stays up for
      // the whole request.
      MaterialDialog progressDialog = Util.getProgressDialog( PasswordForgotActivity.this );
      progressDialog.show();

      String email = mForgotEmail.getText().toString();

      IOUtils.getService( UserService.class )
        .recoverPassword( email )
        .subscribe( new ApiResponseObserver<ApiResponse<Boolean>>( this ) {
          @Override public void onNext( ApiResponse<Boolean> response ) {
            Timber.d( response.toString() );
            // With cancelable and canceledOnTouchOutside both false, the OK button is the only way
            // out, and it navigates back.
            Util.getDialogBuilder( PasswordForgotActivity.this )
              .cancelable( false )
              .canceledOnTouchOutside( false )
              .content( R.string.password_recovery_request_message )
              .positiveText( R.string.dialog_ok )
              .onPositive( ( dialog, which ) -> onBackPressed() )
              .show();
          }

          @Override public void onComplete() {
            progressDialog.dismiss();
          }
        } );
    } );
  }
}
