/*
 * Tests the prestored services: the options the app seeds into its database, the list screen that
 * expands their categories, and the dynamic view that each option opens with its saved state.
 * PreStoredCategory entries are static and outlive a test, so newProcess clears and collapses them
 * before each test, as a fresh process would, and fetches the DAO. home() waits until seeding has
 * finished and every option row exists, and services() then opens the list. Saved states are JSON
 * with a variation field, which the tests read back through the DAO after the view closes.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;

import gr.prilerio.mega.isokratis.activity.DynamicViewActivity;
import gr.prilerio.mega.isokratis.activity.PrestoredViewActivity;
import gr.prilerio.mega.isokratis.database.DatabaseConverters;
import gr.prilerio.mega.isokratis.database.DatabaseHandler;
import gr.prilerio.mega.isokratis.database.PrestoredOptionDao;
import gr.prilerio.mega.isokratis.model.Chorus;
import gr.prilerio.mega.isokratis.model.PreStoredCategory;
import gr.prilerio.mega.isokratis.model.PreStoredOption;
import gr.prilerio.mega.isokratis.model.State;
import gr.prilerio.mega.isokratis.sfx.SoundLibraryManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PrestoredTest extends AppHarness {

    /**
     * Option that the first test reaches through category 3, its first host and that host's first
     * option.
     */
    private static final String CHRISTMAS_ORTHROS_1 = "1b21d97a-de3d-4b4a-99a4-5085c1142f46";
    /**
     * Id of the category shown at list position 0, whose first two options the next/previous test
     * walks.
     */
    private static final String VESPERS = PreStoredCategory.CATEGORY_ESPERINOS.getId();

    private PrestoredOptionDao dao;

    /** A new process has its categories unfilled and collapsed. */
    @Before
    public void newProcess() {
        // The categories are shared static objects, so options and expansion left by an earlier
        // test are cleared here.
        for (PreStoredCategory category : PreStoredCategory.ALL) {
            category.setPreStoredOptions(null);
            category.setIsExpanded(false);
            category.setShouldAnimate(true);
        }
        dao = DatabaseHandler.getInstance(app).prestoredOptionDao();
    }

    @Test
    public void openedOptionShowsItsSavedStateAndSavesItBackOnLeaving() throws Exception {
        Activity home = home();
        PreStoredOption stored = dao.findById(CHRISTMAS_ORTHROS_1);
        // The saved variation 4 is stored before the list opens, so the option is marked as saved
        // and the view starts from it.
        stored.setState(new State(Chorus.ALPHA, State.DEFAULT.getSoundTypeId(), 4, 1f).toJson());
        dao.update(stored);
        home.findViewById(R.id.prestored_view).performClick();
        PrestoredViewActivity list = next(PrestoredViewActivity.class);
        // The first row of category 3 is a host; clicking it shows its own options.
        View host = row(expand(list, 3), 0);
        host.performClick();
        View option = row(host.findViewById(R.id.option_host_items), 0);
        // Cyan text marks an option that has a saved state.
        assertEquals(Color.CYAN, ((TextView) option).getCurrentTextColor());
        option.performClick();

        DynamicViewActivity view = opened();
        assertEquals("Variation: 4", label(view));
        // mixer_plus_2 adds 2, taking variation 4 to 6, and leaving the view stores 6.
        tap(view, R.id.mixer_plus_2);
        view.onBackPressed();
        assertEquals(app.getString(R.string.prestored_saved, app.getString(R.string.christmas_orthros_1)), ShadowToast.getTextOfLatestToast());
        assertEquals(6, dao.findById(CHRISTMAS_ORTHROS_1).getState().getInt("variation"));
        // The view's result is delivered to the list by hand; after that, category 3 must still be
        // expanded.
        shadowOf(list).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertEquals(View.VISIBLE, row(list.findViewById(R.id.item_list), 3).findViewById(R.id.category_options).getVisibility());
    }

    @Test
    public void nextAndPreviousKeepEachOptionsOwnState() throws Exception {
        row(expand(services(), 0), 0).performClick();
        DynamicViewActivity view = opened();
        // Next moves to the second option, which starts at 0; +2 makes it 2. Previous shows the
        // first option at 0, and next shows 2 again, so each option keeps its own change. Leaving
        // stores both.
        tap(view, R.id.prestored_next);
        tap(view, R.id.mixer_plus_2);
        assertEquals("Variation: 2", label(view));
        tap(view, R.id.prestored_previous);
        assertEquals("Variation: 0", label(view));
        tap(view, R.id.prestored_next);
        assertEquals("Variation: 2", label(view));
        view.onBackPressed();
        assertEquals(0, dao.getAllByCategory(VESPERS).get(0).getState().getInt("variation"));
        assertEquals(2, dao.getAllByCategory(VESPERS).get(1).getState().getInt("variation"));
    }

    @Test
    public void optionOpenedWithoutServerDataClosesWithTheFailureNotice() {
        PrestoredViewActivity list = services();
        // The groups are copied and then cleared so that the option's data load fails; finally
        // puts them back for later tests.
        Map<String, JsonObject> groups = new LinkedHashMap<>(BACKEND.soundGroups);
        BACKEND.soundGroups.clear();
        try {
            row(expand(list, 0), 0).performClick();
            DynamicViewActivity view = next(DynamicViewActivity.class);
            runUntil(view::isFinishing);
            assertEquals("Failed to load data from server. Please try again later", ShadowToast.getTextOfLatestToast());
            assertTrue(view.isFinishing());
        } finally {
            BACKEND.soundGroups.putAll(groups);
        }
    }

    @Test
    public void refusingTheLibraryOfferKeepsTheOptionsSavedState() throws Exception {
        PrestoredViewActivity list = services();
        PreStoredOption stored = dao.getAllByCategory(VESPERS).get(0);
        stored.setState(new State(Chorus.ALPHA, State.DEFAULT.getSoundTypeId(), 4, 1f).toJson());
        dao.update(stored);
        // home() created the folder, so delete must succeed; without the folder, the view offers
        // the library.
        assertTrue(new File(app.getFilesDir(), SoundLibraryManager.SOUND_LIBRARY_DIR).delete());
        row(expand(list, 0), 0).performClick();
        DynamicViewActivity view = next(DynamicViewActivity.class);
        // The negative button has text only once the offer dialog is built, so the test waits
        // before clicking it.
        runUntil(() -> dialog().getActionButton(DialogAction.NEGATIVE).getText().length() > 0);
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        runUntil(view::isFinishing);
        assertTrue(view.isFinishing());
        // Refusing closes the view without writing, so the saved variation 4 survives.
        assertEquals(4, dao.findById(stored.getId()).getState().getInt("variation"));
    }

    @Test
    public void optionsAreSeededOnceAndKeepTheirStatesOnTheNextStart() throws Exception {
        home();
        PreStoredOption option = dao.getAllByCategory(VESPERS).get(0);
        // A bare state holding only variation 4 is enough to tell a kept row from a seeded one.
        option.setState(new JSONObject().put("variation", 4));
        dao.update(option);

        // Resets the static categories as a restart would, while the database and preferences
        // stay; starting again must not overwrite the stored state.
        newProcess();
        launch();
        seeded();
        assertEquals(4, dao.findById(option.getId()).getState().getInt("variation"));
    }

    @Test
    public void aStartBeforeTheSeedingFinishedStillStoresEveryOption() {
        home();
        // Removing the persisted flag while the rows already exist makes loading run again; the
        // count in seeded() must still come to exactly 124, with no duplicates.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("prestored_options_persisted").commit();
        PreStoredCategory.loadAll(app);
        seeded();
    }

    @Test
    public void anOptionWithNoCategoryComesBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        // An option with a null category id is written and read back through Parcelable, and the
        // null must survive the trip.
        parcel.writeParcelable(new PreStoredOption("host", null, R.string.orthros_title), 0);
        // Rewinding to position 0 makes the read start where the write began.
        parcel.setDataPosition(0);
        PreStoredOption option = parcel.readParcelable(PreStoredOption.class.getClassLoader());
        assertEquals("host", option.getId());
        assertNull(option.getCategoryId());
    }

    @Test
    public void storedJsonReadsBackAndBadTextReadsAsNone() throws Exception {
        JSONObject json = new JSONObject().put("title", "say \"amen\"");
        // The quotes in the title must survive the round trip; text that is not valid JSON reads
        // back as null instead of throwing.
        assertEquals("say \"amen\"", DatabaseConverters.jsonFromString(DatabaseConverters.jsonToString(json)).getString("title"));
        assertNull(DatabaseConverters.jsonFromString("{title"));
    }

    /** Home, once its start-up has loaded the services. */
    private Activity home() {
        signedInWithTrial();
        // The library folder exists before launch, so home skips the library offer that HomeTest
        // meets without it.
        new File(app.getFilesDir(), SoundLibraryManager.SOUND_LIBRARY_DIR).mkdirs();
        Activity home = launch();
        seeded();
        return home;
    }

    private PrestoredViewActivity services() {
        home().findViewById(R.id.prestored_view).performClick();
        return next(PrestoredViewActivity.class);
    }

    private void seeded() {
        // Seeding is done once the Christmas category has options in memory and the persisted flag
        // is true; at that point the database must hold exactly 124 rows across all categories.
        runUntil(() -> !PreStoredCategory.CATEGORY_CHRISTOUGENNA.getPreStoredOptions().isEmpty()
                && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prestored_options_persisted", false));
        int rows = 0;
        for (PreStoredCategory category : PreStoredCategory.ALL) rows += dao.getAllByCategory(category.getId()).size();
        assertEquals(124, rows);
    }

    private DynamicViewActivity opened() {
        DynamicViewActivity view = next(DynamicViewActivity.class);
        // The variation label stays empty until the view has loaded its state.
        runUntil(() -> label(view).length() > 0);
        return view;
    }

    private static RecyclerView expand(PrestoredViewActivity list, int category) {
        View item = row(list.findViewById(R.id.item_list), category);
        ((View) item.findViewById(R.id.category_title).getParent()).performClick();
        run(500);
        return item.findViewById(R.id.category_options);
    }

    private static View row(RecyclerView list, int position) {
        // The pause lets the recycler lay out; an unbound position has no view holder.
        run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity view, int id) {
        view.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, so later reads see the updated label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(Activity view) {
        return ((TextView) view.findViewById(R.id.current_variation)).getText().toString();
    }
}
