/*
 * Simulates opening a JPush notification whose extra JSON names test_id 6. JiGuangReceiver handles
 * the opened action by starting LoadingActivity. Without a local user, LoadingActivity sends the
 * user to login; with one, it opens the paper for a result. Once that result comes back it goes on
 * to MainActivity.
 */
package cn.valtetia.test.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.util.LoadingActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.jiguang.JiGuangReceiver;

import static cn.valtetia.test.home.TakeTestTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushStartTest extends AppTest {
    /** 打开一条推送: 接收者启动启动页, 启动页按推送里的 test_id 打开试卷 */
    private static LoadingActivity openPush(Application app, String testId) {
        // The extra is built by concatenation, so testId is inserted raw and must not contain
        // quotes.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra(JPushInterface.EXTRA_EXTRA, "{\"test_id\":\"" + testId + "\"}");
        new JiGuangReceiver().onReceive(app, push);
        // The application's shadow records the start made from the receiver.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        return start(LoadingActivity.class, launch);
    }

    @Test
    public void pushNamingTestOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoadingActivity loggedOut = openPush(app, "6");
        assertEquals(LoginActivity.class.getName(), nextStarted(loggedOut).getComponent().getClassName());

        loginNew(app);
        LoadingActivity loading = openPush(app, "6");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Results are consumed until one carries a request code; plain starts are recorded with
        // -1.
        waitFor(() -> (started[0] = shadowOf(loading).getNextStartedActivityForResult()) != null && started[0].requestCode != -1);
        ShadowActivity.IntentForResult test = started[0];
        assertEquals(1000, test.requestCode);
        TestQasActivity qa = start(TestQasActivity.class, test.intent);
        assertEquals("厂房设备与验证", text(qa, R.id.layout_nav_bar_title));
        assertEquals("1/5", text(qa, R.id.test_num));
        qa.onBackPressed();
        // Delivers qa's back-press result to LoadingActivity as the framework would when qa
        // closes.
        shadowOf(loading).receiveResult(test.intent, Activity.RESULT_OK, shadowOf(qa).getResultIntent());
        // Three seconds of looper time let LoadingActivity move on to MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
    }
}
