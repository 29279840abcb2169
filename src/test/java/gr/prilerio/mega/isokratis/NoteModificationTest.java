/*
 * Checks the super admin note editor against the harness backend: a base tone chosen with the seek
 * bar, a note value edited and saved, and the field validation that blocks saving. The group's
 * backend JSON is deep-copied before each test and put back after it, so a saved edit cannot leak
 * into the next test. Every test reaches the editor through open(), which starts a super admin
 * session, creates the sound library folder and waits for the rows.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gr.prilerio.mega.isokratis.activity.NoteModificationActivity;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.sfx.SoundLibraryManager;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NoteModificationTest extends AppHarness {

    /**
     * Key of the edited group in BACKEND.soundGroups; its sets for base tone 6 hold PA=18, which
     * the save test changes.
     */
    private static final String GROUP = "8ee83d67-8be5-45c3-8696-0f7c936486ed";

    private JsonObject original;

    @Before
    public void keepGroup() {
        // A deep copy keeps the baseline apart from any change the save makes to the backend, and
        // gives the end-of-test comparisons a fixed value.
        original = BACKEND.soundGroups.get(GROUP).deepCopy();
    }

    @After
    public void restoreGroup() {
        BACKEND.soundGroups.put(GROUP, original);
    }

    @Test
    public void editedToneOfTheChosenBaseToneIsSaved() {
        NoteModificationActivity screen = open();
        // The spinner starts on the group's Greek title from the backend.
        assertEquals(original.get("titleEl").getAsString(), ((Spinner) screen.findViewById(R.id.sound_type_spinner)).getSelectedItem().toString());
        SeekBar seekBar = screen.findViewById(R.id.tone_seekBar);
        // Progress is set between the listener's start and stop calls, matching a user's drag;
        // here progress 5 shows base tone 6.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(5);
        drag.onStopTrackingTouch(seekBar);
        assertEquals("6", ((TextView) screen.findViewById(R.id.tone_base_value)).getText().toString());
        EditText pa = firstTone(screen);
        assertEquals("18", pa.getText().toString());

        // Changing PA from 18 to 20 is the only edit. performIdentifierAction returns true when
        // the save item is handled.
        pa.setText("20");
        assertTrue(menu(screen).performIdentifierAction(R.id.menu_save, 0));
        // The save is asynchronous, so the test pumps until the success toast appears.
        runUntil(() -> "Επιτυχής αποθήκευση!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Επιτυχής αποθήκευση!", ShadowToast.getTextOfLatestToast());
        JsonArray sets = BACKEND.soundGroups.get(GROUP).getAsJsonArray("modifiableSoundSets");
        // Each saved set is checked against its baseline: only sets with tone 6 have PA=18 turned
        // into PA=20, and all others must be unchanged.
        for (int i = 0; i < sets.size(); i++) {
            JsonObject set = original.getAsJsonArray("modifiableSoundSets").get(i).getAsJsonObject();
            String expected = set.get("noteMap").getAsString();
            if (set.get("tone").getAsInt() == 6) expected = expected.replace("PA=18", "PA=20");
            assertEquals(notes(expected), notes(sets.get(i).getAsJsonObject().get("noteMap").getAsString()));
        }
    }

    @Test
    public void oddOutOfRangeOrUnfinishedTonesShowAnErrorAndAreNotSaved() {
        NoteModificationActivity screen = open();
        EditText pa = firstTone(screen);
        TextInputLayout field = (TextInputLayout) pa.getParent().getParent();
        // Each value is refused: 13 is odd, 76 and -76 are out of range, and the empty string and
        // a lone minus are unfinished. The message text is the first argument, so a failure names
        // the value.
        for (String tone : new String[] {"13", "76", "-76", "", "-"}) {
            pa.setText(tone);
            assertEquals(tone, "Invalid value", field.getError());
            // While the field shows an error, the save action is not handled.
            assertFalse(tone, menu(screen).performIdentifierAction(R.id.menu_save, 0));
        }
        // -74 clears the error, so the accepted range reaches at least that far.
        pa.setText("-74");
        assertNull(field.getError());
        assertTrue(menu(screen).findItem(R.id.menu_save).isEnabled());
        // Because no save went through, the backend group still equals the baseline.
        assertEquals(original, BACKEND.soundGroups.get(GROUP));
    }

    /** Home of a super admin, then the note editor once the sound groups are listed. */
    private NoteModificationActivity open() {
        User user = signedInWithTrial();
        user.setSuperAdmin(true);
        UserStore.startSession(app, user, true);
        // The folder is created before launch; HomeTest skips this step and meets the library
        // offer dialog instead.
        new File(app.getFilesDir(), SoundLibraryManager.SOUND_LIBRARY_DIR).mkdirs();
        launch().findViewById(R.id.sound_type_modification).performClick();
        NoteModificationActivity screen = next(NoteModificationActivity.class);
        RecyclerView rows = screen.findViewById(R.id.items_list);
        // Rows load from the backend asynchronously; waiting for at least one bound child lets
        // firstTone find position 0.
        runUntil(() -> rows.getChildCount() > 0);
        return screen;
    }

    private static EditText firstTone(NoteModificationActivity screen) {
        // The pause lets layout finish; findViewHolderForAdapterPosition returns null for a
        // position that is not yet bound.
        run(100);
        RecyclerView rows = screen.findViewById(R.id.items_list);
        return rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.note_sound_map);
    }

    private static Set<String> notes(String noteMap) {
        // As a sorted set, two noteMaps with the same comma-separated entries in a different order
        // compare equal.
        return new TreeSet<>(Arrays.asList(noteMap.split(",")));
    }

    private static Menu menu(NoteModificationActivity screen) {
        // The save item is reached through the toolbar's own menu.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }
}
