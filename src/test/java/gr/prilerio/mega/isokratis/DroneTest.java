/*
 * Tests the dynamic view's notes, variation and volume controls through the views, with reflection
 * on the private players to check state, volume and file path. openDrone prepares a user with a
 * trial at full music volume and opens the screen, and DynamicViewMenuTest reuses it; tap, field,
 * player and playing are the shared helpers.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

import gr.prilerio.mega.isokratis.activity.DynamicViewActivity;
import gr.prilerio.mega.isokratis.sfx.LoopableMediaPlayer;
import gr.prilerio.mega.isokratis.sfx.LoopableMediaPlayer.State;
import gr.prilerio.mega.isokratis.util.Constants;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DroneTest extends AppHarness {

    /** The dynamic view behind the check at full volume, the library installed from its own offer. */
    static DynamicViewActivity openDrone(AppHarness test) {
        // Takes the AppHarness as a parameter, not this, so tests in other classes can open the
        // same screen.
        test.signedInWithTrial();
        AudioManager audio = test.app.getSystemService(AudioManager.class);
        // The volume flag 0 changes the stream with no UI and no sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        DynamicViewActivity drone = test.launch(DynamicViewActivity.class);
        SoundLibraryTest.acceptOffer();
        return drone;
    }

    /** Taps the view and lets the main looper run what the tap posted (the clicks' debouncer too). */
    static void tap(View view) {
        // performClick only posts some work, so the main looper is idled to run it, the debounced
        // click handling included, before the test checks anything.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object target, String name) throws ReflectiveOperationException {
        // Like AppHarness.set, the field has to be declared on the target's runtime class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static LoopableMediaPlayer<?> player(DynamicViewActivity drone) throws ReflectiveOperationException {
        return (LoopableMediaPlayer<?>) field(drone, "mActiveMediaPlayer");
    }

    static String playing(DynamicViewActivity drone) throws ReflectiveOperationException {
        SimpleExoPlayer exo = (SimpleExoPlayer) field(player(drone), "mActiveMediaPlayer");
        // Fails with a NullPointerException if the player has no current media item yet, so
        // callers first wait until the note is selected and playing.
        return exo.getCurrentMediaItem().playbackProperties.uri.getPath();
    }

    @Test
    public void tappingANoteLoopsItsFileUntilTappedAgain() throws Exception {
        // The vibration setting is written before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.PREFERENCE_KEY_NOTE_VIBRATION, true).apply();
        DynamicViewActivity drone = openDrone(this);
        View ni = drone.findViewById(R.id.note_ni);
        tap(ni);
        runUntil(ni::isSelected);
        // Selection comes first; the half second of real time lets the player start.
        run(500);
        // The player is read before the second tap, since the activity's field may change after
        // the note stops.
        LoopableMediaPlayer<?> player = player(drone);
        assertEquals(State.PLAYING, player.getState());
        assertTrue(playing(drone).endsWith("/files/sound_library/chorus/alpha/ni_0.mp3"));
        // The assertion expects a 50 ms buzz from the tap.
        assertEquals(50, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        tap(ni);
        runUntil(() -> player.getState() == State.DESTROYED);
        assertEquals(State.DESTROYED, player.getState());
        assertFalse(ni.isSelected());
    }

    @Test
    public void variationStepsStayWithin36AndPickTheNoteFile() throws Exception {
        DynamicViewActivity drone = openDrone(this);
        TextView label = drone.findViewById(R.id.current_variation);
        assertEquals("Variation: 0", label.getText().toString());
        // Six +6 steps reach 36, and the +2 step after them is held at 36; twelve -6 steps take 36
        // down to -36, and the -2 step after them is held there too.
        for (int i = 0; i < 6; i++) tap(drone.findViewById(R.id.mixer_plus_6));
        tap(drone.findViewById(R.id.mixer_plus_2));
        assertEquals("Variation: 36", label.getText().toString());
        for (int i = 0; i < 12; i++) tap(drone.findViewById(R.id.mixer_minus_6));
        tap(drone.findViewById(R.id.mixer_minus_2));
        assertEquals("Variation: -36", label.getText().toString());

        View ni = drone.findViewById(R.id.note_ni);
        tap(ni);
        runUntil(ni::isSelected);
        run(300);
        // The assertion expects the file chosen for the note at variation -36.
        assertTrue(playing(drone).endsWith("/chorus/alpha/ni_minus_36.mp3"));
    }

    @Test
    public void volumeStopsAtATenthWhereTheNoteStillSounds() throws Exception {
        DynamicViewActivity drone = openDrone(this);
        View up = drone.findViewById(R.id.mixer_vol_up);
        View down = drone.findViewById(R.id.mixer_vol_down);
        // At full volume the up button starts disabled.
        assertFalse(up.isEnabled());
        // Nine steps down take 100% to 10%, ten points a step, and the down button is then
        // disabled and dimmed to 0.3 alpha.
        for (int i = 0; i < 9; i++) tap(down);
        assertEquals("Volume: 10%", ShadowToast.getTextOfLatestToast());
        assertFalse(down.isEnabled());
        assertEquals(0.3f, down.getAlpha(), 0f);
        assertTrue(up.isEnabled());
        // One more tap on the disabled button leaves the volume and its toast at 10%.
        tap(down);
        assertEquals("Volume: 10%", ShadowToast.getTextOfLatestToast());

        // After the loop's first hand-over, the player faded in plays at the set volume too.
        View ni = drone.findViewById(R.id.note_ni);
        tap(ni);
        runUntil(ni::isSelected);
        run(1000);
        // Both underlying players are read, not just the one playing, so a player faded in at the
        // loop's hand-over is checked as well.
        for (String name : new String[] {"mFirstMediaPlayer", "mSecondMediaPlayer"}) {
            SimpleExoPlayer exo = (SimpleExoPlayer) ((AtomicReference<?>) field(player(drone), name)).get();
            assertEquals(0.1f, exo.getVolume(), 0.001f);
        }
    }

    @Test
    public void aPlayerStartedAgainAfterItsFadeOutPlaysAtItsVolume() throws Exception {
        DynamicViewActivity drone = openDrone(this);
        View ni = drone.findViewById(R.id.note_ni);
        tap(ni);
        runUntil(ni::isSelected);
        run(300);
        LoopableMediaPlayer<?> player = player(drone);
        // Fades out over 100 and waits for STOPPED, then starts again, and expects both underlying
        // players back at volume 1.
        player.stopWithVolumeInterpolation(100, null);
        runUntil(() -> player.getState() == State.STOPPED);
        player.start();
        for (String name : new String[] {"mFirstMediaPlayer", "mSecondMediaPlayer"}) {
            SimpleExoPlayer exo = (SimpleExoPlayer) ((AtomicReference<?>) field(player, name)).get();
            assertEquals(1f, exo.getVolume(), 0.001f);
        }
    }

    @Test
    public void belowFullVolumeTheFadeOutEndsWithinItsTenthOfASecond() throws Exception {
        DynamicViewActivity drone = openDrone(this);
        // One step down, to 90%, so the fade-out starts below full volume.
        tap(drone.findViewById(R.id.mixer_vol_down));
        View ni = drone.findViewById(R.id.note_ni);
        tap(ni);
        runUntil(ni::isSelected);
        run(300);
        LoopableMediaPlayer<?> player = player(drone);
        tap(ni);
        // Only the main looper's clock moves here, with no real sleep, so the fade has to finish
        // by posted main-thread work within 150 ms to reach DESTROYED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(State.DESTROYED, player.getState());
    }

    @Test
    public void stoppingANoteAndTappingAnotherDuringItsFadePlaysTheOther() throws Exception {
        DynamicViewActivity drone = openDrone(this);
        View ni = drone.findViewById(R.id.note_ni);
        View pa = drone.findViewById(R.id.note_pa);
        tap(ni);
        runUntil(ni::isSelected);
        run(300);
        // The first note's player is kept so its state can be checked after the second note has
        // replaced it.
        LoopableMediaPlayer<?> first = player(drone);
        // The second tap stops the note and the tap on note_pa follows at once, during the first
        // player's fade.
        tap(ni);
        tap(pa);
        // Small clock steps, so that the second note starts before the first one's fade ends.
        for (int i = 0; i < 2000 && !pa.isSelected(); i++) {
            // The loop runs at most 2000 steps of 1 ms on the main clock, with a 5 ms real sleep
            // each, and ends once note_pa is selected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(5);
        }
        run(500);
        assertEquals(State.DESTROYED, first.getState());
        assertEquals(State.PLAYING, player(drone).getState());
        // The assertion expects the file ni_plus_12.mp3 for the note_pa view.
        assertTrue(playing(drone).endsWith("/ni_plus_12.mp3"));
        assertTrue(pa.isSelected());
    }
}
