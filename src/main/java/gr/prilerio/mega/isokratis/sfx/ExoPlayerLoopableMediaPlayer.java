/*
 * Loops one audio file without a gap by alternating two ExoPlayer instances built on the same
 * file. After prepare, the first player's listener marks the object PREPARED and notifies
 * mOnPreparedListener. start then posts lifecycleLoop on a Handler, and the loop re-runs every 200
 * ms. The first player plays alone until it passes half its duration; then the second fades in,
 * and once the second passes a quarter of the duration the first is paused and rewound and the two
 * references swap, so the cycle repeats. The Handlers are built with no Looper argument, so start
 * and both fades need a thread that has a Looper.
 */
package gr.prilerio.mega.isokratis.sfx;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import gr.prilerio.mega.isokratis.model.Note;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class ExoPlayerLoopableMediaPlayer implements LoopableMediaPlayer<SimpleExoPlayer> {

    /**
     * False while the first player plays alone. True during the overlap in which the second player
     * fades in, until the swap.
     */
    private AtomicBoolean mShouldStartNext = new AtomicBoolean(false);
    /**
     * Becomes PREPARED only through the first player's listener, so setVolume and start do nothing
     * before that.
     */
    private State mCurrentState = State.UNINITIALIZED;

    /**
     * Target volume for start and for both fades. It keeps this default until setVolume is called
     * after preparation.
     */
    private float mVolume = 1.05f;

    /**
     * Guards the listener so that PREPARED is reported once, not on every later return to
     * STATE_READY.
     */
    private boolean mIsPreparing = true;

    private long mPrepareStartTime;

    public ExoPlayerLoopableMediaPlayer(Context context, Note.Variation variation) {
        this(context, variation.getPath());
    }

    public ExoPlayerLoopableMediaPlayer(Context context, String path) {
        Uri uri = Uri.fromFile(new File(path));

        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(
                        context, Util.getUserAgent(context, "byzantineIsocratic"));

        // Each player is prepared with its own source, and both sources point at the same file.
        mFirstMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);

        mSecondMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);

        mFirstMediaPlayer = new AtomicReference<>();
        mFirstMediaPlayer.set(createPlayerInstance(context));
        // Only this player reports readiness, so the second may still be loading when onPrepared
        // fires.
        mFirstMediaPlayer.get().addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (mIsPreparing && playbackState == Player.STATE_READY) {
                    mIsPreparing = false;
                    mCurrentState = State.PREPARED;
                    Timber.d("Player preparation took %d ms", System.currentTimeMillis() - mPrepareStartTime);
                    if (mOnPreparedListener != null)  {
                        mOnPreparedListener.onPrepared(ExoPlayerLoopableMediaPlayer.this);
                    }
                }
            }

        });

        mSecondMediaPlayer = new AtomicReference<>();
        mSecondMediaPlayer.set(createPlayerInstance(context));
    }

    /**
     * lifecycleLoop swaps the contents of these references, so after a swap the player carrying
     * the readiness listener may be the second one. destroy sets both to null.
     */
    private AtomicReference<SimpleExoPlayer> mFirstMediaPlayer;
    private AtomicReference<SimpleExoPlayer> mSecondMediaPlayer;

    /**
     * The player currently heard, which the fade-out works on. It is null until the loop first
     * runs after start, and after reset or destroy.
     */
    private SimpleExoPlayer mActiveMediaPlayer;

    private MediaSource mFirstMediaSource;
    private MediaSource mSecondMediaSource;

    private Handler mHandler;

    // The loop currently posted on mHandler, kept so it can be removed again
    private Runnable mLifecycleLoop;

    private OnPreparedListener<SimpleExoPlayer> mOnPreparedListener;

    private SimpleExoPlayer createPlayerInstance(Context context) {
        return new SimpleExoPlayer.Builder(context)
                .setTrackSelector(new DefaultTrackSelector(context))
                .setLoadControl(new DefaultLoadControl())
                .build();
    }

    @Override
    public void prepare() {
        mPrepareStartTime = System.currentTimeMillis();
        // Both players load at once. mPrepareStartTime only feeds the timing log in the listener.
        mFirstMediaPlayer.get().prepare(mFirstMediaSource);
        mSecondMediaPlayer.get().prepare(mSecondMediaSource);
    }

    @Override
    public void setVolume(float volume) {
        if (mCurrentState != State.DESTROYED && mCurrentState != State.UNINITIALIZED) {
            mFirstMediaPlayer.get().setVolume(volume);
            mSecondMediaPlayer.get().setVolume(volume);

            mVolume = volume;
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener<SimpleExoPlayer> listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void start() {
        // A start while PLAYING is ignored, so a second loop is never posted. From STOPPED, start
        // posts a fresh loop with mShouldStartNext false, so the first player leads again.
        if (mCurrentState == State.PLAYING || mCurrentState == State.DESTROYED || mCurrentState == State.UNINITIALIZED) {
            return;
        }

        // A fade-out leaves its player near silent, so both players start again at the set volume.
        setVolume(mVolume);

        if (mHandler == null) {
            // Bound to the Looper of the thread that first calls start; all later loop runs
            // execute there.
            mHandler = new Handler();
        }

        mLifecycleLoop = lifecycleLoop();
        mHandler.post(mLifecycleLoop);

        mCurrentState = State.PLAYING;
    }

    @Override
    public void stop() {
        if (mCurrentState == State.STOPPED || mCurrentState == State.DESTROYED || mCurrentState == State.UNINITIALIZED) {
            return;
        }

        if (mHandler != null) {
            // Removes the pending loop run. A fade-in already posted on its own Handler keeps
            // going until it sees STOPPED.
            mHandler.removeCallbacks(mLifecycleLoop);
        }

        reset();
        mShouldStartNext.set(false);

        mCurrentState = State.STOPPED;
    }

    @Override
    public void stopWithVolumeInterpolation(long millisToStop, Runnable afterStopped) {
        // There is nothing to fade when the player is stopped or muted, or before the loop has
        // picked an active player.
        if (mCurrentState == State.STOPPED || mCurrentState == State.DESTROYED || mCurrentState == State.UNINITIALIZED || mVolume == 0 || mActiveMediaPlayer == null) {
            return;
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mLifecycleLoop);
        }

        float volumeDiffPerStep = 0.1f;

        // Steps are spaced so the whole fade lasts about millisToStop. With 2000 ms and mVolume
        // 1.0, each of about ten 0.1 steps waits 200 ms; with the default 1.05, each waits 190 ms.
        long millisPerStep = (long) (millisToStop / (mVolume * 10));

        float[] volume = new float[] { mVolume };

        // A new Handler for each fade, on the calling thread's Looper. Only the active player is
        // faded; the other keeps its volume.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Lowers the volume by 0.1 per step until it reaches zero. A stop() or destroy()
                // during the fade ends it early with the same cleanup.
                volume[0] -= volumeDiffPerStep;

                if (volume[0] <= 0 || mCurrentState != State.PLAYING) {
                    handler.removeCallbacks(this);

                    reset();
                    mShouldStartNext.set(false);

                    mCurrentState = State.STOPPED;

                    if (afterStopped != null) {
                        afterStopped.run();
                    }
                } else {
                    mActiveMediaPlayer.setVolume(volume[0]);

                    handler.postDelayed(this, millisPerStep);
                }
            }
        });
    }

    @Override
    public void reset() {
        if (mFirstMediaPlayer.get() != null) {
            // A player that is already paused, buffering or idle keeps its position; only a player
            // that is actually playing is paused and rewound.
            if (!isPaused(mFirstMediaPlayer.get())) {
                mFirstMediaPlayer.get().setPlayWhenReady(false);
                mFirstMediaPlayer.get().seekTo(0);
            }
        }

        if (mSecondMediaPlayer.get() != null) {
            if (!isPaused(mSecondMediaPlayer.get())) {
                mSecondMediaPlayer.get().setPlayWhenReady(false);
                mSecondMediaPlayer.get().seekTo(0);
            }
        }

        mActiveMediaPlayer = null;
    }

    @Override
    public State getState() {
        return mCurrentState;
    }

    @Override
    public void destroy() {
        // Releases each player and nulls its reference. The loop still posted on mHandler sees the
        // null on its next run and stops reposting itself.
        if (mFirstMediaPlayer.get() != null) {
            mFirstMediaPlayer.get().stop();
            mFirstMediaPlayer.get().release();
            mFirstMediaPlayer.set(null);
        }

        if (mSecondMediaPlayer.get() != null) {
            mSecondMediaPlayer.get().stop();
            mSecondMediaPlayer.get().release();
            mSecondMediaPlayer.set(null);
        }

        mCurrentState = State.DESTROYED;

        mActiveMediaPlayer = null;
    }

    private boolean isPaused(SimpleExoPlayer player) {
        // Any state other than STATE_READY, such as buffering or ended, counts as paused, and so
        // does READY without playWhenReady.
        return player.getPlaybackState() != Player.STATE_READY || !player.getPlayWhenReady();
    }

    @Override
    public void startWithVolumeInterpolation(SimpleExoPlayer mediaPlayer) {
        // The incoming player starts 1 s into the file, muted. It gains 0.1 every 100 ms until it
        // reaches mVolume.
        mediaPlayer.seekTo(1000);
        mediaPlayer.setVolume(0);

        float[] volume = new float[] { 0 };
        long millisPerStep = 100;
        float volumeDiffPerStep = 0.1f;

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isPaused(mediaPlayer)) {
                    mediaPlayer.setPlayWhenReady(true);
                }

                volume[0] += volumeDiffPerStep;

                // The fade-in stops at mVolume, so with 1.0 it takes about ten steps, roughly one
                // second. A stop halts it without restoring the volume; start sets the volume
                // again later.
                if (volume[0] >= mVolume || mCurrentState == State.STOPPED) {
                    handler.removeCallbacks(this);
                    if (mCurrentState != State.STOPPED) mediaPlayer.setVolume(mVolume);
                } else {
                    mediaPlayer.setVolume(volume[0]);

                    handler.postDelayed(this, millisPerStep);
                }
            }
        });
    }

    @Override
    public final Runnable lifecycleLoop() {
        return new Runnable() {
            @Override
            public void run() {
                if (mFirstMediaPlayer.get() != null && mSecondMediaPlayer.get() != null) {
                    long duration = mFirstMediaPlayer.get().getDuration();

                    if (mShouldStartNext.get()) {
                        // The second player is started only once per overlap. Later runs find it
                        // playing and only check its position.
                        if (isPaused(mSecondMediaPlayer.get())) {
                            startWithVolumeInterpolation(mSecondMediaPlayer.get());

                            mActiveMediaPlayer = mSecondMediaPlayer.get();
                        }

                        long currentSecondPosition = mSecondMediaPlayer.get().getCurrentPosition();
                        Timber.d("Playing second media player with position of: %d ms", currentSecondPosition);
                        if (currentSecondPosition >= (duration / 4)) {
                            mFirstMediaPlayer.get().setPlayWhenReady(false);
                            // The outgoing player is paused and parked at 500 ms before the
                            // references swap, so it becomes the next second player.
                            mFirstMediaPlayer.get().seekTo(500);

                            SimpleExoPlayer first = mFirstMediaPlayer.get();
                            SimpleExoPlayer second = mSecondMediaPlayer.get();
                            mSecondMediaPlayer.set(first);
                            mFirstMediaPlayer.set(second);

                            mShouldStartNext.set(false);
                            Timber.d("run: Switched player positions");
                        }
                    } else {
                        // Resumes the first player whenever it is not playing, which is also how
                        // playback begins on the first run after start.
                        if (isPaused(mFirstMediaPlayer.get())) {
                            mFirstMediaPlayer.get().setPlayWhenReady(true);

                            mActiveMediaPlayer = mFirstMediaPlayer.get();
                        }

                        long currentPosition = mFirstMediaPlayer.get().getCurrentPosition();
                        Timber.d("Playing first media player with position of: %d ms", currentPosition);
                        if (currentPosition > (duration / 2)) {
                            mShouldStartNext.set(true);
                        }
                    }

                    // Every branch reposts after 200 ms. Besides removeCallbacks, the only way the
                    // loop ends is the null check above.
                    mHandler.postDelayed(this, 200);
                }
            }
        };
    }
}
