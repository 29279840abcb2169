/*
 * Binds the seven views of the change-password screen into ChangePasswordActivity's fields and
 * clears them again on unbind. It is used by the ButterKnife.bind(this) call in that activity's
 * onCreate, which runs after setContentView so the ids can be found.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Searches the whole decor view, so the content layout must be set before binding.
   */
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * All seven lookups are required. A missing id or a view of the wrong type throws an error that
   * names the field, and any fields after it stay unassigned.
   */
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    target.mCurrentPasswordLayout = Utils.findRequiredViewAsType(source, R.id.pwd_change_current_layout, "field 'mCurrentPasswordLayout'", TextInputLayout.class);
    target.mCurrentPassword = Utils.findRequiredViewAsType(source, R.id.pwd_change_current, "field 'mCurrentPassword'", TextInputEditText.class);
    target.mNewPasswordLayout = Utils.findRequiredViewAsType(source, R.id.pwd_change_new_layout, "field 'mNewPasswordLayout'", TextInputLayout.class);
    target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.pwd_change_new, "field 'mNewPassword'", TextInputEditText.class);
    target.mNewPasswordValidateLayout = Utils.findRequiredViewAsType(source, R.id.pwd_change_new_validation_layout, "field 'mNewPasswordValidateLayout'", TextInputLayout.class);
    target.mNewPasswordValidate = Utils.findRequiredViewAsType(source, R.id.pwd_change_new_validation, "field 'mNewPasswordValidate'", TextInputEditText.class);
    target.mSubmit = Utils.findRequiredViewAsType(source, R.id.pwd_change_submit, "field 'mSubmit'", ThemedButton.class);
  }

  @Override
  public void unbind() {
    // Target is nulled on the first call, so a second unbind throws. The activity's view fields
    // are then released one by one.
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentPasswordLayout = null;
    target.mCurrentPassword = null;
    target.mNewPasswordLayout = null;
    target.mNewPassword = null;
    target.mNewPasswordValidateLayout = null;
    target.mNewPasswordValidate = null;
    target.mSubmit = null;
  }
}
