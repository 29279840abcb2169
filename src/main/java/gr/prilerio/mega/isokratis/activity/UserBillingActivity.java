/*
 * Lets the stored user either start a trial or buy the single full-version in-app product, or log
 * out. onCreate makes the two checkboxes mutually exclusive, ties the submit button to them and
 * opens a BillingClient connection whose setup callback caches the product's SkuDetails in
 * mSkuDetailsList. Submitting either asks the server to start a trial, then stores the returned
 * trial and opens MainActivity, or launches the Play billing flow with the cached details. Play
 * reports that outcome back through onPurchasesUpdated, which passes a license to the
 * purchase-completion flow. The shared progress dialog is shown before each request and dismissed
 * when its result arrives.
 */
package gr.prilerio.mega.isokratis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.ApiResponseObserver;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.Device;
import gr.prilerio.mega.isokratis.net.entity.License;
import gr.prilerio.mega.isokratis.net.entity.Trial;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;
import gr.prilerio.mega.isokratis.net.request.TrialStartRequest;
import gr.prilerio.mega.isokratis.net.service.UserService;
import gr.prilerio.mega.isokratis.util.BillingStatusHandler;
import gr.prilerio.mega.isokratis.util.Util;

import java.util.Collections;
import java.util.List;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class UserBillingActivity extends LocaleAwareActivity implements PurchasesUpdatedListener {

    @BindView(R.id.billing_trial_layout) FrameLayout mBillingTrialLayout;
    @BindView(R.id.billing_purchase_layout) FrameLayout mBillingPurchaseLayout;
    @BindView(R.id.billing_trial_checkbox) CheckBox mBillingTrialCheckbox;
    @BindView(R.id.billing_purchase_checkbox) CheckBox mBillingPurchaseCheckbox;
    @BindView(R.id.billing_submit) Button mBillingSubmit;
    @BindView(R.id.billing_logout) TextView mBillingLogout;
    @BindView(R.id.billing_purchase_summary) TextView mBillingPurchaseSummary;

    /**
     * Stays null until the product query succeeds; beginUserTransaction refuses to start a
     * purchase while it is null, so a failed or unfinished query ends in a toast instead of the
     * billing flow.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Built in onCreate with this activity as the purchase listener, so billing results arrive in
     * onPurchasesUpdated; the connection is closed in onDestroy.
     */
    private BillingClient mBillingClient;
    /**
     * Shared by the trial request and the purchase flow; each path dismisses it in its own result
     * callback.
     */
    private MaterialDialog mProgressDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_billing);
        ButterKnife.bind(this);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Logging out clears the stored session and replaces this screen with the login screen.
        mBillingLogout.setOnClickListener(v -> {
            UserStore.clearSession(this);
            Util.startActivityAndFinish(this, AuthLoginActivity.class);
        });

        // Each row acts like a radio option: it clears the other checkbox first, then flips its
        // own.
        mBillingTrialLayout.setOnClickListener(v -> {
            mBillingPurchaseCheckbox.setChecked(false);
            mBillingTrialCheckbox.setChecked(!mBillingTrialCheckbox.isChecked());
        });

        mBillingPurchaseLayout.setOnClickListener(v -> {
            mBillingTrialCheckbox.setChecked(false);
            mBillingPurchaseCheckbox.setChecked(!mBillingPurchaseCheckbox.isChecked());
        });


        // Submit follows whichever box changed last. With purchase checked, tapping the trial row
        // first unchecks purchase, which disables submit, and then checks trial, which enables it
        // again. Tapping an already checked row unchecks it and leaves submit disabled.
        mBillingTrialCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mBillingSubmit.setEnabled(isChecked);
        });

        mBillingPurchaseCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mBillingSubmit.setEnabled(isChecked);
        });

        // Nothing is checked on entry, so submit starts disabled.
        mBillingSubmit.setEnabled(false);

        // Any state other than trial checked goes to the purchase path.
        mBillingSubmit.setOnClickListener(v -> {
            if (mBillingTrialCheckbox.isChecked()) {
                beginUserTrial();
            } else {
                beginUserTransaction();
            }
        });

        mProgressDialog = Util.getProgressDialog(this);

        // Initialize client
        mBillingClient = BillingClient.newBuilder(this)
                  .setListener(this).enablePendingPurchases().build();

        // Perform connection
        mBillingClient.startConnection(new BillingClientStateListener() {
            // On OK the product details are queried; any other code, or a later disconnect,
            // disables the purchase option.
            @Override public void onBillingSetupFinished(BillingResult billingResult) {

                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    Timber.e("Billing Client is ready");

                    // Only the one in-app product ID is requested, and beginUserTransaction looks
                    // for the same ID.
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("mega_isoc_full_version"))
                              .setType(BillingClient.SkuType.INAPP).build();

                    mBillingClient.querySkuDetailsAsync(params, (billingResult1, skuDetailsList) -> {

                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // Keep a copy. So we don't have to query again when the purchase button is tapped.
                            mSkuDetailsList = skuDetailsList;

                            Timber.e("Successfully loaded Sku item details: %s", skuDetailsList);

                            // Log the purchase history
                            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (historyResult, purchaseHistory) -> {
                                // Purchase history is only logged here, not used to restore
                                // ownership.
                                Timber.e("%d, %s, %s", historyResult.getResponseCode(), historyResult.getDebugMessage(), purchaseHistory);
                            });

                        } else {
                            Timber.e("Failed to load Sku Item details. Maybe this will corrupt purchase. (%s)", billingResult1);
                        }
                    });

                } else {
                    Timber.e("Failed to init Billing Client: %s", responseCode);
                    setPurchaseUnavailable();
                }
            }

            @Override public void onBillingServiceDisconnected() {
                // Disable purchase
                setPurchaseUnavailable();
            }
        });
    }

    /**
     * Greys out the purchase row and checkbox and shows a warning summary; the trial option stays
     * usable.
     */
    private void setPurchaseUnavailable() {
        mBillingPurchaseLayout.setEnabled(false);
        mBillingPurchaseCheckbox.setEnabled(false);
        mBillingPurchaseSummary.setTextColor(ContextCompat.getColor(this, R.color.warning));
        mBillingPurchaseSummary.setText(R.string.user_billing_buy_subtitle_unavailable);
    }

    /**
     * Needs the cached details and picks the entry matching the product ID; if none matches, no
     * dialog or flow starts. The outcome is delivered to onPurchasesUpdated.
     */
    private void beginUserTransaction() {

        if (mSkuDetailsList == null) {
            Toast.makeText(this, "Failed to proceed purchase", Toast.LENGTH_SHORT).show();
            return;
        }

        StreamSupport.stream(mSkuDetailsList)
                  .filter(d -> d.getSku().equals("mega_isoc_full_version"))
                  .findFirst()
                  .ifPresent(skuDetails -> {

                      // Shown before launching; onPurchasesUpdated dismisses it whatever the
                      // result.
                      mProgressDialog.show();

                      BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                      mBillingClient.launchBillingFlow(UserBillingActivity.this, billingFlowParams);
                  });
    }

    /**
     * Handles three outcomes: a completed purchase list, an item already owned, or any other
     * failure code, which shows a generic error.
     */
    @Override public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        int responseCode = billingResult.getResponseCode();

        // User completed purchase
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            Timber.e("Purchases that succeeded: %s", purchases);

            // Find our product item
            License license = null;
            // Takes the first purchase that carries the product ID and is in PURCHASED state.
            // Pending or unrelated purchases are skipped, so a list holding only a pending
            // purchase ends in the failure toast.
            for (Purchase purchase : purchases) {

                if (purchase == null || !purchase.getSkus().contains("mega_isoc_full_version")) {
                    continue;
                }

                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                license = License.newGooglePlayLicense(this, purchase);
                break;
            }

            if (license != null) {
                Util.showLicensePurchaseFlow(this, license, l -> BillingStatusHandler.completeUserLicensePurchased(this, l), null);
            } else {
                Toast.makeText(this, R.string.billing_fail_general, Toast.LENGTH_SHORT).show();
            }


            // Or, the item has been already purchased
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            Toast.makeText(this, R.string.purchase_owned, Toast.LENGTH_SHORT).show();
            // No Purchase object exists in this case, so a license is built from the owned state
            // alone.
            License license = License.newProductAlreadyPurchasedLicense(this);
            Util.showLicensePurchaseFlow(this, license, l -> BillingStatusHandler.completeUserLicensePurchased(this, l), null);

            // or, something has essentially gone horribly wrong
        } else {
            Timber.e("Failed to complete purchase: %s", responseCode);
            Toast.makeText(this, R.string.billing_fail_general, Toast.LENGTH_SHORT).show();
        }

        // Runs after every branch, so the dialog opened in beginUserTransaction always closes
        // here.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Yes starts the trial request, the neutral button switches to the purchase flow, and No only
     * closes the dialog.
     */
    private void beginUserTrial() {
        Util.getDialogBuilder(this)
                  .title(R.string.user_billing_trial_title)
                  .content(R.string.user_billing_trial_activation)
                  .positiveText(R.string.dialog_yes)
                  .negativeText(R.string.dialog_no)
                  .neutralText(R.string.user_billing_buy_title)
                  .onPositive((dialog, which) -> {

                      mProgressDialog.show();

                      // The request is built from the stored user and a device derived from that
                      // user.
                      User user = UserStore.getUserOrThrow(this);
                      Device device = Device.create(user);

                      dispatchTrialStartRequest(new TrialStartRequest(user, device));
                  }).onNeutral((dialog, which) -> beginUserTransaction()).build().show();
    }

    private void dispatchTrialStartRequest(TrialStartRequest request) {

        IOUtils.getService(UserService.class).startTrial(request).subscribe(new ApiResponseObserver<ApiResponse<Trial>>(this) {
            @Override public void onNext(ApiResponse<Trial> trialApiResponse) {

                Trial trial = trialApiResponse.getData();

                // A response without trial data counts as an error and keeps the user on this
                // screen.
                if (trial == null) {
                    showErrorMessage();
                } else {
                    // The stored billing status holds only the new trial.
                    UserBillingStatus billingStatus = new UserBillingStatus();
                    billingStatus.setTrial(trial);

                    UserStore.updateBillingStatus(UserBillingActivity.this, billingStatus);

                    startActivity(new Intent(UserBillingActivity.this, MainActivity.class));
                    // Finishing stops Back from returning to the billing choice.
                    finish();
                }
            }

            // Closes the dialog opened when Yes was pressed.
            @Override public void onComplete() {
                mProgressDialog.dismiss();
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Ending the connection releases the billing service binding made in onCreate.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }
}
