/*
 * Shared home-page helpers and the dashboard test. login registers a fresh user with the stub
 * server: it requests an SMS code, reads it back with StubServer.lastCode, registers, and stores
 * the user and key with UserDao. call posts through HttpLoader and blocks until a callback fires.
 * logout empties the local user table, and pulled advances the main looper past the refresh delay.
 * The test checks the logged-out dashboard, then logs in, refreshes, and checks the rank, scores,
 * task row and where rows lead.
 */
package cn.valtetia.test.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Random;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestPaperDetailActivity;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.home.MyCategory;
import cn.valtetia.test.bean.home.TestTask;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.home.HomeFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.JsonUtils;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeDashboardTest extends AppTest {
    /** 新注册一个用户 (服务端状态在各测试间共享), 像 RegActivity 一样存入本地 */
    static void login(Context context) {
        // 10000000 + nextInt(89999999) is always eight digits, so the number has 11; for example
        // nextInt 5 gives "13910000005". Randomness keeps tests from reusing a number on the
        // shared server.
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        call("get_mobile_code", "mobile", mobile, "type", "1");
        // substring(7) takes the last four digits, so "13910000005" is registered as "首页0005".
        JSONObject reg = call("register", "mobile", mobile, "code", StubServer.lastCode(mobile), "username", "首页" + mobile.substring(7), "password", "123456");
        User user = JsonUtils.parseNestedData(reg, "user_info", User.class);
        // The key is read from the reply separately from user_info and set on the user before it
        // is stored.
        user.key = JsonUtils.getNestedString(reg, "key");
        new UserDao(context).insertUser(user);
    }

    private static JSONObject call(String m, String... kv) {
        JSONObject[] reply = new JSONObject[1];
        JSONObject params = new JSONObject();
        try {
            // kv holds alternating names and values; an odd count makes kv[i + 1] overflow, which
            // is rethrown as RuntimeException.
            for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        HttpLoader.post("http://www.quizapp.example/api.php?c=user&m=" + m, params, new HttpLoader.ResultCallback() {
            public void onSuccess(String url, JSONObject response) { reply[0] = response; }
            // An error still fills the reply so the wait ends, and the success assertion below
            // decides the outcome.
            public void onError(String url, com.android.volley.VolleyError error) { reply[0] = new JSONObject(); }
        });
        waitFor(() -> reply[0] != null);
        assertTrue(JsonUtils.isSuccess(reply[0]));
        return reply[0];
    }

    /** 本地用户在同一 JVM 的测试间保留 (DatabaseHelper 是单例), 先清掉 */
    static void logout() {
        new UserDao(RuntimeEnvironment.getApplication()).deleteAll();
    }

    /** 下拉刷新的监听等 500 ms 才加载 */
    static void pulled() {
        // 600 ms clears the 500 ms delay with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static int find(ListAdapter adapter, Class<?> cls) {
        // Returns the first position whose item is of that class, or -1; the task row's position
        // depends on the rows before it.
        for (int i = 0; i < adapter.getCount(); i++) if (cls.isInstance(adapter.getItem(i))) return i;
        return -1;
    }

    @Test
    public void dashboardLoggedOutThenPullToRefreshLoggedIn() {
        logout();
        MainActivity main = start(MainActivity.class, null);
        HomeFragment home = (HomeFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        pulled();
        ListView list = home.listView;
        waitFor(() -> list.getAdapter().getCount() > 3);
        // 未登录: 排名占位, 默认雷达, 热门前三, 没有任务
        assertEquals("第--名", text(list, 0, R.id.home_info_rank));
        assertEquals("截至--", text(list, 0, R.id.home_info_time));
        assertEquals("我的GMP能力", text(list, 1, R.id.home_title_title));
        assertEquals("热门测试榜TOP3", text(list, 3, R.id.home_title_title));
        // Seven rows: info at 0, the ability title at 1, the chart at 2, the hot title at 3 and
        // three hot rows.
        assertEquals(7, list.getAdapter().getCount());
        assertFalse(text(list, 4, R.id.title_info_title).isEmpty());
        assertEquals(-1, find(list.getAdapter(), TestTask.class));

        login(main);
        // startRefresh only schedules the reload; pulled below lets it run.
        home.refreshView.startRefresh();
        pulled();
        // Greater than 0 because the task row always follows its title row.
        waitFor(() -> find(list.getAdapter(), TestTask.class) > 0);
        assertTrue(text(list, 0, R.id.home_info_rank).matches("第\\d+名"));
        List<?> scores = (List<?>) list.getAdapter().getItem(2);
        assertEquals(7, scores.size());
        assertEquals("质量保证", ((MyCategory) scores.get(0)).category_name);
        int task = find(list.getAdapter(), TestTask.class);
        assertEquals("任务提醒", text(list, task - 1, R.id.home_title_title));
        assertEquals("新员工入职综合测试", text(list, task, R.id.mission_name));
        assertEquals("质量部  ·  2024-05-12", text(list, task, R.id.mission_time));
        assertEquals("(已完成0%)", text(list, task, R.id.finish_status));
        LinearLayout chart = list.getAdapter().getView(2, null, list).findViewById(R.id.home_capacity);
        // The chart's first child is drawn onto a 600×600 bitmap; the test only needs it to draw
        // without throwing.
        chart.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));

        // 热门一行 → 试卷详情; 任务一行 → 开始这份试卷
        list.performItemClick(null, 4, 4);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(TestPaperDetailActivity.class.getName(), next[0].getComponent().getClassName());
        list.performItemClick(null, task, task);
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(TestQasActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("KEY_TEST_QUESTIONS").contains("新员工入职综合测试"));
    }
}
