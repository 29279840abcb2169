/*
 * Holds stateless static helpers used across the app. It covers the project directory, system
 * settings, screen measurements, MaterialDialog builders, posting work to the main thread, storage
 * space, sharing recordings, license registration and vibration. The dialog helpers build on one
 * another. Message and progress dialogs both start from getDialogBuilder, so they share the accent
 * colour scheme. Several helpers hop to the main looper so callers on background threads can touch
 * UI.
 */
package gr.prilerio.mega.isokratis.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.ApiResponseObserver;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.License;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.service.UserService;

import java.io.File;

import java8.util.function.Consumer;

public final class Util {

    private Util() { }

    /**
     * Returns the Firebase instance ID. ProjectFileManager builds its AES key and IV from it, so a
     * change in this value makes earlier exports undecryptable.
     */
    public static String getUniqueIdentifier() {
        return FirebaseInstanceId.getInstance().getId();
    }

    /**
     * Only builds the path and does not create the directory;
     * ProjectFileManager.validateAppDirectory creates it with mkdir.
     */
    public static File getAppDir(Context context) {
        File dir;
        // From API 29 the app-specific external files directory is used; older versions use a
        // folder at the root of shared external storage.
        if (Build.VERSION.SDK_INT >= 29) {
            dir = new File(context.getExternalFilesDir(null), "Mega Isocratic/");
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "Mega Isocratic/");
        }
        return dir;
    }

    public static boolean isAirplaneModeActive(Context context) {
        return Settings.System.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Falls back to the general wireless settings screen if no activity handles the airplane-mode
     * action. If neither exists, nothing happens.
     */
    public static void openAirplaneModeSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            // NEW_TASK is set so this works with a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            try {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored2) { /* Nothing */ }
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.0, which becomes 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Looks the system dimension up by name and returns 0 if the platform does not define it.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resolves both resource IDs to strings and delegates; the dialog is built but not shown.
     */
    public static MaterialDialog showMessageDialog(
            Context context,
            int titleResId,
            int messageResId
    ) {
        return showMessageDialog(
                context,
                context.getString(titleResId),
                context.getString(messageResId)
        );
    }

    public static MaterialDialog showMessageDialog(
            Context context,
            CharSequence title,
            CharSequence message
    ) {
        MaterialDialog.Builder builder = getDialogBuilder(context)
                .content(message)
                .positiveText(R.string.dialog_ok);
        // A null title leaves the dialog without one.
        if (title != null) {
            builder.title(title);
        }
        return builder.build();
    }

    /**
     * Uses the app's accent colour, so all dialogs built here share the same button and widget
     * colours.
     */
    public static MaterialDialog.Builder getDialogBuilder(Context context) {
        final int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        return getDialogBuilder(context, accentColor);
    }

    public static MaterialDialog.Builder getDialogBuilder(Context context, int accentColor) {
        return new MaterialDialog.Builder(context)
                .contentColor(Color.DKGRAY)
                .widgetColor(accentColor)
                .negativeColor(accentColor)
                .neutralColor(Color.GRAY)
                .positiveColor(accentColor);
    }

    /**
     * progress(true, 0) makes an indeterminate spinner, and cancelable(false) keeps it on screen
     * until code dismisses it.
     */
    public static MaterialDialog getProgressDialog(Context context, @StringRes int loadingMessage) {
        CharSequence message = context.getString(loadingMessage);
        return getProgressDialog(context, message);
    }

    public static MaterialDialog getProgressDialog(Context context) {
        return getProgressDialog(context, R.string.dialog_loading);
    }

    public static MaterialDialog getProgressDialog(Context context, CharSequence loadingMessage) {
        return getDialogBuilder(context)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(loadingMessage)
                .progress(true, 0)
                .build();
    }

    /**
     * A new Handler on the main looper posts the runnable to run later, even when the caller is
     * already on the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Free space equals available blocks times block size on the data partition; both are longs,
     * so large partitions do not overflow int.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds, but does not start, a view intent for a 3GPP audio file. FileProvider turns the file
     * into a content URI under the package's ".fileprovider" authority, and the read-permission
     * flag lets the receiving app open it.
     */
    public static Intent openRecordingIntent(Activity activity, File file) {
        Uri recordingUri = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".fileprovider",
                file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(recordingUri, "audio/3gpp");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    /**
     * Registers the license through UserService. onSuccess gets the returned license, or null
     * after an error message when the response has no data. onComplete, if given, runs when the
     * stream completes.
     */
    public static void showLicensePurchaseFlow(
            Activity activity,
            License license,
            Consumer<License> onSuccess,
            @Nullable Runnable onComplete
    ) {
        IOUtils.getService(UserService.class).registerLicense(license)
                .subscribe(new ApiResponseObserver<ApiResponse<License>>(activity) {
                    @Override
                    public void onNext(ApiResponse<License> value) {
                        // This local shadows the license parameter; from here on it refers to the
                        // server's copy.
                        final License license = value.getData();
                        if (license == null) {
                            showErrorMessage();
                            onSuccess.accept(null);
                        } else {
                            onSuccess.accept(license);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
    }

    /**
     * Waits 2000 ms on the main thread, then builds a test license for the user and sends it
     * through the same registration flow.
     */
    public static void showTestLicensePurchaseFlow(
            Activity activity,
            User user,
            Consumer<License> onSuccess,
            @Nullable Runnable onComplete
    ) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            final License license = License.newTestLicense(user);
            showLicensePurchaseFlow(activity, license, onSuccess, onComplete);
        }, 2000);
    }

    /**
     * Finishing right after starting the target removes the current activity from the back stack.
     */
    public static void startActivityAndFinish(
            Activity activity,
            Class<? extends Activity> targetActivity
    ) {
        activity.startActivity(new Intent(activity, targetActivity));
        activity.finish();
    }

    /**
     * Returns quietly if the device has no vibrator service.
     */
    public static void vibrate(Context context, @IntRange(from = 0) int millis) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null) {
            return;
        }
        // API 26 and later use a one-shot VibrationEffect at default amplitude, and older versions
        // use the plain duration call.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(millis);
        }
    }
}
