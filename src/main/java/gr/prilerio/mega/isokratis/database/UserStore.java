/*
 * Keeps the signed-in user and the user's billing status as JSON strings, plus an active flag as a
 * boolean, in the default shared preferences, using the shared Gson instance. startSession and
 * updateBillingStatus write independently of each other. clearSession removes all three keys, and
 * the getters turn a missing key into an empty Optional.
 */
package gr.prilerio.mega.isokratis.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;

import java8.util.Optional;

/**
 * The signed-in user and the user's billing status, kept as JSON in the default shared
 * preferences.
 */
public final class UserStore {
    private static final String PREFERENCE_USER = "user_store_user";
    private static final String PREFERENCE_USER_ACTIVE = "user_store_user_active";
    private static final String PREFERENCE_BILLING_STATUS = "user_store_billing_status";

    private UserStore() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Optional<User> getUser(Context context) {
        String json = getPreferences(context).getString(PREFERENCE_USER, null);
        // A missing key gives a null string, which Gson turns into null, so the Optional is empty
        // instead of the call throwing.
        return Optional.ofNullable(IOUtils.getGson().fromJson(json, User.class));
    }

    public static User getUserOrThrow(Context context) {
        return getUser(context).orElseThrow(() -> new IllegalStateException("No user is signed in."));
    }

    public static Optional<UserBillingStatus> getUserBillingStatus(Context context) {
        String json = getPreferences(context).getString(PREFERENCE_BILLING_STATUS, null);
        return Optional.ofNullable(IOUtils.getGson().fromJson(json, UserBillingStatus.class));
    }

    /**
     * Stores the user, and whether the session counts as active for {@link #isUserActive}.
     */
    public static void startSession(Context context, User user, boolean active) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so a
        // getUser right after sees the new user. The stored billing status is left as it was.
        getPreferences(context).edit()
                .putString(PREFERENCE_USER, IOUtils.getGson().toJson(user))
                .putBoolean(PREFERENCE_USER_ACTIVE, active)
                .apply();
    }

    public static void updateBillingStatus(Context context, UserBillingStatus billingStatus) {
        getPreferences(context).edit()
                .putString(PREFERENCE_BILLING_STATUS, IOUtils.getGson().toJson(billingStatus))
                .apply();
    }

    public static void clearSession(Context context) {
        getPreferences(context).edit()
                .remove(PREFERENCE_USER)
                .remove(PREFERENCE_USER_ACTIVE)
                .remove(PREFERENCE_BILLING_STATUS)
                .apply();
    }

    public static boolean isUserActive(Context context) {
        // Both must hold: a stored user and the flag, which defaults to false. After clearSession
        // both are gone, so the result is false.
        return getUser(context).isPresent() && getPreferences(context).getBoolean(PREFERENCE_USER_ACTIVE, false);
    }
}
