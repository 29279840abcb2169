/*
 * Holds app-wide constants: the API base URL, shared-preference keys, the Google Play product id
 * and trial launch limit, an export file-name date pattern and fixed ids of prestored categories.
 */
package gr.prilerio.mega.isokratis.util;

public interface Constants {

    // External Resources
    String API_BASE = "https://203.0.113.10/";

    // Preference Keys
    String PREFERENCE_APP_PID = "preference_app_pid";
    String PREFERENCE_NOTE_BUTTON_SIZE = "preference_note_button_size";
    String PREFERENCE_AIRPLANE_NOTICE_ACTIVE = "preference_airplane_notice_active";
    String PREFERENCE_KEY_SIGN_OUT = "gr.example.byzantine.isocratic.sign_out";
    String PREFERENCE_KEY_VERSION = "gr.example.byzantine.isocratic.version";
    String PREFERENCE_KEY_NOTE_VIBRATION = "gr.example.byzantine.isocratic.note_vibration";
    String PREFERENCE_KEY_FEEDBACK = "gr.example.byzantine.isocratic.feedback";
    String PREFERENCE_KEY_SOUND_LIB_INSTALL = "gr.example.byzantine.isocratic.sound_lib_install";
    String PREFERENCE_KEY_LANG = "gr.example.byzantine.isocratic.lang";
    String PREFERENCE_KEY_CHANGE_PASSWORD = "gr.example.byzantine.isocratic.change_pwd";
    String PREFERENCE_KEY_AIRPLANE_NOTICE_DISABLE = "preference_airplane_notice_disable";
    /**
     * BillingStatusHandler stores the number of consumed trial launches under this key, and reads
     * of it default to 0 when the key is absent.
     */
    String PREFERENCE_KEY_TRIAL_APP_LAUNCHES = "preference_billing_trial_app_launches";

    // Roles & Credentials
    String ADMIN_LICENSE_IDENTIFIER = "ADMIN_LICENSE_IDENTIFIER_PLACEHOLDER";

    // Google Play
    String ITEM_SKU_FULL_VERSION = "mega_isoc_full_version";
    /**
     * notifyTrialStatus raises the stored launch count only while it is below this limit, so with
     * 1 the count goes from 0 to 1 on the first launch and the next launch shows the trial
     * expiration dialog.
     */
    int TRIAL_MAX_APP_LAUNCHES = 1;

    // Time patterns
    String DEFAULT_EXPORT_FILE_DATE_PATTERN = "yyyy_MM_dd_HH_mm_ss";

    String PRESTORED_CATEGORIES_PERSISTED = "prestored_options_persisted";

    // Prestored entity ids
    String PRESTORED_CATEGORY_PASXA = "f2c58cf5-83f1-4688-bf48-2086c7d0a562";
    String PRESTORED_CATEGORY_CHRISTMAS = "c4e84b3f-fbc5-4a2d-88af-05b3f83c238b";
    String PRESTORED_CATEGORY_ORTHROS = "5985f70e-671c-4fb7-a950-22bb4dc6f085";
    String PRESTORED_CATEGORY_ESPERINOS = "736b65d5-0051-4597-a4c2-f8ee5732fde0";
}
