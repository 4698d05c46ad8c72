/*
 * Follows the app from its launcher entry. The splash activity waits before starting MainActivity
 * and finishing. After that, the three-page pager and its three tabs keep the same selection
 * whether a tab is clicked or the pager moves.
 */
package cn.valtetia.test.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.LoadingActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.fragment.home.HomeFragment;
import cn.valtetia.test.fragment.my.MyFragment;
import cn.valtetia.test.fragment.square.SquareFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void splashThenTabsFollowPager() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ACApplication);
        // Resolves the launcher intent from the package and loads the class it names, so the
        // declared entry point itself is checked.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.valtetia.test");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(LoadingActivity.class, cls);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        // Nothing starts right after creation; the next activity appears only after 3000 ms of
        // main-looper time.
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_vp);
        assertEquals(3, pager.getAdapter().getCount());
        LoginTest.fragment(main, HomeFragment.class);
        LoginTest.fragment(main, SquareFragment.class);
        int[] tabs = {R.id.main_tab_zero, R.id.main_tab_one, R.id.main_tab_two};
        assertTabs(main, tabs, 0);
        click(main, R.id.main_tab_two);
        assertEquals(2, pager.getCurrentItem());
        assertTabs(main, tabs, 2);
        LoginTest.fragment(main, MyFragment.class);
        pager.setCurrentItem(1);
        // Running the queued main-looper tasks lets whatever the page change posted update the
        // tabs before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTabs(main, tabs, 1);
    }

    private static void assertTabs(Activity a, int[] tabs, int selected) {
        // Exactly one tab may be selected, the one at index selected; every other tab must be
        // unselected.
        for (int i = 0; i < tabs.length; i++) assertEquals(i == selected, a.findViewById(tabs[i]).isSelected());
    }
}
