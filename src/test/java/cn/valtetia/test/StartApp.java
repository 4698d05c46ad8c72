/*
 * Launches the app from its launcher intent under Robolectric and saves a PNG of each of the three
 * main tabs. The splash gets three seconds of main-looper time, and the activity it starts is then
 * built the same way. For each tab the test clicks it, polls that tab's fragment list until it has
 * enough rows or 15 seconds pass, and draws the window into a file. launch turns a recorded intent
 * into a resumed activity, rows counts list items, and save renders and writes the picture.
 */
package cn.valtetia.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start: the app as a user starts it, with Robolectric as host; saves a picture of each tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.valtetia.test");
        Activity splash = launch(launch);
        // The splash only starts its successor after looper time is advanced, so nextStarted below
        // would find nothing without this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = launch(nextStarted(splash));
        int[] tabs = {R.id.main_tab_zero, R.id.main_tab_one, R.id.main_tab_two};
        String[] names = {"home", "square", "my"};
        for (int i = 0; i < 3; i++) {
            click(main, tabs[i]);
            // Assumes fragment i of the support manager is the page for tab i.
            View page = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments().get(i).getView();
            long end = System.currentTimeMillis() + 15000;
            // The third tab needs one row and the others four; the deadline still lets a tab that
            // never fills be saved.
            while (rows(page) < (i == 2 ? 1 : 4) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // idleFor only moves the fake clock and runs main-looper work; the real sleep
                // gives work off the main thread wall time to finish.
                Thread.sleep(20);
            }
            if (i == 0) ((ListView) page.findViewById(R.id.list_view)).setSelection(2); // 像用户一样下滑到热门测试
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(main, names[i]);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        // Takes the class named in the intent's component; a null intent, for example no launcher
        // entry, fails here, and a non-Activity class throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and making it visible, so its
        // views are laid out when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static int rows(View page) {
        // Counts zero while the page, its list or the list's adapter is missing, so the wait loop
        // keeps polling.
        ListView list = page == null ? null : page.findViewById(R.id.list_view);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; with the xxhdpi qualifier (3×) the 360×640
        // dp screen is 1080×1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writes under the build.dir system property, else a relative "target", made absolute so
        // the printed path can be opened directly.
        File file = new File(System.getProperty("build.dir", "target"), "start-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file);
    }
}
