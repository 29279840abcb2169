/*
 * Runs one screen that plays looping recorded note variations. It loads notes and sound groups
 * from a remote service, maps each note button to a note, and on a tap picks the sound for the
 * current sound group, chorus and variation tone. Setup happens in a fixed order: onCreate fetches
 * the data, onPostLoadData wires views, the toolbar and the volume observer, and onPostCreate,
 * once the sound library is installed, applies permissions, volume, button theme and any
 * pre-stored state. Chorus, sound group, variation and volume together make up the State that
 * export, import and pre-stored saving read and write. Playback, recording, resizing and dialogs
 * all act on these shared fields.
 */
package gr.prilerio.mega.isokratis.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.database.DatabaseHandler;
import gr.prilerio.mega.isokratis.model.Chorus;
import gr.prilerio.mega.isokratis.model.Note;
import gr.prilerio.mega.isokratis.model.PreStoredOption;
import gr.prilerio.mega.isokratis.model.State;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.notev3.NoteEnum;
import gr.prilerio.mega.isokratis.notev3.NoteServiceV3;
import gr.prilerio.mega.isokratis.notev3.SoundGroup;
import gr.prilerio.mega.isokratis.sfx.BetaSoundLibraryArchiveProcessor;
import gr.prilerio.mega.isokratis.sfx.ExoPlayerLoopableMediaPlayer;
import gr.prilerio.mega.isokratis.sfx.LoopableMediaPlayer;
import gr.prilerio.mega.isokratis.sfx.SoundLibraryManager;
import gr.prilerio.mega.isokratis.sfx.VoiceRecorder;
import gr.prilerio.mega.isokratis.util.AbstractOnSeekBarChangeListener;
import gr.prilerio.mega.isokratis.util.AbstractTextWatcher;
import gr.prilerio.mega.isokratis.util.Activities;
import gr.prilerio.mega.isokratis.util.BillingStatusHandler;
import gr.prilerio.mega.isokratis.util.Constants;
import gr.prilerio.mega.isokratis.util.NoteStateDrawableFactory;
import gr.prilerio.mega.isokratis.util.ProjectFileManager;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ClassicToolbarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.joda.time.LocalDateTime;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import timber.log.Timber;

/**
 * Listens for toolbar menu clicks, view clicks and long clicks, and EasyPermissions results.
 * ButterKnife binds the click handlers through annotations, so onClick and onLongClick only
 * receive the view ids listed there.
 */
