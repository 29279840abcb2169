/*
 * Assigns each @BindView field of UserBillingActivity by resource ID and clears them on unbind.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gr.prilerio.mega.isokratis.R;

public class UserBillingActivity_ViewBinding implements Unbinder {
  private UserBillingActivity target;

  public UserBillingActivity_ViewBinding(UserBillingActivity target) {
    // The activity form searches its window's decor view, so setContentView must already have run,
    // as it does before ButterKnife.bind in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public UserBillingActivity_ViewBinding(UserBillingActivity target, View source) {
    this.target = target;

    // Each lookup fails if the view is missing or not of the expected type; the quoted field name
    // identifies the failing binding.
    target.mBillingTrialLayout = Utils.findRequiredViewAsType(source, R.id.billing_trial_layout, "field 'mBillingTrialLayout'", FrameLayout.class);
    target.mBillingPurchaseLayout = Utils.findRequiredViewAsType(source, R.id.billing_purchase_layout, "field 'mBillingPurchaseLayout'", FrameLayout.class);
    target.mBillingTrialCheckbox = Utils.findRequiredViewAsType(source, R.id.billing_trial_checkbox, "field 'mBillingTrialCheckbox'", CheckBox.class);
    target.mBillingPurchaseCheckbox = Utils.findRequiredViewAsType(source, R.id.billing_purchase_checkbox, "field 'mBillingPurchaseCheckbox'", CheckBox.class);
    target.mBillingSubmit = Utils.findRequiredViewAsType(source, R.id.billing_submit, "field 'mBillingSubmit'", Button.class);
    target.mBillingLogout = Utils.findRequiredViewAsType(source, R.id.billing_logout, "field 'mBillingLogout'", TextView.class);
    target.mBillingPurchaseSummary = Utils.findRequiredViewAsType(source, R.id.billing_purchase_summary, "field 'mBillingPurchaseSummary'", TextView.class);
  }

  @Override
  public void unbind() {
    UserBillingActivity target = this.target;
    // Unbinding works once: target is nulled before the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.mBillingTrialLayout = null;
    target.mBillingPurchaseLayout = null;
    target.mBillingTrialCheckbox = null;
    target.mBillingPurchaseCheckbox = null;
    target.mBillingSubmit = null;
    target.mBillingLogout = null;
    target.mBillingPurchaseSummary = null;
  }
}
