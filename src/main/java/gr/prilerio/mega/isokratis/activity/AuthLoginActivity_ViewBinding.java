/*
 * Binds AuthLoginActivity's annotated view fields with ButterKnife: each field is looked up by its
 * layout id in a root view and cast to its declared type. unbind reverses the binding by nulling
 * every field, and it can run only once per binding.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class AuthLoginActivity_ViewBinding implements Unbinder {
  private AuthLoginActivity target;

  public AuthLoginActivity_ViewBinding(AuthLoginActivity target) {
    // Binding an activity uses its window's decor view as the root for all id lookups.
    this(target, target.getWindow().getDecorView());
  }

  public AuthLoginActivity_ViewBinding(AuthLoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.mAuthEmailLayout = Utils.findRequiredViewAsType(source, R.id.auth_email_layout, "field 'mAuthEmailLayout'", TextInputLayout.class);
    target.mAuthEmail = Utils.findRequiredViewAsType(source, R.id.auth_email, "field 'mAuthEmail'", TextInputEditText.class);
    target.mAuthPwdLayout = Utils.findRequiredViewAsType(source, R.id.auth_pwd_layout, "field 'mAuthPwdLayout'", TextInputLayout.class);
    target.mAuthPassword = Utils.findRequiredViewAsType(source, R.id.auth_pwd, "field 'mAuthPassword'", TextInputEditText.class);
    target.mAuthSignIn = Utils.findRequiredViewAsType(source, R.id.auth_sign_in, "field 'mAuthSignIn'", ThemedButton.class);
    target.mAuthSignUp = Utils.findRequiredViewAsType(source, R.id.auth_sign_up, "field 'mAuthSignUp'", TextView.class);
    target.mAuthForgotPwdLink = Utils.findRequiredViewAsType(source, R.id.auth_pwd_forgot, "field 'mAuthForgotPwdLink'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthLoginActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call before the fields are
    // reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAuthEmailLayout = null;
    target.mAuthEmail = null;
    target.mAuthPwdLayout = null;
    target.mAuthPassword = null;
    target.mAuthSignIn = null;
    target.mAuthSignUp = null;
    target.mAuthForgotPwdLink = null;
  }
}
