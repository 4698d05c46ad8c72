/*
 * Covers the More screen, system settings and the daily upgrade check. The first test opens the
 * about and agreement pages, runs the version check and logs out, after which the home rank must
 * return to its placeholder. The second fills the image disk cache directory and clears it. The
 * third starts from the background state and checks the first-entry broadcast and the stored date,
 * then the upgrade dialog that appears on resume.
 */
package cn.valtetia.test.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.activity.my.MoreActivity;
import cn.valtetia.test.activity.my.SysConfActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.activity.util.WebViewActivity;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.home.HomeFragment;
import cn.valtetia.test.util.ListCacheManager;

import static cn.valtetia.test.my.MyJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12–14: More, system settings and the daily upgrade check. */
public class MoreTest extends AppTest {

    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null until some dialog has been shown.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the positive button runs before the caller
        // checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void morePagesVersionAndLogout() {
        login();
        ACApplication.upgradeInfo = null;
        MainActivity main = start(MainActivity.class, null);
        ListView home = fragment(main, HomeFragment.class).listView;
        // A logged-in user's rank shows as a number; after logout it must become the "--"
        // placeholder checked at the end.
        until(() -> text(home, 0, R.id.home_info_rank).matches("第\\d+名"));

        MoreActivity more = start(MoreActivity.class, null);
        ListView list = more.findViewById(R.id.list_view);
        String[] urls = {"http://www.service.example/aboutus.html", "http://www.service.example/agreement.html"};
        for (int i = 0; i < 2; i++) {
            // Rows 2 and 3 open the about and agreement pages, and each load is checked on a new
            // WebViewActivity.
            list.performItemClick(null, i + 2, i + 2);
            Intent page = nextStarted(more);
            WebViewActivity web = start(WebViewActivity.class, page);
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        // Row 4 shows the installed version, and clicking it reports V1.1.0 from the server.
        assertEquals("V1.0.0", text(list, 4, R.id.my_other_subtitle));
        list.performItemClick(null, 4, 4);
        waitFor(() -> dialogText() != null);
        assertTrue(dialogText().startsWith("发现新版本V1.1.0"));

        Button button = more.findViewById(R.id.more_login_logout);
        assertEquals("退出当前帐号", button.getText().toString());
        button.performClick();
        assertEquals("确定退出当前帐号?", dialogText());
        confirm();
        waitForToast("退出当前帐号成功");
        assertNull(new UserDao(more).getFirstUser());
        // After logout the same button offers login.
        assertEquals("登录", button.getText().toString());
        waitFor(() -> "第--名".equals(text(home, 0, R.id.home_info_rank)));
    }

    @Test
    public void sysConfShowsAndClearsImageCache() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        dir.mkdirs();
        // A single 2048-byte file: 2048 / 1024 = 2, shown as "2.00KB".
        Files.write(new File(dir, "a.0").toPath(), new byte[2048]);
        SysConfActivity conf = start(SysConfActivity.class, null);
        TextView size = conf.findViewById(R.id.sys_conf_cache_size);
        assertEquals("2.00KB", size.getText().toString());
        conf.onClickClearCache(size);
        assertEquals("确定清空本地缓存?", dialogText());
        confirm();
        // After the confirmed clear, the size shows zero bytes.
        assertEquals("0.0Byte", size.getText().toString());
    }

    @Test
    public void dailyFirstFrontBroadcastsAndOffersUpgrade() {
        // Marking the app as backgrounded makes this start count as the first entry to the front.
        ACApplication.isInBackground = true;
        ACApplication.upgradeInfo = null;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "actionEnterFrontFirst".equals(i.getAction())));
        assertNotNull(ListCacheManager.getInstance().getDate("KEY_ENTER_FRONT_FIRST_DATE"));
        // The upgrade check runs on this entry, and its reply is kept in upgradeInfo until a
        // screen shows it.
        waitFor(() -> ACApplication.upgradeInfo != null);
        // Pause and resume lets the main screen show the upgrade dialog, which also clears
        // upgradeInfo.
        c.pause().resume();
        assertTrue(dialogText().startsWith("发现新版本V1.1.0"));
        assertNull(ACApplication.upgradeInfo);
    }
}
