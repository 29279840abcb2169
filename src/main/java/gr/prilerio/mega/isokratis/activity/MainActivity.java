/*
 * Runs the home screen. onCreate stops before setting any layout if
 * BillingStatusHandler.invalidate returns false. Otherwise it binds the views, fits the toolbar
 * and content around the system bars, offers the sound library install, loads the pre-stored
 * categories and connects the buttons to their screens. The stored user supplies the welcome name
 * and decides whether the note modification button appears. A back press first passes an
 * airplane-mode notice, then a press-twice-to-exit guard whose flag a delayed handler clears.
 */
package gr.prilerio.mega.isokratis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.library.StatusBarUtil;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.model.PreStoredCategory;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.sfx.SoundLibraryManager;
import gr.prilerio.mega.isokratis.util.BillingStatusHandler;
import gr.prilerio.mega.isokratis.util.Constants;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class MainActivity extends LocaleAwareActivity implements Toolbar.OnMenuItemClickListener {

    @BindView(R.id.toolbar) Toolbar mToolbar;

    @BindView(R.id.dynamic_view) ThemedButton mDynamicView;

    @BindView(R.id.prestored_view) ThemedButton mPreStoredView;

    @BindView(R.id.sound_type_modification) ThemedButton mSoundTypeModification;

    /**
     * Set by the first back press; a second press while it is still true finishes the activity.
     */
    boolean mDoubleBackToExitPressedOnce = false;
    /**
     * Set by the notice's negative button so that later back presses in this instance skip the
     * notice.
     */
    boolean mDoNotShowAirplaneModeDialog = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips setContentView and ButterKnife.bind, so no view fields are bound
        // for this instance.
        if (!BillingStatusHandler.invalidate(this))
            return;

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 90);
        mToolbar.inflateMenu(R.menu.menu_main);
        mToolbar.setOnMenuItemClickListener(this);

        ((ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams()).topMargin = Util.getStatusBarHeight(this);
        // The status bar is made translucent, so the toolbar's top margin above is set to the
        // status bar height and this bottom padding to the navigation bar height, which keeps the
        // toolbar and content clear of both bars.
        findViewById(R.id.content_container).setPadding(0, 0, 0, Util.getNavigationBarHeight(this));

        // A null or false install result shows the network error toast, posted through
        // runOnUiThread.
        SoundLibraryManager.showLibraryInstallDialog(this, installed -> runOnUiThread(() -> {
            if (installed == null || !installed)
                Toast.makeText(this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
        }), null);

        PreStoredCategory.loadAll(this);
        //Initialize views
        mDynamicView.setOnClickListener((v) -> startActivity(new Intent(this, DynamicViewActivity.class)));
        mPreStoredView.setOnClickListener((v) -> {
            startActivity(new Intent(this, PrestoredViewActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
        User user = UserStore.getUserOrThrow(this);
        mSoundTypeModification.setVisibility(user.isSuperAdmin() ? View.VISIBLE : View.GONE);
        mSoundTypeModification.setOnClickListener((v) -> startActivity(new Intent(this, NoteModificationActivity.class)));

        ((TextView) findViewById(R.id.welcome_name)).setText(user.getFullName());
    }

    @Override public void onBackPressed() {
        // The notice needs all three conditions: it has not been dismissed in this instance,
        // airplane mode is on, and the preference is not false. An unset preference counts as
        // true.
        if (!mDoNotShowAirplaneModeDialog && Util.isAirplaneModeActive(this)
                && PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(Constants.PREFERENCE_KEY_AIRPLANE_NOTICE_DISABLE, true)) {
            new MaterialDialog.Builder(this)
                    .title(R.string.notice_airplane_title)
                    .content(R.string.notice_airplane_disable_content)
                    .negativeText(R.string.dialog_cancel)
                    .positiveText(R.string.notice_airplane_disable)
                    .neutralText(R.string.notice_airplane_neutral)
                    .onPositive((dialog, which) -> Util.openAirplaneModeSetting(this))
                    .onNegative((dialog, which) -> {
                        mDoNotShowAirplaneModeDialog = true;
                        super.onBackPressed();
                    })
                    .onNeutral((dialog, which) -> {
                        // Writing false makes the check above fail on every later back press; the
                        // activity then closes.
                        PreferenceManager.getDefaultSharedPreferences(this)
                                .edit()
                                .putBoolean(Constants.PREFERENCE_KEY_AIRPLANE_NOTICE_DISABLE, false)
                                .apply();
                        finish();
                    })
                    .show();
        } else {
            if (mDoubleBackToExitPressedOnce) {
                finish();
            } else {
                mDoubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.back_press_message, Toast.LENGTH_SHORT).show();
                // The flag resets after 2000 ms, so presses further apart than that each only show
                // the toast again.
                new Handler().postDelayed(() -> mDoubleBackToExitPressedOnce = false, 2000);
            }
        }
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        // The preferences item consumes the click; any other item returns false.
        if (item.getItemId() == R.id.menu_preferences) {
            Util.startActivityAndFinish(this, PreferencesActivity.class);
            return true;
        } else {
            return false;
        }
    }
}
