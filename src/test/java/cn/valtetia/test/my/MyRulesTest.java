/*
 * Checks the rules behind the My tab and its screens against the stub server: which rows send a
 * logged-out user to login and with which request code, how the question list pages and survives a
 * refused refresh, that a submitted test opens its review, and when the upgrade check and the
 * enter-front broadcast fire. The tests share the stored user in UserDao and the static fields on
 * ACApplication. Each test therefore sets that state itself before starting activities, and the
 * upgrade test clears upgradeInfo again when it ends.
 */
package cn.valtetia.test.my;

import android.app.Application;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.activity.home.TestQaAnswersActivity;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.my.MoreActivity;
import cn.valtetia.test.activity.my.MyQaActivity;
import cn.valtetia.test.activity.my.MyTestActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.home.EncKeyTestResultId;
import cn.valtetia.test.bean.home.EncQueryTestQasOrAnswers;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.square.EncPublishQa;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.my.MyFragment;
import cn.valtetia.test.fragment.my.MyQaFragment;
import cn.valtetia.test.util.ListCacheManager;

import static cn.valtetia.test.my.MyJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules the My jobs rest on: login gates, paging, refusals, review rows, upgrade branches. */
public class MyRulesTest extends AppTest {

    @Test
    public void loggedOutRowsAskForLoginByMethod() {
        // Empties the user table first so the My tab shows its logged-out rows, whatever an
        // earlier test left stored.
        new UserDao(ACApplication.appContext).deleteAll();
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.main_tab_two);
        ListView list = fragment(main, MyFragment.class).getView().findViewById(R.id.list_view);
        assertEquals(6, list.getAdapter().getCount()); // no task row while logged out
        int[] codes = {1003, 1004, 1005, 1006};
        for (int i = 0; i < codes.length; i++) {
            // Rows 1 to 4 map in order to the codes above, so position i + 1 is checked against
            // codes[i].
            list.performItemClick(null, i + 1, i + 1);
            ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
            // Masking keeps the low 16 bits. When a support fragment starts an activity for a
            // result, its host puts the fragment index in the upper bits, so the raw code would
            // not equal the one the fragment passed.
            assertEquals(codes[i], toLogin.requestCode & 0xffff);
            // The same start is also drained through nextStarted, so the assertNull after row 5
            // sees only what row 5 starts.
            nextStarted(main);
        }
        // Row 5 shows "无数据" as its subtitle and, unlike rows 1–4, starts nothing when clicked.
        assertEquals("无数据", text(list, 5, R.id.my_other_subtitle));
        list.performItemClick(null, 5, 5);
        assertNull(nextStarted(main));
        // Header row 0 is built fresh from the adapter, and its avatar view opens LoginActivity as
        // well.
        list.getAdapter().getView(0, null, list).findViewById(R.id.my_pic).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void listPagesOnAndKeepsRowsWhenServerRefuses() {
        User u = login();
        // Eleven posts, numbered 1 to 11, make the list need a second page.
        for (int i = 1; i <= 11; i++) call("c=topic&m=add", new EncPublishQa("问题" + i, ""));
        MyQaActivity qa = start(MyQaActivity.class, null);
        MyQaFragment f = fragment(qa, MyQaFragment.class);
        // The first page holds 10 items, newest first, so "问题11" sits at index 0.
        until(() -> f.questions.size() == 10);
        assertEquals("问题11", f.questions.get(0).topic_content);
        f.onLoadMore();
        // Load more appends the one remaining post, so the oldest, "问题1", ends up at index 10.
        until(() -> f.questions.size() == 11);
        assertEquals("问题1", f.questions.get(10).topic_content);

        // Storing a key the server does not accept makes the next refresh fail with the "请先登录"
        // toast. The 11 rows already shown must stay rather than be cleared.
        u.key = "stale";
        new UserDao(qa).insertUser(u);
        f.onRefresh();
        waitForToast("请先登录");
        assertEquals(11, f.questions.size());
    }

    @Test
    public void submittedTestOpensReview() {
        login();
        // Fetching a question list yields a test_result_id. Submitting it leaves exactly one
        // finished paper for this user.
        String id = call("c=test&m=get_question_list", new EncQueryTestQasOrAnswers("3", "")).optJSONObject("data").optString("test_result_id");
        call("c=test&m=submit", new EncKeyTestResultId(id));
        MyTestActivity tests = start(MyTestActivity.class, null);
        until(() -> tests.testPapers.size() == 1);
        tests.listView.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(tests).peekNextStartedActivity() != null);
        assertEquals(TestQaAnswersActivity.class.getName(), started(tests));
    }

    @Test
    public void upgradeChecksWhenCurrentAndOncePerDay() {
        // Clearing upgradeInfo forces a fresh check, and versionName "1.1.0" makes row 4 of the
        // More screen report the app as current.
        ACApplication.upgradeInfo = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        MoreActivity more = start(MoreActivity.class, null);
        ((ListView) more.findViewById(R.id.list_view)).performItemClick(null, 4, 4);
        waitForToast("当前是最新版本");

        // Marks a return from background and clears upgradeInfo before MainActivity starts. The
        // check then fills upgradeInfo, and because the version is current, no dialog appears on
        // the next resume.
        ACApplication.isInBackground = true;
        ACApplication.upgradeInfo = null;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ACApplication.upgradeInfo != null);
        c.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ACApplication.isInBackground = true;
        c.pause().resume();
        assertEquals(1, fronts(app));
        // Moving the stored first-entry date back 86,400,000 ms (24 h) makes the next return count
        // as a new day. A second broadcast goes out and the check runs again.
        ListCacheManager.getInstance().putDate("KEY_ENTER_FRONT_FIRST_DATE", new Date(System.currentTimeMillis() - 86400000L));
        ACApplication.isInBackground = true;
        c.pause().resume();
        assertEquals(2, fronts(app));
        waitFor(() -> ACApplication.upgradeInfo != null);
        // Clears the shared static so later tests do not start with upgrade data set here.
        ACApplication.upgradeInfo = null;
    }

    /**
     * Counts every broadcast the application has sent with action "actionEnterFrontFirst"; for
     * example, 1 after the first counted return and 2 after the date is moved back.
     */
    static long fronts(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "actionEnterFrontFirst".equals(i.getAction())).count();
    }
}