public class DynamicViewActivity extends LocaleAwareActivity
        implements Toolbar.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Passed to EasyPermissions. The results come back through onRequestPermissionsResult, which
     * hands them to onPermissionsGranted or onPermissionsDenied.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 1024;
    /**
     * Handled in onActivityResult, which reads the picked path from the "result_file_path" extra.
     */
    private static final int REQUEST_RECORDINGS_DIR_FILE_CODE = 1025;
    private Toolbar mToolbar;
    /**
     * A fraction of the music stream's maximum, kept between about 0.1 and 1.0 by modifyVolume.
     * Example: 0.5 means half of the stream maximum.
     */
    private float mCurrentVolume = 1.0f;
    /**
     * The tone that findVariation matches against each sound set. It changes in steps of 2 or 6
     * within Note's minimum and maximum levels, and a long press on its label resets it to 0.
     */
    private int mCurrentVariation = 0;

    @BindView(R.id.note_di)
    Button mNoteDi;
    @BindView(R.id.note_ga)
    Button mNoteGa;
    @BindView(R.id.note_ke)
    Button mNoteKe;
    @BindView(R.id.note_ni)
    Button mNoteNi;
    @BindView(R.id.note_pa)
    Button mNotePa;
    @BindView(R.id.note_zo)
    Button mNoteZo;
    @BindView(R.id.note_bou)
    Button mNoteBou;
    @BindView(R.id.note_zo_flat)
    LinearLayout mNoteZoFlat;
    @BindView(R.id.note_ke_down)
    Button mNoteDownKe;
    @BindView(R.id.note_di_down)
    Button mNoteDownDi;
    @BindView(R.id.note_ga_flat_double)
    LinearLayout mNoteGaSharp;
    @BindView(R.id.current_variation)
    TextView mCurrentVariationLabel;

    @BindView(R.id.record_timer_text)
    TextView mRecordTimerLabel;

    @BindView(R.id.record_timer)
    CardView mRecordTimerView;

    @BindView(R.id.mixer_plus_2)
    Button mMixerPlusTwo;
    @BindView(R.id.mixer_plus_6)
    Button mMixerPlusSix;

    @BindView(R.id.mixer_minus_2)
    Button mMixerMinusTwo;
    @BindView(R.id.mixer_minus_6)
    Button mMixerMinusSix;

    @BindView(R.id.mixer_vol_up)
    ImageButton mMixerVolumeUp;
    @BindView(R.id.mixer_vol_down)
    ImageButton mMixerVolumeDown;

    @BindView(R.id.prestored_next)
    ImageView mPreStoredNext;

    @BindView(R.id.prestored_previous)
    ImageView mPreStoredPrevious;

    @BindView(R.id.recorder_pause_play)
    ImageView mRecordResumePause;
    @BindView(R.id.recorder_stop)
    ImageView mRecordStop;
    @BindView(R.id.root_layout)
    ClassicToolbarLayout mToolbarLayout;
    /**
     * Maps a view id to its note. It is filled only when the notes list arrived, so it holds all
     * eleven entries exactly when setup goes on to onPostLoadData.
     */
    private Map<Integer, NoteEnum> mButtonNoteMapping;
    private List<NoteEnum> mNotesList;
    private List<SoundGroup> mSoundTypeList;

    /**
     * The views behind the keys of mButtonNoteMapping, in no fixed order. Theming and resizing
     * apply to each of them alike.
     */
    private List<View> mNoteButtonGroup;
    private SoundGroup mCurrentSoundType;
    /**
     * The side length in pixels that every note button gets, both width and height. It is read
     * from preferences and updated as soon as a resize starts.
     */
    private int mNoteButtonSize;

    private Chorus mCurrentChorus = Chorus.ALPHA;

    /**
     * The button whose note is playing now, or null when nothing plays. It is kept selected so its
     * drawable shows the active state.
     */
    private View mActiveNoteButton = null;
    /**
     * At most one player is held here. A newer player replaces it in startMediaPlayer, and the
     * older one then fades out and is destroyed.
     */
    private LoopableMediaPlayer<?> mActiveMediaPlayer = null;
    /**
     * Set just before the app writes the system volume, so the next settings change callback is
     * taken as its own echo and ignored.
     */
    private boolean mVolumeChangedInApp = false;
    /**
     * Starts true, so the first requestPermissions call really asks. It turns false only after
     * read storage, write storage and phone state are all granted.
     */
    private boolean mIOPermissionDenied = true;
    private AudioManager mAudioManager;
    private ContentObserver mAudioContentObserver;
    /**
     * Runs once after a grant that clears mIOPermissionDenied, then is dropped.
     */
    private Runnable mPermissionGrantedCallback;
    private VoiceRecorder mVoiceRecorder;

    private MaterialDialog initialLoadingDialog;

    /**
     * Set when the screen was opened for a stored option. Next and previous navigation replace it,
     * and finishing writes its state back.
     */
    @Nullable
    private PreStoredOption mPreStoredOption = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When billing does not validate, onCreate stops here with no layout bound. Every later
        // step, and every field it would set, is skipped.
        if (!BillingStatusHandler.invalidate(this)) {
            return;
        }
        setContentView(R.layout.activity_dynamic_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ButterKnife.bind(this);
        // An absent extra leaves the option null, and the screen then runs as a free session
        // without navigation arrows.
        mPreStoredOption = Activities.optionalArgument(this, PrestoredViewActivity.EXTRA_PRE_STORED_OPTION, null);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Filled later by loadNotesButtonMapping, and only if the notes request returns data.
        mButtonNoteMapping = new HashMap<>();

        // The dialog stays up until data loads or fails. Each exit path dismisses it and sets the
        // field to null, so it is never dismissed twice.
        initialLoadingDialog = Util.getProgressDialog(this);
        initialLoadingDialog.show();
        final NoteServiceV3 service = IOUtils.getService(NoteServiceV3.class);
        // Sound groups are always requested after the notes call, even when notes came back empty.
        // The final check then rejects that case because mNotesList is still null.
        addDisposable(service.getAllNotes()
                .flatMap(notes -> {
                    if (notes.getData() != null) {
                        mNotesList = notes.getData();
                        loadNotesButtonMapping();
                        return service.getAllSoundGroups();
                    } else {
                        return service.getAllSoundGroups();
                    }
                }).subscribe(soundGroups -> {
                    // Both lists have to be present; otherwise the screen closes with a toast.
                    if (soundGroups.getData() != null && mNotesList != null) {
                        // Only the first group whose English title starts with the given prefix is
                        // kept, so the list holds one group or none.
                        mSoundTypeList = soundGroups.getData()
                                .stream()
                                .filter(s -> s.getTitleEn().startsWith("Ixos Plagios Tetartou"))
                                .findFirst()
                                .map(group -> {
                                    // The kept group's Greek and English titles are replaced with
                                    // fixed text before it is shown in menus and toasts.
                                    group.setTitleEl("Ισοκράτημα Φυσικής Κλίμακας");
                                    group.setTitleEn("Isokratima Fusikis Klimakas");
                                    return group;
                                })
                                .map(group -> Arrays.asList(group))
                                .orElse(new ArrayList<>());
                        // This reads the first element with no emptiness check, so it assumes the
                        // title filter matched.
                        mCurrentSoundType = mSoundTypeList.get(0);
                        // The button is shown only for the group with this exact id. INVISIBLE,
                        // unlike GONE, keeps its space in the grid, so the other buttons do not
                        // move.
                        mNoteGaSharp.setVisibility(mCurrentSoundType.getId().equals("8ee83d67-8be5-45c3-8696-0f7c936486ed") ? View.VISIBLE : View.INVISIBLE);
                        onPostLoadData();
                    } else {
                        insufficientDataTermination();
                    }
                }, (error) -> {
                    Timber.e(error);
                    insufficientDataTermination();
                }));
    }

    /**
     * Button ids are the keys, so onClick can turn a tapped view into its note. The two
     * LinearLayout entries are looked up by id just like the Buttons.
     */
    private void loadNotesButtonMapping() {
        mButtonNoteMapping.put(mNoteBou.getId(), NoteEnum.BOY);
        mButtonNoteMapping.put(mNoteDi.getId(), NoteEnum.DI);
        mButtonNoteMapping.put(mNoteGa.getId(), NoteEnum.GA);
        mButtonNoteMapping.put(mNoteKe.getId(), NoteEnum.KE);
        mButtonNoteMapping.put(mNoteNi.getId(), NoteEnum.NI);
        mButtonNoteMapping.put(mNotePa.getId(), NoteEnum.PA);
        mButtonNoteMapping.put(mNoteZo.getId(), NoteEnum.ZO);
        mButtonNoteMapping.put(mNoteZoFlat.getId(), NoteEnum.ZO_FLAT);
        mButtonNoteMapping.put(mNoteDownDi.getId(), NoteEnum.DOWN_DI);
        mButtonNoteMapping.put(mNoteDownKe.getId(), NoteEnum.DOWN_KE);
        mButtonNoteMapping.put(mNoteGaSharp.getId(), NoteEnum.GA_SHARP);
    }

    /**
     * The loading dialog is closed before finish(). The overridden finish then skips saving
     * because mCurrentSoundType is still null.
     */
    private void insufficientDataTermination() {
        if (initialLoadingDialog != null) {
            initialLoadingDialog.dismiss();
            initialLoadingDialog = null;
        }
        Toast.makeText(this, "Failed to load data from server. Please try again later", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Runs only after both server lists have loaded and mCurrentSoundType is set. Theme, size and
     * dialog code below all read that field.
     */
    private void onPostLoadData() {
        if (initialLoadingDialog != null) {
            initialLoadingDialog.dismiss();
            initialLoadingDialog = null;
        }
        // Each key is resolved back to its view, so the group matches the mapping one to one.
        this.mNoteButtonGroup = StreamSupport.stream(mButtonNoteMapping.keySet())
                .map(this::findViewById)
                .map(View.class::cast)
                .collect(Collectors.toList());
        // The menu must be inflated before toggleRecordControls, which looks up the record item in
        // it.
        this.mToolbar = this.mToolbarLayout.getToolbar();
        this.mToolbar.inflateMenu(R.menu.menu_dynamic_view);
        this.mToolbar.setOnMenuItemClickListener(this);
        // The pause and resume control appears only where the recorder says it supports pausing.
        mRecordResumePause.setVisibility(VoiceRecorder.isResumeAndPauseSupported() ? View.VISIBLE : View.GONE);
        // Starts dimmed to match a full volume of 1.0. The first setVolume call sets the real
        // state.
        this.mMixerVolumeUp.setAlpha(0.3f);
        this.mRecordTimerView.setVisibility(View.GONE);
        // Puts the screen into its idle state: the record menu item is shown, and the recorder
        // controls and timer are hidden.
        toggleRecordControls(false);

        // onPostCreate needs the sound library. If it is missing, the install dialog decides
        // whether the screen goes on or closes.
        if (SoundLibraryManager.isLibraryInstalled(this)) {
            onPostCreate();
        } else {
            // Without the library onPostCreate never ran, so no pre-stored state was loaded:
            // super.finish() leaves the option's saved state as it is.
            SoundLibraryManager.showLibraryInstallDialog(this,
                    installed -> {
                        if (!installed) {
                            super.finish();
                        } else {
                            onPostCreate();
                        }
                    },
                    dialog -> super.finish());
        }

        // Watches every change under system settings, including descendants. Volume changes made
        // outside the app show up here and are copied into mCurrentVolume.
        this.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
                true,
                mAudioContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // A change the app wrote itself only clears the flag, so the volume is not
                        // read back and rounded again.
                        if (!mVolumeChangedInApp) {
                            Timber.d("Volume changed from settings.");
                            notifyAudioStreamVolumeChanged();
                        } else {
                            mVolumeChangedInApp = false;
                        }
                    }

                    @Override
                    public boolean deliverSelfNotifications() {
                        return false;
                    }
                });

        // The default size is 60dp when the user has never resized the buttons.
        mNoteButtonSize = PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.PREFERENCE_NOTE_BUTTON_SIZE, Util.dpToPx(this, 60));
        final View decorView = getWindow().getDecorView();
        // Sizing waits for the first global layout and then removes its listener. Later layouts
        // therefore keep any size the user picked afterwards.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setNoteButtonSize(mNoteButtonSize, false);
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Sets every note button to a square of the given side. mNoteButtonSize takes the new value at
     * once, even while animations are still running.
     */
    private void setNoteButtonSize(int size, boolean animate) {
        for (final View noteButton : mNoteButtonGroup) {
            if (animate) {
                // Each button animates from its measured height to the target over 600 ms, setting
                // its layout params on every frame.
                final ValueAnimator animator = ValueAnimator.ofInt(noteButton.getMeasuredHeight(), size);
                animator.setDuration(600L);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addUpdateListener(animation -> setRectViewSize(noteButton, (Integer) animation.getAnimatedValue()));
                animator.start();
            } else {
                setRectViewSize(noteButton, size);
            }
        }
        mNoteButtonSize = size;
    }

    /**
     * Writes the same value to width and height, so the view becomes a square of that many pixels.
     */
    private void setRectViewSize(@NonNull final View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * Also runs on each pre-stored navigation. Each time it reloads volume, labels and theme,
     * loads the new option's state and may show the airplane notice again.
     */
    private void onPostCreate() {
        // Passes no callback, so nothing extra runs after the grant.
        requestPermissions(null);
        notifyAudioStreamVolumeChanged();
        notifyVariationLabel();
        notifyButtonTheme();
        loadPreStoredOptionState();
        showAirplaneModeNoticeDialog();
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog so it does not outlive its window when the screen is destroyed
        // while still loading.
        if (initialLoadingDialog != null) {
            initialLoadingDialog.dismiss();
            initialLoadingDialog = null;
        }
        super.onDestroy();
        // The observer is null when onCreate returned early or data never loaded, so there is
        // nothing to unregister.
        if (mAudioContentObserver != null) {
            this.getContentResolver().unregisterContentObserver(mAudioContentObserver);
        }
    }

    /**
     * Switches between the idle layout (record item visible) and the recording layout (stop, timer
     * and, where supported, pause and resume), so exactly one of the two sets is usable.
     */
    private void toggleRecordControls(final boolean visible) {
        mToolbar.getMenu().findItem(R.id.menu_record).setVisible(!visible).setEnabled(!visible);
        mRecordResumePause.setVisibility(VoiceRecorder.isResumeAndPauseSupported() && visible ? View.VISIBLE : View.GONE);
        mRecordResumePause.setEnabled(VoiceRecorder.isResumeAndPauseSupported() && visible);
        mRecordStop.setVisibility(visible ? View.VISIBLE : View.GONE);
        mRecordStop.setEnabled(visible);
        mRecordTimerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reports the last result of the storage and phone state grant, not a fresh system check.
     */
    public final boolean hasExternalIOPermissions() {
        return !mIOPermissionDenied;
    }

    /**
     * Does nothing once the permissions were granted. The callback is stored only when a request
     * is actually made.
     */
    public final void requestPermissions(Runnable runOnPermissionGranted) {
        if (mIOPermissionDenied) {
            mPermissionGrantedCallback = runOnPermissionGranted;
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this,
                    REQUEST_PERMISSIONS_CODE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO)
                    .setRationale(R.string.permissions_rationale)
                    .setNegativeButtonText(R.string.dialog_cancel)
                    .build());
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        // The flag clears only when all three of read storage, write storage and phone state are
        // in the granted list.
        mIOPermissionDenied = false;
        if (!(perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && perms.contains(Manifest.permission.READ_PHONE_STATE))) {
            mIOPermissionDenied = true;
        }

        // The stored callback runs at most once and only on a full grant.
        if (!mIOPermissionDenied && mPermissionGrantedCallback != null) {
            mPermissionGrantedCallback.run();
            mPermissionGrantedCallback = null;
        }
    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        mIOPermissionDenied = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void notifyAudioStreamVolumeChanged() {
        // Turns the system volume into a fraction rounded to one decimal. Example: current 7 of
        // max 15 gives 700 / 15 / 100 ≈ 0.467, formatted as "0.5", so 0.5.
        final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The false argument keeps the system volume as it is, so a read does not start another
        // write and observer round trip.
        setVolume(Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", (((double) currentVolume * 100 / maxVolume) / 100))), false);
    }

    private void showAirplaneModeNoticeDialog() {
        // Shown only while airplane mode is off and the notice has not been turned off for good.
        if (!Util.isAirplaneModeActive(this)
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.PREFERENCE_AIRPLANE_NOTICE_ACTIVE, true)) {
            int previousAppPid = PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.PREFERENCE_APP_PID, -1);
            // The dismiss choice below saves the current process id, so the notice stays hidden
            // until the app process is restarted.
            if (previousAppPid != -1 && previousAppPid == android.os.Process.myPid()) {
                return;
            }
            Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                    .title(R.string.notice_airplane_title)
                    .content(R.string.notice_airplane_enable_content)
                    .positiveText(R.string.notice_airplane_enable)
                    .negativeText(R.string.notice_airplane_negative)
                    .neutralText(R.string.notice_airplane_neutral)
                    .neutralColor(Color.GRAY)
                    .onPositive((dialog, which) -> Util.openAirplaneModeSetting(this))
                    .onNegative((dialog, which) -> PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putInt(Constants.PREFERENCE_APP_PID, android.os.Process.myPid())
                            .apply())
                    .onNeutral((dialog, which) -> PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putBoolean(Constants.PREFERENCE_AIRPLANE_NOTICE_ACTIVE, false)
                            .apply())
                    .show();
        }
    }

    /**
     * Asks another app to open the recording. The catch covers the case where no installed app can
     * take the intent.
     */
    private void tryOpenRecordingAudioFile(@NonNull final File file) {
        try {
            startActivity(Util.openRecordingIntent(this, file));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.record_open_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_type_selection:
                showTypeSelectionDialog();
                return true;
            case R.id.menu_chorus:
                showChorusChangeDialog();
                return true;
            case R.id.menu_record:
                onRecordStart();
                return true;
            case R.id.menu_export:
                showExportDialog();
                return true;
            case R.id.menu_import:
                ProjectFileManager.requestProjectImport(this);
                return true;
            case R.id.menu_recordings_dir:
                // Recordings are listed from the Recordings folder under the app directory. The
                // picker is started only when that folder exists and has entries.
                File recordingsDirectory = new File(Util.getAppDir(this), "/Recordings");
                // The picker shows only .3gp files, and its result is handled in onActivityResult
                // under REQUEST_RECORDINGS_DIR_FILE_CODE.
                if (recordingsDirectory.exists() && recordingsDirectory.isDirectory() && recordingsDirectory.listFiles().length != 0) {
                    new MaterialFilePicker()
                            .withActivity(this)
                            .withRequestCode(REQUEST_RECORDINGS_DIR_FILE_CODE)
                            .withRootPath(recordingsDirectory.getAbsolutePath())
                            .withPath(recordingsDirectory.getAbsolutePath())
                            .withTitle(menuItem.getTitle())
                            .withFilter(Pattern.compile(".*\\.3gp$"))
                            .withCustomActivity(CustomFilePickerActivity.class)
                            .start();
                } else
                    Toast.makeText(this, R.string.menu_recordings_dir_empty, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.menu_change_btn_size:
                showChangeNoteSizeDialog();
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks write storage, read storage and audio recording directly instead of relying on
     * mIOPermissionDenied. A new recorder is made for each recording.
     */
    private void onRecordStart() {
        if (EasyPermissions.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)) {
            try {
                mVoiceRecorder = new VoiceRecorder(this);
                // The timer shows minutes, zero-padded seconds and tenths. Example: 1 minute 5
                // seconds 3 tenths shows "1:05.3".
                mVoiceRecorder.setOnTickListener((minutes, seconds, tenths) ->
                        mRecordTimerLabel.setText(String.format(Locale.ENGLISH,
                                "%d:%s.%d",
                                minutes,
                                seconds < 10 ? "0" + seconds : seconds,
                                tenths)));
                // The controls switch to the recording layout only if the recorder reports a
                // successful start.
                if (mVoiceRecorder.start()) {
                    mRecordResumePause.setImageResource(R.drawable.ic_pause);
                    toggleRecordControls(true);
                    Toast.makeText(DynamicViewActivity.this, R.string.record_started, Toast.LENGTH_LONG).show();
                } else {
                    showRecordingError();
                }
            } catch (VoiceRecorder.NotSupportedException exception) {
                Timber.e(exception, "onMenuItemClick: ");
                Toast.makeText(this, R.string.record_unsupported, Toast.LENGTH_SHORT).show();
            }
        } else {
            // No callback is passed, so after granting the user has to tap record again.
            requestPermissions(null);
        }
    }

    /**
     * Flips between PAUSED and STARTED and swaps the icon only when the recorder reports success.
     * In any other state the tap is ignored.
     */
    private void onRecordPauseOrPlay() {
        if (mVoiceRecorder != null) {
            if (mVoiceRecorder.getState() == VoiceRecorder.State.PAUSED) {
                if (!mVoiceRecorder.resume()) {
                    showRecordingError();
                } else {
                    mRecordResumePause.setImageResource(R.drawable.ic_pause);
                }
            } else if (mVoiceRecorder.getState() == VoiceRecorder.State.STARTED) {
                if (!mVoiceRecorder.pause()) {
                    showRecordingError();
                } else {
                    mRecordResumePause.setImageResource(R.drawable.ic_play);
                }
            }
        }
    }

    private void onRecordStop() {
        // A stopped recorder is left alone, so a second stop press does nothing.
        if (mVoiceRecorder != null && mVoiceRecorder.getState() != VoiceRecorder.State.STOPPED) {
            final File temporaryFile = mVoiceRecorder.stop();
            // A null file means stopping failed, and the controls stay in the recording layout.
            if (temporaryFile != null) {
                // The dialog cannot be cancelled and has only an OK button, so confirming it is
                // the only way back to the idle controls.
                Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                        .title(R.string.record_file_name_title)
                        .content(R.string.record_file_name_content)
                        .input(mVoiceRecorder.getDefaultFileName(),
                                null,
                                true,
                                (dialog, input) -> validateRecordingFileName(dialog, input, temporaryFile))
                        .alwaysCallInputCallback()
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .positiveText(R.string.dialog_ok)
                        .onPositive((dialog, which) -> {
                            // Blank input keeps the recorder's temporary file name. Any other text
                            // becomes the new base name with .3gp added.
                            String inputText = dialog.getInputEditText().getText().toString().trim();
                            File finalFile;
                            if (!inputText.isEmpty()) {
                                final File renamedFile = new File(temporaryFile.getParent(), inputText + ".3gp");
                                boolean renameSucceeded = false;
                                try {
                                    // The rename stays in the temporary file's own folder. On
                                    // failure, or on an exception, the temporary file is kept and
                                    // a toast reports it.
                                    renameSucceeded = temporaryFile.renameTo(renamedFile);
                                    finalFile = renameSucceeded ? renamedFile : temporaryFile;
                                } catch (Exception exception) {
                                    finalFile = temporaryFile;
                                }
                                if (!renameSucceeded) {
                                    Toast.makeText(DynamicViewActivity.this, R.string.record_file_name_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                finalFile = temporaryFile;
                            }
                            // A final copy is needed so the open callback can use the file chosen
                            // on the branch above.
                            final File savedFile = finalFile;
                            Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                                    .content(R.string.record_saved, finalFile.getAbsolutePath())
                                    .positiveText(R.string.dialog_ok)
                                    .neutralText(R.string.record_open)
                                    .canceledOnTouchOutside(false)
                                    .cancelable(false)
                                    .onNeutral((innerDialog, innerWhich) -> tryOpenRecordingAudioFile(savedFile))
                                    .show();
                            // Returns the controls to idle only after the name is confirmed.
                            toggleRecordControls(false);
                        })
                        .show();

            } else {
                showRecordingError();
            }
        }
    }

    /**
     * Runs on every keystroke because alwaysCallInputCallback is set. The OK button is enabled
     * only for blank or valid unused names.
     */
    private void validateRecordingFileName(MaterialDialog dialog, CharSequence input, File temporaryFile) {
        MDButton button = dialog.getActionButton(DialogAction.POSITIVE);
        final String currentInput = input.toString().trim();
        // A blank name is allowed and means the temporary name is kept.
        if (currentInput.isEmpty()) {
            button.setEnabled(true);
        } else {
            final File file = new File(temporaryFile.getParent(), currentInput + ".3gp");
            // Existence is checked before the characters. Example: "take 1" passes when take 1.3gp
            // is absent, while "a/b" fails the character check.
            if (file.exists()) {
                dialog.getInputEditText().setError(getString(R.string.record_file_name_error_exists));
                button.setEnabled(false);
            } else if (!currentInput.matches("[-_. A-Za-z0-9]+")) {
                dialog.getInputEditText().setError(getString(R.string.record_file_name_error_invalid));
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
        }
    }

    private void showChangeNoteSizeDialog() {
        // The dialog previews one button at the chosen size, styled in the current group's color.
        @SuppressLint("InflateParams") View customView = getLayoutInflater().inflate(R.layout.dialog_change_note_size, null);
        ColorStateList tintColor = ColorStateList.valueOf(Color.parseColor(mCurrentSoundType.getColor()));
        SeekBar seekBar = customView.findViewById(R.id.dlg_note_size_seek_bar);
        seekBar.setProgressBackgroundTintList(tintColor);
        seekBar.setThumbTintList(tintColor);
        seekBar.setProgressTintList(tintColor);
        final Button noteView = customView.findViewById(R.id.dlg_note_size_note);
        NoteStateDrawableFactory.applyStyle(noteView, Color.parseColor(mCurrentSoundType.getColor()));

        final ViewGroup gridLayout = (ViewGroup) mNoteGa.getParent();
        // Sizes come from measured dimensions, so this only works after the first layout pass.
        final int maxProgress = Math.min(gridLayout.getMeasuredHeight(), gridLayout.getMeasuredWidth());
        final int minButtonSize = Math.max(mNoteGa.getMeasuredHeight(), mNoteGa.getMeasuredWidth());
        // This equals maxProgress minus 15dp. Example: a 900 by 1200 px grid with 15dp = 45 px
        // gives 855 px.
        final int calculatedMaxSize = minButtonSize + (maxProgress - minButtonSize) - Util.dpToPx(this, 15);
        final int minSize = Util.dpToPx(this, 50);
        final AtomicInteger finalSize = new AtomicInteger(mNoteButtonSize);
        setRectViewSize(noteView, mNoteButtonSize);
        // The seek bar range starts at the 50dp minimum. Example: with 50dp = 150 px and a maximum
        // of 855, the range is 0 to 705, and a current size of 180 px sits at progress 30.
        seekBar.setMax(calculatedMaxSize - minSize);
        seekBar.setProgress(mNoteButtonSize - minSize);
        seekBar.setOnSeekBarChangeListener(new AbstractOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress back to a pixel size and resizes only the preview. The real
                // buttons change on OK.
                final int finalProgress = minSize + progress;
                setRectViewSize(noteView, finalProgress);
                finalSize.set(finalProgress);
            }
        });
        Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                .title(R.string.menu_change_btn_size_title)
                .customView(customView, false)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .onPositive((dialog, which) -> {
                    // Animates the buttons to the new size and stores it, so the next launch
                    // starts at this size.
                    setNoteButtonSize(finalSize.get(), true);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Constants.PREFERENCE_NOTE_BUTTON_SIZE, finalSize.get()).apply();
                })
                .show();
    }

    private void showRecordingError() {
        Toast.makeText(DynamicViewActivity.this, R.string.record_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * The sound group is set before the variation because setCurrentVariation may replay the
     * active note, and the lookup uses the current group. The volume write also updates the system
     * stream and shows a toast.
     */
    private void updateState(@NonNull final State state) {
        setCurrentChorus(state.getChorus());
        // Throws AssertionError when the id is not one of the loaded groups.
        setCurrentSoundType(state.getSoundTypeId());
        setCurrentVariation(state.getVariation());
        setVolume(state.getVolume(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ProjectFileManager.IMPORT_FILE_REQUEST_CODE:
                ProjectFileManager.onActivityImportResult(this, requestCode, resultCode, data, state -> {
                    Timber.d("onActivityResult: %s", state);
                    // A null state means the import could not be read, so only a toast appears.
                    if (state != null) {
                        updateState(state);
                    } else {
                        Toast.makeText(this, R.string.import_invalid, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case REQUEST_RECORDINGS_DIR_FILE_CODE:
                // A cancelled picker returns no data, and nothing is opened.
                if (data == null) return;
                String filePath = data.getStringExtra("result_file_path");
                if (filePath != null) {
                    tryOpenRecordingAudioFile(new File(filePath));
                }
                break;
        }
    }

    /**
     * The default file name is the current time in the export date pattern. A blank name at
     * confirm time is replaced by a fresh timestamp.
     */
    public void showExportDialog() {
        final MaterialDialog exportDialog = Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                .title(R.string.export_title)
                .content(R.string.export_content)
                .positiveText(R.string.dialog_ok)
                .neutralText(R.string.dialog_cancel)
                .input(LocalDateTime.now().toString(Constants.DEFAULT_EXPORT_FILE_DATE_PATTERN), null, true, (dialog, input) -> {
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    final MaterialDialog progressDialog = Util.getProgressDialog(this, R.string.export_progress);
                    progressDialog.show();
                    // The input dialog is dismissed before this read. The text is still read from
                    // its EditText, and the progress dialog is handed to the export.
                    final CharSequence inputText = dialog.getInputEditText().getText();
                    ProjectFileManager.requestProjectExport(this, inputText.length() == 0 ? LocalDateTime.now().toString(
                            Constants.DEFAULT_EXPORT_FILE_DATE_PATTERN) : inputText.toString(), this.buildState(), progressDialog);
                }).build();

        // OK stays enabled for blank input or for text without asterisks, ampersands, percent
        // signs or whitespace. Example: "my set" disables it, and "my_set" enables it.
        exportDialog.getInputEditText().addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                exportDialog.getActionButton(DialogAction.POSITIVE)
                        .setEnabled(s.length() == 0 || Pattern.matches("^[^*&%\\s]+$", s));
            }
        });
        exportDialog.show();
    }

    /**
     * Takes a snapshot of chorus, sound group id, variation and volume. It needs mCurrentSoundType
     * to be set.
     */
    @NonNull
    private State buildState() {
        return new State(this.mCurrentChorus, this.mCurrentSoundType.getId(), this.mCurrentVariation, this.mCurrentVolume);
    }

    private void showChorusChangeDialog() {
        // The natural voices entry is listed but disabled, so it cannot be picked here.
        final List<Chorus> choruses = Chorus.getListedChoruses();
        MaterialDialog.Builder dialogBuilder = Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                .title(R.string.choose_chorus_title)
                .items(Chorus.getChorusTitles(this))
                .itemsDisabledIndices(choruses.indexOf(Chorus.NATURAL_VOICES))
                .itemsCallbackSingleChoice(choruses.indexOf(this.mCurrentChorus), (dialog, itemView, which, text) -> true)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .onPositive((dialog, which) -> {
                    // The selected index is a position in the listed choruses that the titles show.
                    Chorus chorus = choruses.get(dialog.getSelectedIndex());
                    // The active note stops at once so the next tap plays from the new chorus.
                    stopActiveMediaPlayer();
                    setCurrentChorus(chorus);
                    Toast.makeText(DynamicViewActivity.this, R.string.choose_chorus_success, Toast.LENGTH_SHORT).show();
                });


        dialogBuilder.show();
    }

    /**
     * Preselects the entry for the current group and falls back to index 0 when it cannot be
     * found.
     */
    private void showTypeSelectionDialog() {
        final int originalIndex = mCurrentSoundType != null ? mSoundTypeList.stream()
                .filter(c -> c.getId().equals(mCurrentSoundType.getId()))
                .map(mSoundTypeList::indexOf)
                .findFirst()
                .orElse(0) : 0;
        MaterialDialog.Builder dialogBuilder = Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                .title(R.string.choose_type_title)
                .items(mSoundTypeList.stream().map(SoundGroup::getTitleEl).collect(java.util.stream.Collectors.toList()))
                .itemsCallbackSingleChoice(originalIndex, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .onPositive((dialog, which) -> {
                    // Changing the group stops playback and resets the variation to 0, so the
                    // variation always starts at 0 for a newly picked group.
                    SoundGroup group = mSoundTypeList.get(dialog.getSelectedIndex());
                    stopActiveMediaPlayer();
                    setCurrentSoundType(group.getId());
                    setCurrentVariation(0);
                    Toast.makeText(DynamicViewActivity.this, getString(R.string.choose_type_success, mCurrentSoundType.getTitleEl()), Toast.LENGTH_SHORT).show();
                });

        dialogBuilder.show();
    }

    /**
     * Only stores the chorus. Playing notes keep their old sound until the next tap.
     */
    private void setCurrentChorus(Chorus chorus) {
        if (chorus.equals(this.mCurrentChorus)) return;
        this.mCurrentChorus = chorus;
    }

    private void setCurrentSoundType(String id) {
        // The sharp button's visibility is refreshed before the early return, so it also holds
        // when the group does not change.
        mNoteGaSharp.setVisibility(id.equals("8ee83d67-8be5-45c3-8696-0f7c936486ed") ? View.VISIBLE : View.INVISIBLE);
        if (mCurrentSoundType != null && mCurrentSoundType.getId().equals(id)) {
            return;
        }
        // An unknown id, for example from an imported state, throws AssertionError instead of
        // keeping the old group.
        mCurrentSoundType = mSoundTypeList.stream()
                .filter(c -> c.getId().equals(id))
                .findFirst()
                .orElseThrow(AssertionError::new);
        notifyButtonTheme();
    }

    /**
     * Each note view is restyled with the group's color string, which must be parseable by
     * Color.parseColor.
     */
    private void notifyButtonTheme() {
        for (View view : this.mNoteButtonGroup) {
            NoteStateDrawableFactory.applyStyle(view, Color.parseColor(mCurrentSoundType.getColor()));
        }
    }

    /**
     * Shows the tone as the integer held in mCurrentVariation.
     */
    private void notifyVariationLabel() {
        mCurrentVariationLabel.setText(getString(R.string.current_variation, mCurrentVariation));
    }

    /**
     * Example: a volume of 0.5 passes 50.0 to the message. The toast is placed 30 px below the
     * toolbar's measured height.
     */
    private void showVolumeToast() {
        Toast toast = Toast.makeText(DynamicViewActivity.this, getString(R.string.volume_message, mCurrentVolume * 100), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mToolbar.getMeasuredHeight() + 30);
        toast.show();
    }

    /**
     * Updates the field, the active player and both volume buttons. The system stream is written
     * only when apply is true.
     */
    private void setVolume(float volume, boolean apply) {
        mCurrentVolume = volume;
        if (mActiveMediaPlayer != null) {
            mActiveMediaPlayer.setVolume(mCurrentVolume);
        }
        // Each button is dimmed to 0.3 and disabled once its 0.1 step would leave the bounds that
        // modifyVolume checks, that is at 1.0 for up and at 0.1 for down.
        mMixerVolumeUp.setAlpha(mCurrentVolume + 0.1f > 1.05f ? 0.3f : 1.0f);
        mMixerVolumeUp.setEnabled(mCurrentVolume + 0.1f <= 1.05f);
        mMixerVolumeDown.setAlpha(mCurrentVolume - 0.1f < 0.05f ? 0.3f : 1.0f);
        mMixerVolumeDown.setEnabled(mCurrentVolume - 0.1f >= 0.05f);
        // The system level is truncated. Example: 0.5 with a maximum of 15 writes 7. The flag
        // makes the observer skip the echo of this write.
        if (apply) {
            mVolumeChangedInApp = true;
            mAudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, (int) (volume * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
            showVolumeToast();
        }
        Timber.d("Volume set to: %s", mCurrentVolume);
    }

    @Override
    @OnClick({R.id.note_bou, R.id.note_ga_flat_double, R.id.note_di, R.id.note_ga, R.id.note_ke, R.id.note_ni, R.id.note_pa, R.id.note_zo, R.id.note_zo_flat, R.id.mixer_minus_2, R.id.mixer_minus_6, R.id.mixer_plus_2, R.id.mixer_plus_6, R.id.mixer_vol_up, R.id.mixer_vol_down, R.id.note_di_down, R.id.note_ke_down, R.id.prestored_next, R.id.prestored_previous, R.id.recorder_pause_play, R.id.recorder_stop})
    public void onClick(View view) {
        // Recorder, variation, volume and navigation ids each have their own case. Any other bound
        // id is a note button and plays its note.
        switch (view.getId()) {
            case R.id.recorder_stop:
                onRecordStop();
                break;
            case R.id.recorder_pause_play:
                onRecordPauseOrPlay();
                break;
            case R.id.mixer_plus_2:
                // The step is rejected, not clamped, when it would pass the limit. Example: at
                // tone 4, +6 gives 10 and is ignored if 10 is above the maximum.
                modifyVariation(i -> i + 2, i -> i <= Note.MAXIMUM_VARIATION_LEVEL);
                break;
            case R.id.mixer_plus_6:
                modifyVariation(i -> i + 6, i -> i <= Note.MAXIMUM_VARIATION_LEVEL);
                break;

            case R.id.mixer_minus_2:
                modifyVariation(i -> i - 2, i -> i >= Note.MINIMUM_VARIATION_LEVEL);
                break;
            case R.id.mixer_minus_6:
                modifyVariation(i -> i - 6, i -> i >= Note.MINIMUM_VARIATION_LEVEL);
                break;

            case R.id.mixer_vol_up:
                // See the limits applied in setVolume. Example: at 1.0, up gives 1.1, which fails
                // 1.1 <= 1.05, so the volume stays.
                modifyVolume(i -> i + 0.1f, i -> i <= 1.05f);
                break;
            case R.id.mixer_vol_down:
                modifyVolume(i -> i - 0.1f, i -> i >= 0.05f);
                break;

            case R.id.prestored_next:
                navigateToNextPreStored();
                break;
            case R.id.prestored_previous:
                navigateToPreviousPreStored();
                break;

            default:
                playVariationNote(view, false);
        }
    }

    /**
     * Reloads the category list on every tap and finds the current option by equality. The current
     * state is saved before moving, then onPostCreate loads the next option.
     */
    private void navigateToNextPreStored() {
        if (mPreStoredOption != null) {
            List<PreStoredOption> options = DatabaseHandler.getInstance(this)
                    .prestoredOptionDao()
                    .getAllByCategory(mPreStoredOption.getCategoryId());
            int index = options.indexOf(mPreStoredOption);
            if (index >= 0) {
                // At the last option nothing changes and a log line is written.
                if (index + 1 <= options.size() - 1) {
                    saveStateIfNeeded();
                    mPreStoredOption = options.get(index + 1);
                    onPostCreate();
                } else {
                    Timber.e("Category list is at its last index.");
                }
            } else {
                Timber.e("Could not find next option with index: %s", index);
            }
        }
    }

    /**
     * Same flow as navigateToNextPreStored, stepping back one position. At the first option it
     * only logs.
     */
    private void navigateToPreviousPreStored() {
        if (mPreStoredOption != null) {
            List<PreStoredOption> options = DatabaseHandler.getInstance(this)
                    .prestoredOptionDao()
                    .getAllByCategory(mPreStoredOption.getCategoryId());
            int index = options.indexOf(mPreStoredOption);
            if (index >= 0) {
                if (index - 1 >= 0) {
                    saveStateIfNeeded();
                    mPreStoredOption = options.get(index - 1);
                    onPostCreate();
                } else {
                    Timber.e("Category list is at its last index.");
                }
            } else {
                Timber.e("Could not find next option with index: %s", index);
            }
        }
    }

    private int findVariation(NoteEnum noteEnum) {
        // Exactly one sound set of the current group must have a tone equal to mCurrentVariation.
        // If none matches, this throws AssertionError. The note map value is passed on as the
        // variation index.
        return mCurrentSoundType.getModifiableSoundSets()
                .stream()
                .filter(m -> m.getTone() == mCurrentVariation)
                .map(m -> m.extractedNoteMap().get(noteEnum))
                .findFirst()
                .orElseThrow(AssertionError::new);
    }

    /**
     * Returns true for each bound view, which consumes the long press so the view's click does not
     * also fire. Only the variation label has an action.
     */
    @Override
    @OnLongClick({R.id.current_variation, R.id.note_bou, R.id.note_di, R.id.note_ga, R.id.note_ke, R.id.note_ni, R.id.note_pa, R.id.note_zo, R.id.note_zo_flat, R.id.note_ke_down, R.id.note_di_down, R.id.note_ga_flat_double})
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.current_variation) {
            // Resets the variation to 0. The early return in modifyVariation skips the call when
            // it is already 0.
            modifyVariation(i -> 0, i -> true);
        }
        return true;
    }

    /**
     * Computes the candidate from mCurrentVariation and applies it only if the predicate accepts
     * it.
     */
    private void modifyVariation(Function<Integer, Integer> diff, Predicate<Integer> predicate) {
        int tryVariation = diff.apply(mCurrentVariation);
        // No change means no replay of the active note.
        if (mCurrentVariation == tryVariation) return;
        if (predicate.test(tryVariation)) {
            setCurrentVariation(tryVariation);
        }
    }

    /**
     * A playing note is replayed with force=true, so the same button stays active and plays the
     * new variation instead of being toggled off.
     */
    private void setCurrentVariation(int variation) {
        this.mCurrentVariation = variation;
        notifyVariationLabel();
        Timber.d("Variation set to: %s", mCurrentVariation);
        if (mActiveNoteButton != null) {
            playVariationNote(mActiveNoteButton, true);
        }
    }

    /**
     * Unlike modifyVariation, an accepted value is always applied, even when it equals the current
     * one.
     */
    private void modifyVolume(Function<Float, Float> diff, Predicate<Float> predicate) {
        float tryVolume = diff.apply(mCurrentVolume);
        if (predicate.test(tryVolume)) {
            setVolume(tryVolume, true);
        }
    }

    /**
     * With force false, tapping the active button again fades it out and stops. Tapping another
     * button starts its note, and the old one fades only once the new player is ready.
     */
    private void playVariationNote(final View view, boolean force) {
        if (mActiveNoteButton != null) {
            int lastPlayedResId = mActiveNoteButton.getId();
            // With force true the button stays selected, and startMediaPlayer sets it active again
            // right away.
            if (!force) {
                mActiveNoteButton.setSelected(false);
            }
            mActiveNoteButton = null;
            if (view.getId() == lastPlayedResId && !force) {
                if (mActiveMediaPlayer != null) {
                    // The fade uses 100 as its interpolation argument, and the player is destroyed
                    // when the fade completes.
                    mActiveMediaPlayer.stopWithVolumeInterpolation(100, mActiveMediaPlayer::destroy);
                }
                return;
            }
        }

        // Looks up the tapped view's note, then the variation index of that note in the current
        // group's sound set for the current tone.
        final int variation = findVariation(mButtonNoteMapping.get(view.getId()));
        Timber.e("playVariationNote: defined: " + variation + ", resourced: " + variation);
        // The archive processor resolves the variation for the current chorus and that index.
        playVariationNote(((BetaSoundLibraryArchiveProcessor) SoundLibraryManager.getArchiveProcessor()).getVariation(mCurrentChorus, variation), view);
    }

    /**
     * Preparation may finish later. Playback starts only in the prepared callback.
     */
    private void playVariationNote(@NonNull final Note.Variation variation, final View view) {

        ExoPlayerLoopableMediaPlayer player = variation.buildMediaPlayer(this, ExoPlayerLoopableMediaPlayer.class);
        player.setOnPreparedListener(mp -> startMediaPlayer(view, variation, mp));
        player.prepare();
    }

    /**
     * The new player starts before the old one is stopped, so two notes briefly overlap while the
     * old one fades.
     */
    private void startMediaPlayer(final View clickedView, Note.Variation variation, LoopableMediaPlayer<?> mediaPlayer) {
        LoopableMediaPlayer<?> lastMediaPlayer = mActiveMediaPlayer;
        mActiveMediaPlayer = mediaPlayer;
        // A new player takes the current volume before it starts.
        mActiveMediaPlayer.setVolume(mCurrentVolume);
        mActiveMediaPlayer.start();
        // A 50 ms vibration runs only when the note vibration preference is on.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.PREFERENCE_KEY_NOTE_VIBRATION, false)) {
            Util.vibrate(this, 50);
        }
        if (clickedView != null) {
            Timber.d("playVariationNote: %s", variation);
            mActiveNoteButton = clickedView;
            mActiveNoteButton.setSelected(true);
        }
        if (lastMediaPlayer != null) {
            lastMediaPlayer.stopWithVolumeInterpolation(100, lastMediaPlayer::destroy);
        }
    }

    /**
     * Stops and destroys the player at once, with no fade, and clears the selected button, leaving
     * no active note.
     */
    private void stopActiveMediaPlayer() {
        if (mActiveMediaPlayer != null) {
            mActiveMediaPlayer.stop();
            mActiveMediaPlayer.destroy();
            mActiveMediaPlayer = null;
        }
        if (mActiveNoteButton != null) {
            mActiveNoteButton.setSelected(false);
            mActiveNoteButton = null;
        }
    }

    /**
     * Without an option this only hides the navigation arrows. With one, it applies the stored
     * state, or State.DEFAULT when the state is missing or cannot be parsed.
     */
    private void loadPreStoredOptionState() {
        if (mPreStoredOption != null) {
            Timber.d("loadPreStoredOptionState: %s", mPreStoredOption);
            if (mPreStoredOption.getState() != null) {
                State state = State.fromJsonObject(mPreStoredOption.getState()).orElse(null);
                if (state != null) {
                    updateState(state);
                } else {
                    updateState(State.DEFAULT);
                }
            } else {
                updateState(State.DEFAULT);
            }
            // The option's title is used as a resource id, as in saveStateIfNeeded.
            mToolbar.setTitle(mPreStoredOption.getTitle());
            mToolbar.getMenu().findItem(R.id.menu_export).setTitle(R.string.menu_export_file_prestored);
        } else {
            this.mPreStoredNext.setVisibility(View.GONE);
            this.mPreStoredPrevious.setVisibility(View.GONE);
        }
    }

    private void saveStateIfNeeded() {
        // The option saved is the one on screen. The result carries the caller's category and
        // option positions, -1 when absent, and is set only when the update changed a row.
        PreStoredOption option = mPreStoredOption;
        if (option != null) {
            // The option's stored state is overwritten with the current snapshot before the
            // database update.
            option.setState(buildState().toJson());
            int count = DatabaseHandler.getInstance(this)
                    .prestoredOptionDao()
                    .update(option);
            if (count > 0) {
                // The toast and the result are set only when at least one row was updated.
                Toast.makeText(this, getString(R.string.prestored_saved, getString(option.getTitle())), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra(PrestoredViewActivity.EXTRA_CATEGORY_POSITION, getIntent().getIntExtra(PrestoredViewActivity.EXTRA_CATEGORY_POSITION, -1));
                intent.putExtra(PrestoredViewActivity.EXTRA_OPTION_POSITION, getIntent().getIntExtra(PrestoredViewActivity.EXTRA_OPTION_POSITION, -1));
                setResult(RESULT_OK, intent);
            }
        }
    }

    @Override
    public void finish() {
        // Playback is stopped on every path that finishes the screen but a refused library offer,
        // where nothing has played. The pre-stored state is saved only once the server data has
        // loaded, so not on the data-load failure path.
        stopActiveMediaPlayer();
        if (mCurrentSoundType != null) saveStateIfNeeded();
        super.finish();
    }

    /**
     * While a recording is running or paused, leaving goes through a confirmation dialog.
     * Otherwise playback stops, state is saved and the normal back action runs.
     */
    @Override
    public void onBackPressed() {
        if (mVoiceRecorder != null && (mVoiceRecorder.getState() == VoiceRecorder.State.PAUSED || mVoiceRecorder.getState() == VoiceRecorder.State.STARTED)) {
            final AtomicBoolean temporaryPaused = new AtomicBoolean(false);
            // A running recording is paused through the pause control's click path, and the flag
            // records that it should resume on cancel.
            if (mVoiceRecorder.getState() == VoiceRecorder.State.STARTED) {
                onClick(mRecordResumePause);
                temporaryPaused.set(true);
            }
            Util.getDialogBuilder(this, Color.parseColor(mCurrentSoundType.getColor()))
                    .title(R.string.record_pending_dialog_title)
                    .content(R.string.record_pending_dialog_content)
                    .positiveText(R.string.dialog_yes)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> {
                        // Stops the recording as the stop button would, then handles back again.
                        // The recorder is then neither STARTED nor PAUSED, so the else branch
                        // runs.
                        onClick(mRecordStop);
                        onBackPressed();
                    })
                    .onNegative((dialog, which) -> {
                        // Cancel resumes only a recording that this dialog paused. One that was
                        // already paused stays paused.
                        if (temporaryPaused.get()) {
                            onClick(mRecordResumePause);
                        }
                    })
                    .show();
        } else {
            stopActiveMediaPlayer();
            // Writes the pre-stored state and sets the result before the back action closes the
            // screen.
            saveStateIfNeeded();
            super.onBackPressed();
        }
    }
}
