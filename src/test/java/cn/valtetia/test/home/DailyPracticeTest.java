/*
 * Drives the home list's daily-test row into DailyTestCategoryActivity and checks how the chosen
 * categories, the question count and login decide what starts. openFromHome starts MainActivity
 * and waits out the pull-refresh delay. It then waits for more than three rows, clicks row 1 and
 * starts the activity that click recorded. tap and selected click and read grid cells through
 * views built freshly by the adapter. Local users and server accounts persist across tests, so
 * each test sets its login state first with HomeDashboardTest's login or logout.
 */
package cn.valtetia.test.home;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.DailyTestCategoryActivity;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.home.HomeFragment;

import static cn.valtetia.test.home.HomeDashboardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DailyPracticeTest extends AppTest {
    /** 首页 "我的GMP能力 / 每日一试" → 分类页 */
    static DailyTestCategoryActivity openFromHome() {
        MainActivity main = start(MainActivity.class, null);
        // Fragment 0 is the home page.
        HomeFragment home = (HomeFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        pulled();
        ListView list = home.listView;
        // Row 1 is only the right target after the dashboard has loaded past its header rows.
        waitFor(() -> list.getAdapter().getCount() > 3);
        list.performItemClick(null, 1, 1);
        // A one-element array lets the lambda both test and keep the intent, since lambdas can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        return start(DailyTestCategoryActivity.class, next[0]);
    }

    static void tap(GridView grid, int position) {
        // The position is also passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static boolean selected(GridView grid, int position) {
        // Reading from a newly built view (no convertView) reflects the adapter's current state
        // for that position.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.adapter_daily_test_category).isSelected();
    }

    @Test
    public void chosenCategoriesAndCountMakeTheTest() throws Exception {
        login(org.robolectric.RuntimeEnvironment.getApplication());
        DailyTestCategoryActivity a = openFromHome();
        GridView grid = a.findViewById(R.id.daily_test_grid_view);
        // Seven categories plus the "all" cell at position 7.
        assertEquals(8, grid.getAdapter().getCount());
        tap(grid, 7); // 全部
        for (int i = 0; i < 8; i++) assertTrue(selected(grid, i));
        tap(grid, 0); // 去掉 质量保证
        // Removing any single category must also clear the "all" cell.
        assertFalse(selected(grid, 7));
        click(a, R.id.title_num_twenty);
        a.onClickStart(null);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(a)) != null);
        assertEquals(TestQasActivity.class.getName(), next[0].getComponent().getClassName());
        // The questions arrive as the server's JSON reply in a string extra, under
        // data.question_list.
        JSONArray questions = new JSONObject(next[0].getStringExtra("KEY_TEST_QUESTIONS")).getJSONObject("data").getJSONArray("question_list");
        assertEquals(20, questions.length());
        // None of the 20 may come from the category that was removed.
        for (int i = 0; i < 20; i++) assertNotEquals("质量保证", questions.getJSONObject(i).getString("category_name"));
        TestQasActivity test = start(TestQasActivity.class, next[0]);
        assertEquals("1/20", ((android.widget.TextView) test.findViewById(R.id.test_num)).getText().toString());
    }

    @Test
    public void noCategoryOrLoggedOutStartsNoTest() {
        // Clears any local user so the first start attempts see nobody logged in.
        logout();
        DailyTestCategoryActivity a = openFromHome();
        GridView grid = a.findViewById(R.id.daily_test_grid_view);
        a.onClickStart(null);
        // With no category chosen, only an alert is shown and nothing starts.
        assertEquals("请选择试题分类", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted(a));
        tap(grid, 2);
        a.onClickStart(null);
        // A category is chosen but nobody is logged in, so start sends the user to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // 本地还有用户, 服务端已不认它的 key: 显示服务端的 msg
        User stale = new User();
        stale.key = "expired";
        // The "expired" key is unknown to the server, so the reply's own message must be shown as
        // a toast.
        new UserDao(a).insertUser(stale);
        a.onClickStart(null);
        waitForToast("请先登录");
        assertNull(nextStarted(a));
    }
}
