package gr.prilerio.mega.isokratis.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.MainActivity;
import gr.prilerio.mega.isokratis.activity.UserBillingActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.ApiResponseObserver;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.License;
import gr.prilerio.mega.isokratis.net.entity.Trial;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;
import gr.prilerio.mega.isokratis.net.request.TrialUpdateRequest;
import gr.prilerio.mega.isokratis.net.service.UserService;

import java8.util.Optional;
import java8.util.function.Consumer;

import timber.log.Timber;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public final class BillingStatusHandler {

    private static final Object PERSIST_LOCK = new Object();
    private static final UserService sUserService = IOUtils.getService(UserService.class);

    private BillingStatusHandler() { // SUPPRESS CHECKSTYLE
    }

    /**
     * Ensures that user's billing status and login status are acceptable and valid.
     *
     * @param ctx the {@link Context} to retrieve user info and session data from shared preferences
     * @return whether billing status is OK or not
     */
    public static boolean invalidate(final Activity ctx) {
        Optional<User> user = UserStore.getUser(ctx);
        Optional<UserBillingStatus> userBillingStatus = UserStore.getUserBillingStatus(ctx);

        if (!user.isPresent() || !userBillingStatus.isPresent()) {
            startAuthenticationActivity(ctx);
            return false;
        }

        final UserBillingStatus billingStatus = userBillingStatus.get();
        if (nonNull(billingStatus.getTrial()) || nonNull(billingStatus.getLicense())) {
            if (nonNull(billingStatus.getTrial())) {
                Timber.d("User billing status: Trial period is activated. Remaining launches: %s",
                        Constants.TRIAL_MAX_APP_LAUNCHES - billingStatus.getTrial().getAppLaunches());
            } else {
                Timber.d("User billing status: Purchased under license with id: %s", billingStatus.getLicense().getIdentifier());
            }
            return true;
        }

        Timber.d("User seems to be logged in, but no billing status exists.");
        Util.startActivityAndFinish(ctx, UserBillingActivity.class);
        return false;
    }

    /**
     * Updates the amount of the times the app has been run.
     *
     * @param ctx    The {@link Context} to access shared preferences
     * @param amount The new amount of the trial app launches
     */
    public static void setTrialAppLaunches(final Context ctx, final int amount) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putInt(Constants.PREFERENCE_KEY_TRIAL_APP_LAUNCHES, amount).apply();
    }

    /**
     * Updates remaining trial launches, checks if user is out of credits and dispatches remote
     * trial update.
     *
     * @param ctx the {@link Context} to retrieve user info and session data from shared preferences
     */
    public static void notifyTrialStatus(final Activity ctx) {
        if (isNull(ctx)) {
            Timber.d("notifyTrialStatus: activity == null");
            return;
        }

        final Optional<Trial> currentTrial = UserStore.getUserBillingStatus(ctx).map(UserBillingStatus::getTrial);
        if (currentTrial.isPresent()) {
            synchronized (PERSIST_LOCK) {
                final int appLaunches = PreferenceManager.getDefaultSharedPreferences(ctx)
                        .getInt(Constants.PREFERENCE_KEY_TRIAL_APP_LAUNCHES, 0);

                if (appLaunches < Constants.TRIAL_MAX_APP_LAUNCHES) {
                    final int newLaunches = appLaunches + 1;
                    setTrialAppLaunches(ctx, newLaunches);

                    Timber.d("Updating trial status... Remaining launches: %s", Constants.TRIAL_MAX_APP_LAUNCHES - appLaunches);
                    final Trial persistedTrial = currentTrial.get();
                    persistedTrial.setAppLaunches(newLaunches);
                    dispatchTrialUpdateStatus(ctx, persistedTrial);
                    updateTrialBillingStatus(ctx, persistedTrial);
                } else {
                    showTrialExpirationDialog(ctx, true);
                }
            }
        }
    }

    /**
     * Dispatches a {@link TrialUpdateRequest} to the server in order to update the trial
     * launches that the user has consumed.
     *
     * @param ctx      the {@link Context} used by the response observer
     * @param newTrial the updated trial info
     */
    private static void dispatchTrialUpdateStatus(final Context ctx, final Trial newTrial) {
        final User currentUser = UserStore.getUserOrThrow(ctx);
        final TrialUpdateRequest trialUpdateRequest = new TrialUpdateRequest(currentUser, newTrial);

        sUserService.updateTrial(trialUpdateRequest).subscribe(new ApiResponseObserver<ApiResponse<Boolean>>(ctx) {
            @Override
            public void onNext(ApiResponse<Boolean> response) {
                Boolean success = response.getData();
                if (isNull(success) || !success) {
                    Timber.d("dispatchTrialUpdateStatus failed.");
                }
            }

            @Override
            protected boolean isInBackground() {
                return true;
            }
        });
    }

    /**
     * Displays a dialog to inform the user that his/her trial period has come to an end.
     * This method is intended to be called on the UI thread.
     *
     * @param ctx the {@link Context} to show dialog upon
     * @param currentUser the user that may buy a license from the dialog, or null to hide that option
     * @param exitApp whether to forcefully remove application from the stack and offer signing out.
     */
    public static void showTrialExpirationDialog(final Activity ctx, final User currentUser, final boolean exitApp) {
        MaterialDialog.Builder trialDialog = Util.getDialogBuilder(ctx)
                .title(R.string.user_billing_trial_expired_title)
                .content(R.string.user_billing_trial_expired_content)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.dialog_ok)
                .onPositive((dialog, which) -> {
                    if (exitApp) {
                        ctx.finishAndRemoveTask();
                    }
                });

        if (exitApp) {
            trialDialog.negativeText(R.string.auth_sign_out)
                    .onNegative((dialog, which) -> {
                        UserStore.clearSession(ctx);
                        invalidate(ctx);
                    });
        }

        if (nonNull(currentUser)) {
            trialDialog.neutralText(R.string.user_billing_buy_title)
                    .onNeutral((dialog, which) -> {
                        MaterialDialog progressDialog = Util.getProgressDialog(ctx);
                        progressDialog.show();

                        Consumer<License> onComplete = res -> {
                            if (nonNull(res)) {
                                UserBillingStatus status = new UserBillingStatus();
                                status.setLicense(res);

                                UserStore.startSession(ctx, currentUser, false);
                                UserStore.updateBillingStatus(ctx, status);

                                ctx.startActivity(new Intent(ctx, MainActivity.class));
                                ctx.finish();
                            }
                        };

                        Runnable onFinish = progressDialog::dismiss;

                        Util.showTestLicensePurchaseFlow(ctx, currentUser, onComplete, onFinish);
                    });
        }

        trialDialog.show();
    }

    public static void showTrialExpirationDialog(final Activity ctx, final boolean exitApp) {
        showTrialExpirationDialog(ctx, null, exitApp);
    }

    /**
     * Persists updated trial status in the local user store.
     *
     * @param ctx          the {@link Context} to access the user store
     * @param updatedTrial the updated trial launches info
     */
    private static void updateTrialBillingStatus(final Context ctx, final Trial updatedTrial) {
        UserBillingStatus status = new UserBillingStatus();
        status.setTrial(updatedTrial);
        UserStore.updateBillingStatus(ctx, status);
    }

    /**
     * Starts the {@link AuthLoginActivity} after resetting all of the {@link UserStore} preferences.
     *
     * @param ctx the {@link Context} used to access shared preferences and invoke {@link Intent}s
     */
    private static void startAuthenticationActivity(final Activity ctx) {
        UserStore.clearSession(ctx);
        ctx.startActivity(new Intent(ctx, AuthLoginActivity.class));
        ctx.finish();
    }

    /**
     * Persists the purchased license and starts {@link MainActivity}
     *
     * @param ctx the app {@link Context}
     * @param license the purchased license
     */
    public static void completeUserLicensePurchased(final Activity ctx, final License license) {
        final UserBillingStatus billingStatus = new UserBillingStatus();
        billingStatus.setLicense(license);
        UserStore.updateBillingStatus(ctx, billingStatus);

        ctx.startActivity(new Intent(ctx, MainActivity.class));
        ctx.finish();
    }
}
