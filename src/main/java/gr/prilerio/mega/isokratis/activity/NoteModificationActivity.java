/*
 * Lets a super admin edit the per-note tone values stored in a sound group's sound sets and send
 * the group back through NoteServiceV3. onCreate loads all sound groups into the spinner. Choosing
 * a group, or releasing the base tone seek bar, lists the notes of the set whose tone equals the
 * base, sorted by note position. onValidateValue writes each accepted edit into both the row's
 * NoteModel and the matching set inside the selected SoundGroup. areNotesValid enables saving only
 * while every listed tone is valid, and saving uploads that group.
 */
package gr.prilerio.mega.isokratis.activity;

import android.text.Editable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.adapter.RecyclerModel;
import gr.prilerio.mega.isokratis.adapter.RecyclerModelAdapter;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.notev3.ModifiableSoundSet;
import gr.prilerio.mega.isokratis.notev3.NoteEnum;
import gr.prilerio.mega.isokratis.notev3.NoteServiceV3;
import gr.prilerio.mega.isokratis.notev3.SoundGroup;
import gr.prilerio.mega.isokratis.util.AbstractTextWatcher;
import gr.prilerio.mega.isokratis.util.Util;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import timber.log.Timber;

public class NoteModificationActivity extends LocaleAwareActivity {

    /**
     * Valid tones are even numbers from -74 to 74 inclusive; both onValidateValue and
     * areNotesValid test against these bounds.
     */
    public static final int MAXIMUM_VARIATION_LEVEL = 74;
    public static final int MINIMUM_VARIATION_LEVEL = -74;

    @BindView(R.id.toolbar) Toolbar mToolbar;

    @BindView(R.id.sound_type_spinner) Spinner mSpinner;

    @BindView(R.id.items_list) RecyclerView mItemsList;

    @BindView(R.id.progress_bar) ProgressBar mProgressBar;

    @BindView(R.id.tone_base_value) TextView mToneBaseValue;
    @BindView(R.id.tone_seekBar) IndicatorSeekBar mBaseToneSeekBar;

    private ArrayAdapter<SoundGroup> soundTypeArrayAdapter;
    private RecyclerModelAdapter<NoteModel> mAdapter;

