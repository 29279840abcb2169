/*
 * Drives the dynamic view's toolbar menu on a screen opened through DroneTest.openDrone: the
 * chorus dialog, the sound type dialog, and the note size dialog, whose choice is saved in the
 * preferences and applied to the note buttons.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import gr.prilerio.mega.isokratis.activity.DynamicViewActivity;
import gr.prilerio.mega.isokratis.util.Util;
import gr.prilerio.mega.isokratis.view.ClassicToolbarLayout;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DynamicViewMenuTest extends AppHarness {

    @Test
    public void menuChoosesChorusSoundTypeAndButtonSize() {
        DynamicViewActivity drone = DroneTest.openDrone(this);
        // The toolbar is reached through the screen's ClassicToolbarLayout root, which finds it by
        // the id toolbar.
        Menu menu = ((ClassicToolbarLayout) drone.findViewById(R.id.root_layout)).getToolbar().getMenu();

        menu.performIdentifierAction(R.id.menu_chorus, 0);
        MaterialDialog chorus = dialog();
        // The pause gives the dialog's RecyclerView time to lay out its rows, since the next lines
        // read them with getChildAt.
        run(100);
        assertEquals(Arrays.asList("Chorus A", "Natural voices"), chorus.getItems());
        // The second chorus entry is expected to be shown but disabled, so only the first can be
        // chosen.
        assertFalse(chorus.getRecyclerView().getChildAt(1).isEnabled());
        chorus.getRecyclerView().getChildAt(0).performClick();
        chorus.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Chorus changed", ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(R.id.menu_type_selection, 0);
        MaterialDialog type = dialog();
        // A single sound type is offered, and confirming it without a choice is expected to keep
        // that one.
        assertEquals(Collections.singletonList("Ισοκράτημα Φυσικής Κλίμακας"), type.getItems());
        type.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Sound type: Ισοκράτημα Φυσικής Κλίμακας", ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(R.id.menu_change_btn_size, 0);
        MaterialDialog size = dialog();
        ((SeekBar) size.getCustomView().findViewById(R.id.dlg_note_size_seek_bar)).setProgress(20);
        size.getActionButton(DialogAction.POSITIVE).performClick();
        run(1000);
        // Progress 20 gives the base of 50 dp in pixels plus 20, the value expected both in the
        // preference and in the width of the note_ni button after the one-second run.
        int px = Util.dpToPx(app, 50) + 20;
        assertEquals(px, PreferenceManager.getDefaultSharedPreferences(app).getInt("preference_note_button_size", 0));
        assertEquals(px, drone.findViewById(R.id.note_ni).getLayoutParams().width);
    }
}
