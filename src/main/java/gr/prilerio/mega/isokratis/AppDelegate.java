/*
 * Sets up the application process: it initializes Firebase, then keeps a reference to the current
 * activity by listening to every activity's lifecycle callbacks. mActivity is set when an activity
 * is created, started or resumed, and cleared when one is paused, stopped or destroyed. When the
 * whole process returns to the foreground, the process lifecycle observer hands whatever mActivity
 * holds at that moment to BillingStatusHandler.notifyTrialStatus to report trial status.
 * sLocalePairs is a shared list of language choices.
 */
package gr.prilerio.mega.isokratis;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;

import gr.prilerio.mega.isokratis.util.BillingStatusHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppDelegate extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Each pair holds a language label written in that language and its Locale. Arrays.asList
     * gives a fixed-size list, so entries can be replaced but not added or removed.
     */
    public static final List<Pair<String, Locale>> sLocalePairs = Arrays.asList(
            Pair.create("English", new Locale("en", "US")),
            Pair.create("Ελληνικά", new Locale("el", "GR")));

    /**
     * Any pause, stop or destroy callback clears this, whichever activity the callback concerns,
     * so it is null whenever the latest callback was one of those three.
     */
    private Activity mActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initializes Firebase SDK
        FirebaseApp.initializeApp(this);

        // Process-level observation makes onMoveToForeground fire once per return to the
        // foreground, not once per activity start.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Without this registration the per-activity callbacks below never run and mActivity stays
        // null.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The argument passed on here may be null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        BillingStatusHandler.notifyTrialStatus(mActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivity = null;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivity = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mActivity = null;
    }
}