    private MenuItem mMenuSave;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_modification);
        ButterKnife.bind(this);

        // A user who is not a super admin causes an AssertionError here, so the screen never runs
        // for them.
        if (!UserStore.getUserOrThrow(this).isSuperAdmin()) {
            throw new AssertionError();
        }

        mToolbar.setNavigationOnClickListener((v) -> finish());
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_save) {
                // Validity is checked again before saving; the click returns true and is consumed
                // even when nothing is saved.
                if (this.areNotesValid())
                    saveNoteSoundMap();
                return true;
            } else {
                return false;
            }
        });
        // Kept so that areNotesValid can enable or disable saving.
        mMenuSave = mToolbar.getMenu().findItem(R.id.menu_save);

        soundTypeArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_white);
        soundTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mAdapter = new RecyclerModelAdapter<>(this);
        // Fills each row with the note title and its current tone. setText runs before the watcher
        // is added, so filling the field does not trigger validation.
        mAdapter.addOnBindViewHolderListener((parent, holder, viewType, model, position) -> {
            TextView noteName = holder.itemView.findViewById(R.id.note_name);
            TextInputLayout textInputLayout = holder.itemView.findViewById(R.id.note_sound_map_layout);
            TextInputEditText noteSoundMap = holder.itemView.findViewById(R.id.note_sound_map);

            noteName.setText(model.getNoteEnum().getTitleEl());
            noteSoundMap.setText(String.valueOf(model.getTone()));
            noteSoundMap.addTextChangedListener(new AbstractTextWatcher() {
                @Override public void afterTextChanged(final Editable s) {
                    onValidateValue(s, model, (error) -> setError(error));
                }

                // An error stores -999 in the row's model. That value is outside -74..74, so
                // areNotesValid reports false and disables saving until the field holds a valid
                // value again. Example: typing 3 fails the even check, the model tone becomes -999
                // and the save item turns off.
                private void setError(boolean error) {
                    if (error) {
                        model.setTone(-999);
                        textInputLayout.setError("Invalid value");
                    } else {
                        textInputLayout.setError(null);
                    }
                }
            });
        });

        mItemsList.setNestedScrollingEnabled(false);
        mItemsList.setAdapter(mAdapter);
        mItemsList.setItemAnimator(null);
        mItemsList.setLayoutManager(new LinearLayoutManager(this));

        mSpinner.setAdapter(soundTypeArrayAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                SoundGroup soundGroup = soundTypeArrayAdapter.getItem(position);
                // Switching groups resets the base tone to 0. The one-argument overload then reads
                // the seek bar, so it loads the set whose tone matches that reset progress.
                mBaseToneSeekBar.setProgress(0f);
                populateNotesForSoundGroup(soundGroup);
            }

            @Override public void onNothingSelected(final AdapterView<?> parent) {
                // With nothing selected, the note list is emptied.
                mAdapter.clear();
            }
        });

        mBaseToneSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onSeeking(SeekParams seekParams) {
                // Only the label follows the drag; the list is reloaded when the touch ends.
                mToneBaseValue.setText(String.valueOf(seekParams.progress));
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) { }

            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                float progress = seekBar.getProgressFloat();

                // Odd positions snap to an even tone. A value of 5 gives round(2.5)=3 and
                // therefore 6; a value of -3 gives round(-1.5)=-1 and therefore -2. The list then
                // loads the set for that tone.
                if (progress % 2 != 0) {
                    progress = Math.round(progress / 2) * 2;
                    seekBar.setProgress(progress);
                }
                populateNotesForSoundGroup(((SoundGroup) mSpinner.getSelectedItem()), (int) progress);
            }
        });

        MaterialDialog progressDialog = Util.getProgressDialog(this);
        progressDialog.show();

        // The progress bar shows on subscribe, and both it and the dialog are hidden when the call
        // succeeds or fails. A null data list or an error shows the load-failure toast and closes
        // the screen.
        addDisposable(IOUtils.getService(NoteServiceV3.class)
                .getAllSoundGroups()
                .doOnSubscribe(r -> mProgressBar.setVisibility(View.VISIBLE))
                .doOnTerminate(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                })
                .subscribe(
                        response -> {
                            List<SoundGroup> soundGroups = response.getData();

                            if (soundGroups != null) {
                                soundTypeArrayAdapter.addAll(soundGroups);
                            } else {
                                Toast.makeText(this, "Αποτυχία φόρτωσης δεδομένων!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        },
                        e -> {
                            Toast.makeText(this, "Αποτυχία φόρτωσης δεδομένων!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                )
        );
    }

    private void populateNotesForSoundGroup(SoundGroup group) {
        populateNotesForSoundGroup(group, mBaseToneSeekBar.getProgress());
    }

    private void populateNotesForSoundGroup(SoundGroup group, int progress) {
        Timber.e("populateNotesForSoundType: %s, tone: %d", group.getTitleEn(), progress);

        // The first set whose tone equals the base tone is used; if no set has that tone,
        // AssertionError is thrown.
        ModifiableSoundSet sound = group.getModifiableSoundSets().stream()
                .filter(s -> s.getTone() == progress)
                .findFirst()
                .orElseThrow(AssertionError::new);

        // Each note-to-tone entry becomes a row that carries its set id, which onValidateValue
        // later uses to find the set again. Rows are ordered by the note's position.
        List<NoteModel> noteModels = sound.extractedNoteMap()
                .entrySet()
                .stream()
                .map(e -> new NoteModel(sound.getId(), e.getKey(), e.getValue()))
                .sorted(Comparator.comparing(n -> n.getNoteEnum().getPosition()))
                .collect(Collectors.toList());
        mAdapter.clear();
        mAdapter.addAll(noteModels);

        // Refreshes the save item for the new rows; an empty list passes allMatch and leaves
        // saving enabled.
        this.areNotesValid();
    }

    /**
     * The callback receives true for an invalid value and false for an accepted one. Empty text is
     * invalid. A lone "-" returns with no change, so typing a negative number does not flag its
     * first character. Text that fails to parse is invalid and returns without refreshing the save
     * item. Only an even value within the bounds is stored.
     */
    final void onValidateValue(final CharSequence text, final NoteModel model, final Consumer<Boolean> callback) {
        if (TextUtils.isEmpty(text)) {
            callback.accept(true);

        } else {
            if (text.toString().equals("-"))
                return;

            try {
                int i = Integer.parseInt(text.toString());
                if (i % 2 != 0) {
                    callback.accept(true);
                } else if (i < MINIMUM_VARIATION_LEVEL || i > MAXIMUM_VARIATION_LEVEL) {
                    callback.accept(true);
                } else {
                    // The row is updated first, then the selected group's set with the same id
                    // through updateNoteToMap, so a later save sends the edit.
                    model.setTone(i);
                    final SoundGroup soundGroup = ((SoundGroup) mSpinner.getSelectedItem());

                    final ModifiableSoundSet sound = soundGroup.getModifiableSoundSets().stream()
                            .filter(s -> s.getId().equals(model.getSoundSetId()))
                            .findFirst()
                            .orElseThrow(AssertionError::new);
                    sound.updateNoteToMap(model.noteEnum, model.tone);
                    Timber.e("Updated sound set %s of sound group %s -- %s", sound.getId(), soundGroup.getId(), sound.getNoteMap());

                    // The updated set is put back at its own index, and the list is handed back to
                    // the group.
                    final List<ModifiableSoundSet> sounds = soundGroup.getModifiableSoundSets();
                    final int index = soundGroup.getModifiableSoundSets().indexOf(sound);
                    sounds.set(index, sound);
                    soundGroup.setModifiableSoundSets(sounds);

                    callback.accept(false);
                }
            } catch (Exception e) {
                callback.accept(true);
                return;
            }
        }
        this.areNotesValid();
    }

    /**
     * Checks the rows held by the adapter, not the SoundGroup, and mirrors the result on the save
     * item.
     */
    private boolean areNotesValid() {
        boolean allMatch = mAdapter.stream()
                .allMatch(n -> n.getTone() >= MINIMUM_VARIATION_LEVEL && n.getTone() <= MAXIMUM_VARIATION_LEVEL
                        && n.getTone() % 2 == 0);

        mMenuSave.setEnabled(allMatch);
        return allMatch;
    }

    private void saveNoteSoundMap() {
        // The selected group already carries every accepted edit from onValidateValue, and it is
        // sent whole.
        SoundGroup soundGroup = (SoundGroup) mSpinner.getSelectedItem();
        Timber.e(soundGroup.debugToString());

        MaterialDialog progressDialog = Util.getProgressDialog(this, R.string.dialog_loading);
        progressDialog.show();
        addDisposable(IOUtils.getService(NoteServiceV3.class)
                .updateSoundGroup(soundGroup)
                .doOnTerminate(progressDialog::dismiss)
                .subscribe(response -> {
                    // A response with null data counts as a failure and shows the same toast as a
                    // network error.
                    if (response.getData() != null)
                        Toast.makeText(this, "Επιτυχής αποθήκευση!", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "Αποτυχία αποθήκευσης δεδομένων!", Toast.LENGTH_SHORT).show();
                }, e -> {
                    Timber.e(e);
                    Toast.makeText(this, "Αποτυχία αποθήκευσης δεδομένων!", Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * One list row, holding a note and its tone within one sound set. The tone can change, but
     * equality and hash use only the set id and the note, so editing the tone leaves the row's
     * identity unchanged.
     */
    static final class NoteModel implements RecyclerModel {

        private final String soundSetId;
        private final NoteEnum noteEnum;
        private int tone;

        public NoteModel(final String soundSetId, final NoteEnum noteEnum, final int tone) {
            this.soundSetId = soundSetId;
            this.noteEnum = noteEnum;
            this.tone = tone;
        }

        public String getSoundSetId() {
            return soundSetId;
        }

        public NoteEnum getNoteEnum() {
            return noteEnum;
        }

        public void setTone(final int tone) {
            this.tone = tone;
        }

        public int getTone() {
            return tone;
        }

        @Override public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NoteModel that = (NoteModel) o;
            return Objects.equals(soundSetId, that.soundSetId) && noteEnum == that.noteEnum;
        }

        @Override public int hashCode() {
            return Objects.hash(soundSetId, noteEnum);
        }

        @Override public String toString() {
            return "NoteModel{" +
                    "soundSetId='" + soundSetId + '\'' +
                    ", noteEnum=" + noteEnum +
                    ", tone=" + tone +
                    '}';
        }

        @Override public int layoutRes(final int viewType) {
            return R.layout.rm_note;
        }
    }
}
