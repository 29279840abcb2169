/*
 * Records microphone audio as AAC in a 3GP file, named from the creation time and stored in a
 * Recordings folder under the app directory. The constructor configures the MediaRecorder fully,
 * so start only prepares and starts it, and a State field decides which of start, pause, resume
 * and stop may act. While recording, a Handler task repeats every 100 ms and reports elapsed
 * minutes, seconds and tenths to an optional listener, skipping reports while paused. stop
 * releases the recorder and sets it to null.
 */
package gr.prilerio.mega.isokratis.sfx;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import gr.prilerio.mega.isokratis.util.Util;

import java.io.File;

import org.joda.time.LocalDateTime;

public final class VoiceRecorder {

    private static final String TAG = "VoiceRecorder";

    private MediaRecorder mMediaRecorder;
    private File mFile;
    private File mRecordingsDir;

    public static final String AUDIO_FILE_EXTENSION = "3gp";

    private State mState = State.UNINITIALIZED;

    private OnTickListener mOnTickListener;

    private long mStartTime = 0;

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * recorder.
     */
    private Handler mHandler = new Handler();

    /**
     * Reschedules itself every 100 ms until stop removes it; while paused it keeps rescheduling
     * but does not report.
     */
    private Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            if (mState != State.PAUSED) {
                tick();
            }
            mHandler.postDelayed(mTickExecutor, 100);
        }
    };

    public VoiceRecorder(Context context) throws NotSupportedException {
        prepareInternalDirectory(context);

        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // The name follows yyyy_MM_dd_HH_mm_ss plus .3gp; File resolves the leading slash as a
            // child of the recordings directory.
            mFile = new File(mRecordingsDir, "/" + getDefaultFileName() + "." + AUDIO_FILE_EXTENSION);
            mMediaRecorder.setOutputFile(mFile.getAbsolutePath());
        } catch (Exception e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            throw new NotSupportedException(e);
        }
    }

    private void prepareInternalDirectory(Context context) {
        mRecordingsDir = new File(Util.getAppDir(context), "/Recordings");
        // A missing directory is created; if that fails, an IllegalStateException is thrown from
        // the constructor before the try block.
        if (!mRecordingsDir.exists() && !mRecordingsDir.mkdirs()) {
            throw new IllegalStateException("Could not create directory");
        }
    }

    public State getState() {
        return mState;
    }

    public void setOnTickListener(OnTickListener l) {
        mOnTickListener = l;
    }

    public boolean start() {
        if (mState == State.STARTED) {
            return false;
        }

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();
            // The first tick arrives 100 ms after recording starts.
            mHandler.postDelayed(mTickExecutor, 100);
        } catch (Exception e) {
            Log.d(TAG, "start: ", e);
            return false;
        }

        mState = State.STARTED;

        Log.d(TAG, "Recording started (" + mFile.getAbsolutePath() + ")");
        return true;
    }

    private void tick() {
        // Example: 125340 ms elapsed gives 2 minutes, 125 % 60 = 5 seconds and 1253 % 10 = 3
        // tenths.
        long time = (mStartTime < 0) ? 0 : (SystemClock.elapsedRealtime() - mStartTime);
        int minutes = (int) (time / 60000);
        int seconds = (int) (time / 1000) % 60;
        int tenths = (int) (time / 100) % 10;

        if (mOnTickListener != null) {
            mOnTickListener.onTick(minutes, seconds, tenths);
        }
    }

    /**
     * Returns null if already stopped. Otherwise the recorder is released and the recorded file is
     * returned, or null if the recorder failed to stop (e.g. right after start, before any audio).
     */
    public File stop() {
        if (mState == State.STOPPED) {
            return null;
        }

        // The recorder is released and the ticks are cancelled even when stop throws; only the
        // returned file differs.
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            stopped = false;
        }

        mMediaRecorder.release();
        mMediaRecorder = null;

        mStartTime = 0;
        mHandler.removeCallbacks(mTickExecutor);

        mState = State.STOPPED;

        Log.d(TAG, "Recording stopped (" + mFile.getAbsolutePath() + ")");
        return stopped ? mFile : null;
    }

    public boolean resume() {
        if (mState != State.PAUSED) {
            return false;
        }

        // MediaRecorder.pause and resume exist from API 24, which isResumeAndPauseSupported
        // reports.
        mMediaRecorder.resume();

        mState = State.STARTED;

        Log.d(TAG, "Recording resumed (" + mFile.getAbsolutePath() + ")");
        return true;
    }

    public boolean pause() {
        if (mState != State.STARTED) {
            return false;
        }

        mMediaRecorder.pause();

        mState = State.PAUSED;

        Log.d(TAG, "Recording paused (" + mFile.getAbsolutePath() + ")");
        return true;
    }

    public String getDefaultFileName() {
        return LocalDateTime.now().toString("yyyy_MM_dd_HH_mm_ss");
    }

    /**
     * Callers can check this before offering pause and resume.
     */
    public static boolean isResumeAndPauseSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public enum State {
        UNINITIALIZED,
        STARTED,
        PAUSED,
        STOPPED
    }

    public interface OnTickListener {
        void onTick(int minutes, int seconds, int tenths);
    }

    public static class NotSupportedException extends Exception {
        public NotSupportedException(Throwable cause) {
            super("VoiceRecorder operation is not supported", cause);
        }
    }
}
