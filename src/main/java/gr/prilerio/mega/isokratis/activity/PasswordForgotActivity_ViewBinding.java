/*
 * Fills PasswordForgotActivity's three view fields from a view tree and clears them again. The
 * one-argument constructor searches the activity's whole window decor view. Each lookup is
 * required and typed, so a missing id or a view of another class fails while the binding is being
 * constructed.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class PasswordForgotActivity_ViewBinding implements Unbinder {

  private PasswordForgotActivity target;

  public PasswordForgotActivity_ViewBinding( PasswordForgotActivity target ) {
    this( target, target.getWindow().getDecorView() );
  }

  public PasswordForgotActivity_ViewBinding( PasswordForgotActivity target, View source ) {
    this.target = target;
    target.mForgotEmailLayout = Utils.findRequiredViewAsType( source, R.id.forgot_email_layout,
      "field 'mForgotEmailLayout'", TextInputLayout.class );
    target.mForgotEmail = Utils.findRequiredViewAsType( source, R.id.forgot_email,
      "field 'mForgotEmail'", TextInputEditText.class );
    target.mResetButton = Utils.findRequiredViewAsType( source, R.id.forgot_reset,
      "field 'mResetButton'", ThemedButton.class );
  }

  @Override public void unbind() {
    PasswordForgotActivity target = this.target;
    if ( target == null ) {
      // A second unbind finds target already null and throws here, because the first call cleared
      // it.
      throw new IllegalStateException( "Bindings already cleared." );
    }
    this.target = null;

    // Nulling the fields drops the activity's references to the views, so using any of them after
    // unbind means a null dereference.
    target.mForgotEmailLayout = null;
    target.mForgotEmail = null;
    target.mResetButton = null;
  }
}
