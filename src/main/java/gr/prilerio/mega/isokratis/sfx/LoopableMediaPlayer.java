/*
 * Contract for a player that loops one sound: prepare and wait for onPrepared, then start, stop at
 * once or with a fade, reset, and destroy. T is the underlying player type that the fades work on.
 */
package gr.prilerio.mega.isokratis.sfx;

public interface LoopableMediaPlayer<T> {
    enum State {
        PLAYING, STOPPED, DESTROYED, UNINITIALIZED, PREPARED
    }

    void prepare();

    void setVolume(float volume);

    void setOnPreparedListener(OnPreparedListener<T> listener);

    interface OnPreparedListener<T> {
        void onPrepared(LoopableMediaPlayer<T> player);
    }

    void start();

    void stop();

    void stopWithVolumeInterpolation(long millisToStop, Runnable afterStopped);

    void reset();

    State getState();

    void destroy();

    void startWithVolumeInterpolation(T mediaPlayer);

    Runnable lifecycleLoop();
}
