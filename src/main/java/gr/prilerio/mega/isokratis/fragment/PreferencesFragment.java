/*
 * Fills the preferences screen from R.xml.preferences and attaches handlers to keys from Constants
 * for signing out, showing the version, sending feedback, installing the sound library, choosing
 * the language and changing the password. Feedback takes two network calls in sequence. The first
 * asks whether the user has already left feedback, and only a negative answer opens the input
 * dialog whose text is then posted. Each findPreference result is used directly, so every key must
 * exist in the XML.
 */
package gr.prilerio.mega.isokratis.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import gr.prilerio.mega.isokratis.AppDelegate;
import gr.prilerio.mega.isokratis.BuildConfig;
import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.activity.AuthLoginActivity;
import gr.prilerio.mega.isokratis.activity.ChangePasswordActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.ApiResponseObserver;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.Feedback;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.service.FeedbackService;
import gr.prilerio.mega.isokratis.sfx.SoundLibraryManager;
import gr.prilerio.mega.isokratis.util.Constants;
import gr.prilerio.mega.isokratis.util.Util;

/**
 * The preferences screen: settings stored by their keys, and the actions of the account.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // The session is cleared before the login screen is opened, so no stored user remains for
        // it to find.
        findPreference(Constants.PREFERENCE_KEY_SIGN_OUT).setOnPreferenceClickListener(preference -> {
            UserStore.clearSession(requireActivity());
            Util.startActivityAndFinish(requireActivity(), AuthLoginActivity.class);
            return true;
        });

        findPreference(Constants.PREFERENCE_KEY_VERSION).setSummary(
                getString(R.string.preferences_version_summary, BuildConfig.VERSION_NAME, BuildConfig.LAST_UPDATE_DATE));

        findPreference(Constants.PREFERENCE_KEY_FEEDBACK).setOnPreferenceClickListener(preference -> {
            checkFeedback(requireActivity());
            return true;
        });

        findPreference(Constants.PREFERENCE_KEY_SOUND_LIB_INSTALL).setOnPreferenceClickListener(preference -> {
            // If the library is already installed, the user only gets a toast; otherwise the
            // install dialog opens, with both extra arguments null.
            if (SoundLibraryManager.isLibraryInstalled(requireActivity())) {
                Toast.makeText(requireActivity(), R.string.preferences_sound_lib_installed, Toast.LENGTH_SHORT).show();
            } else {
                SoundLibraryManager.showLibraryInstallDialog(requireActivity(), null, null);
            }
            return true;
        });

        // The stored value is the language code of the chosen locale.
        ListPreference language = findPreference(Constants.PREFERENCE_KEY_LANG);
        // Names and codes are filled at the same index, so the label of entry i matches value i.
        // Only the language part of each locale is kept, which is what LocaleAwareActivity reads
        // back under the same key.
        CharSequence[] names = new CharSequence[AppDelegate.sLocalePairs.size()];
        CharSequence[] codes = new CharSequence[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = AppDelegate.sLocalePairs.get(i).first;
            codes[i] = AppDelegate.sLocalePairs.get(i).second.getLanguage();
        }
        language.setEntries(names);
        language.setEntryValues(codes);
        // The value is set here and the activity is recreated so its context is attached again
        // with the new language code; returning true also lets the preference keep the value.
        language.setOnPreferenceChangeListener((preference, newValue) -> {
            language.setValue((String) newValue);
            requireActivity().recreate();
            return true;
        });

        findPreference(Constants.PREFERENCE_KEY_CHANGE_PASSWORD).setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(requireActivity(), ChangePasswordActivity.class));
            return true;
        });
    }

    /**
     * Asks the backend whether the signed-in user has left feedback; only a user who has not is
     * offered the feedback dialog.
     */
    private void checkFeedback(Activity activity) {
        // Throws IllegalStateException when no user is stored, before any request is made.
        User user = UserStore.getUserOrThrow(activity);
        IOUtils.getService(FeedbackService.class).hasUserLeftFeedback(user.getUuid())
                .subscribe(new ApiResponseObserver<ApiResponse<Boolean>>(activity) {
                    @Override
                    public void onNext(ApiResponse<Boolean> response) {
                        Boolean hasLeftFeedback = response.getData();
                        // A response without data is treated as an error, not as a sign that no
                        // feedback exists.
                        if (hasLeftFeedback == null) {
                            showErrorMessage();
                        } else if (hasLeftFeedback) {
                            Util.showMessageDialog(activity, null, activity.getString(R.string.preferences_feedback_already_sent)).show();
                        } else {
                            showFeedbackDialog(activity, user);
                        }
                    }
                });
    }

    private void showFeedbackDialog(Activity activity, User user) {
        // When the input is confirmed, the typed text is wrapped together with the user in a
        // Feedback and sent.
        Util.getDialogBuilder(activity)
                .title(R.string.preferences_feedback_title)
                .content(R.string.preferences_feedback_content)
                .input(activity.getString(R.string.preferences_feedback_hint), null, false,
                        (dialog, input) -> sendFeedback(activity, new Feedback(user, input.toString())))
                .positiveText(R.string.preferences_feedback_send)
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    private void sendFeedback(Activity activity, Feedback feedback) {
        IOUtils.getService(FeedbackService.class).createFeedback(feedback)
                .subscribe(new ApiResponseObserver<ApiResponse<Feedback>>(activity) {
                    @Override
                    public void onNext(ApiResponse<Feedback> response) {
                        // Non-null data in the response counts as success; null data shows the
                        // network error text instead.
                        Toast.makeText(activity,
                                response.getData() != null ? R.string.preferences_feedback_sent : R.string.network_error_message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
