/*
 * Binds the registration screen's views into the fields of an AuthRegisterActivity by looking each
 * one up by id in a source view and casting it to its declared type, and later clears those fields
 * again. The constructor performs every lookup at once. The target reference is dropped on the
 * first unbind, so unbind may run only once per binding.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class AuthRegisterActivity_ViewBinding implements Unbinder {
  private AuthRegisterActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must already be set
   * or the required lookups below cannot find their views.
   */
  public AuthRegisterActivity_ViewBinding(AuthRegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: ButterKnife throws if an id is absent or the view has another type,
   * and the quoted field name is used in that error. Lookups run in order, so the first missing
   * view stops binding and the fields after it stay unassigned.
   */
  public AuthRegisterActivity_ViewBinding(AuthRegisterActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mInputFirstNameLayout = Utils.findRequiredViewAsType(source, R.id.reg_first_name_layout, "field 'mInputFirstNameLayout'", TextInputLayout.class);
    target.mInputFirstName = Utils.findRequiredViewAsType(source, R.id.reg_first_name, "field 'mInputFirstName'", TextInputEditText.class);
    target.mInputLastNameLayout = Utils.findRequiredViewAsType(source, R.id.reg_last_name_layout, "field 'mInputLastNameLayout'", TextInputLayout.class);
    target.mInputLastName = Utils.findRequiredViewAsType(source, R.id.reg_last_name, "field 'mInputLastName'", TextInputEditText.class);
    target.mInputEmailLayout = Utils.findRequiredViewAsType(source, R.id.reg_email_layout, "field 'mInputEmailLayout'", TextInputLayout.class);
    target.mInputEmail = Utils.findRequiredViewAsType(source, R.id.reg_email, "field 'mInputEmail'", TextInputEditText.class);
    target.mInputPwdLayout = Utils.findRequiredViewAsType(source, R.id.reg_pwd_layout, "field 'mInputPwdLayout'", TextInputLayout.class);
    target.mInputPwd = Utils.findRequiredViewAsType(source, R.id.reg_pwd, "field 'mInputPwd'", TextInputEditText.class);
    target.mAuthSignUp = Utils.findRequiredViewAsType(source, R.id.reg_sign_up, "field 'mAuthSignUp'", ThemedButton.class);
    target.mAuthSignIn = Utils.findRequiredViewAsType(source, R.id.reg_sign_in, "field 'mAuthSignIn'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading and then nulling this.target before anything else makes a second unbind throw
    // instead of clearing again. Nulling the activity's fields afterwards drops its references to
    // the views.
    AuthRegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mInputFirstNameLayout = null;
    target.mInputFirstName = null;
    target.mInputLastNameLayout = null;
    target.mInputLastName = null;
    target.mInputEmailLayout = null;
    target.mInputEmail = null;
    target.mInputPwdLayout = null;
    target.mInputPwd = null;
    target.mAuthSignUp = null;
    target.mAuthSignIn = null;
  }
}
