/*
 * JUnit base class for Robolectric tests of the app. startServer launches StubServer once per JVM
 * and puts its address in the api.server system property. clearUser empties the user table before
 * each test. The static helpers start an activity, click a view, read the next started Intent, and
 * poll with waitFor until async replies have been handled on the main looper.
 */
package cn.valtetia.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.valtetia.test.database.UserDao;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server runs once per JVM and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so it survives across test classes in one JVM and the server is started only once.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = StubServer.start();
        // The property is set on every class start, including when the server was already running.
        System.setProperty("api.server", server);
    }

    /** Runs the main looper until the condition holds (server replies arrive on Volley's threads). */
    /** Each test starts logged out: the app's database helper outlives a test. */
    @Before
    public void clearUser() {
        // Deleting every user makes each test start logged out.
        new UserDao(RuntimeEnvironment.getApplication()).deleteAll();
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted to the main looper, so that callbacks posted from request
            // threads have run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The 20 ms sleep lets background threads make progress; an interrupt is rethrown as
            // an unchecked exception.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static void waitForToast(String text) {
        // Compares against the most recent toast only, so a matching earlier toast is not enough.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent);
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // returning it.
        return c.setup().get();
    }

    public static Intent nextStarted(Activity activity) {
        // Consumes the recorded Intent, so a second call returns the next one, or null when there
        // is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Runs the tasks the click posted, so their effects are visible when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
