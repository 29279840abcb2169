/*
 * Base class for Robolectric tests of the whole app. A static block starts StubBackend and puts
 * its URL in the isokratis.api.url property before any test runs. startProcess runs before each
 * test and resets the database singleton, the archive processor and the process lifecycle. Tests
 * then drive screens through launch, start and next, let time pass with run and runUntil, and seed
 * the backend and the local store with backendUser, trial and signedInWithTrial. get, set and
 * setStatic reach private fields by name, so renaming those fields makes setup throw
 * NoSuchFieldException.
 */
package gr.prilerio.mega.isokratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import backend.StubBackend;
import gr.prilerio.mega.isokratis.database.DatabaseHandler;
import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.entity.Device;
import gr.prilerio.mega.isokratis.net.entity.Trial;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;
import gr.prilerio.mega.isokratis.sfx.SoundLibraryManager;
import gr.prilerio.mega.isokratis.util.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in its host as the phone would: the stand-in backend on 127.0.0.1, the manifest's
 * content providers, and each test as a fresh process (the app's singletons are cleared).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * One backend for the class, shared by every test in it; each test adds its own users, with
     * random ids, so they do not collide.
     */
    protected static final StubBackend BACKEND = StubBackend.start();

    static {
        // Set in the static block so the property holds before any test, and so before the app
        // first reads it.
        System.setProperty("isokratis.api.url", BACKEND.url());
    }

    protected Application app;

    @Before
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes the app build a new database handler, as a new
        // process would.
        setStatic(DatabaseHandler.class, "sInstance", null);
        SoundLibraryManager.setArchiveProcessor(null);
        // The process lifecycle starts anew, observed by this process's AppDelegate alone.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // The registry keeps its observers in a private map; its inner mHashMap is read through
        // reflection to find them.
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        Object observers = get(LifecycleRegistry.class, registry, "mObserverMap");
        // The keys are copied first, because removing an observer changes the HashMap and would
        // break an iteration over its live key set; only the application object stays registered.
        for (Object observer : new ArrayList<>(((Map<?, ?>) get(observers.getClass(), observers, "mHashMap")).keySet())) {
            if (observer != app) registry.removeObserver((androidx.lifecycle.LifecycleObserver) observer);
        }
        // ON_STOP takes the registry back below STARTED, so the next activity start is dispatched
        // as a new ON_START.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Zero counters and true sent flags put the owner in its state of no started and no
        // resumed activities, so this test's first activity counts as the process's first start.
        for (String counter : new String[] {"mStartedCounter", "mResumedCounter"}) set(owner, counter, 0);
        for (String sent : new String[] {"mPauseSent", "mStopSent"}) set(owner, sent, true);
        // Runs the initializer provider's creation again for this test's application, as at
        // process start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Lets the main thread and the background threads run for the given time. */
    protected static void run(long millis) {
        // Moves in 20 ms steps, each advancing the main looper's clock and sleeping as long in
        // real time so background threads also progress; run(500) is 25 steps, and run(30) rounds
        // up to 2.
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app until the condition holds, for 10 s at the most. */
    protected static void runUntil(BooleanSupplier condition) {
        // At most 500 checks with run(20) between them, about 10 s; if the condition never holds
        // it returns anyway and leaves the failure to the caller's assertion, and the closing idle
        // runs whatever is then due on the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) run(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity from the package's launch intent. */
    protected Activity launch() {
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and
        // start would then fail on the null intent.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return type.cast(start(new Intent(app, type)));
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume and lets it show its
            // views.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the app asked for last, checking which one it is. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = null;
        // Polls Robolectric's record of started activities for up to 500 rounds of run(20); taking
        // an intent removes it, so each screen is opened once.
        for (int i = 0; i < 500 && intent == null; i++) {
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) run(20);
        }
        assertNotNull("no screen opened", intent);
        // The class name is compared before the activity is built, so a wrong screen fails here
        // and is never started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(start(intent));
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void type(EditText field, String text) {
        field.setText(text);
    }

    /** A user known to the backend, with the given password. */
    protected static User backendUser(String password) {
        // A random uuid and email make each call a new backend user; the clear password is kept on
        // the returned object for tests that log in.
        User user = new User(null, UUID.randomUUID().toString(), UUID.randomUUID() + "@example.org", "Maria", "Ioannou", password, false);
        JsonObject json = IOUtils.getGson().toJsonTree(user).getAsJsonObject();
        BACKEND.users.put(user.getUuid(), json);
        // An empty billing status is stored too, so the backend has one for every user;
        // signedInWithTrial replaces it.
        BACKEND.billingStatus.put(user.getUuid(), new JsonObject());
        return user;
    }

    /** A trial on this device with the given launches. */
    protected static Trial trial(int appLaunches) {
        Trial trial = new Trial();
        trial.setAppLaunches(appLaunches);
        // The device comes from Util.getUniqueIdentifier(), the value the app computes for this
        // run.
        trial.setDevice(new Device(0, null, Util.getUniqueIdentifier()));
        return trial;
    }

    /** Where the jobs behind the billing check begin: a stored user with a stored trial. */
    protected User signedInWithTrial() {
        User user = backendUser("secret1");
        UserBillingStatus status = new UserBillingStatus();
        status.setTrial(trial(0));
        // The backend's status is replaced with one carrying a trial of zero launches, and the
        // same status goes into the local store below, so the app and the backend start out
        // agreeing.
        BACKEND.billingStatus.put(user.getUuid(), IOUtils.getGson().toJsonTree(status).getAsJsonObject());
        UserStore.startSession(app, user, true);
        UserStore.updateBillingStatus(app, status);
        return user;
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Looks the field up on the target's runtime class, so it has to be declared there and not
        // in a superclass.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target is what Field.set takes for a static field.
        field.set(null, value);
    }
}
