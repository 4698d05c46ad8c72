/*
 * Covers the paper detail screen. openNewest reaches it the way a user does: home, then the paper
 * list, then the "newest" tab, then its first row. The main test logs in, checks every field of
 * paper 12 and starts the test from the right-hand button. The second test, logged out, checks an
 * unknown paper id, the redirect to login and the offline case, each of which must start nothing.
 */
package cn.valtetia.test.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestPaperDetailActivity;
import cn.valtetia.test.activity.home.TestPaperListActivity;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.fragment.util.PubTestPaperListBaseFragment;

import static cn.valtetia.test.home.HomeDashboardTest.*;
import static cn.valtetia.test.home.TestPaperListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TestPaperDetailTest extends AppTest {
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 试卷列表 "最新" 的第一行 (试卷 12) → 详情 */
    static TestPaperDetailActivity openNewest() {
        TestPaperListActivity list = openFromHome();
        click(list, R.id.title_list_new);
        // page and loaded come from TestPaperListTest, and the newest tab sits at pager position
        // 1.
        PubTestPaperListBaseFragment newest = page(list, 1);
        loaded(newest, 10);
        newest.listView.performItemClick(null, 0, 0);
        Intent[] next = new Intent[1];
        // The assignment inside the lambda both stores the intent and tests it, so polling
        // continues until the row click has actually launched something.
        waitFor(() -> (next[0] = nextStarted(list)) != null);
        return start(TestPaperDetailActivity.class, next[0]);
    }

    @Test
    public void detailShowsThePaperAndStartsTheTest() {
        login(RuntimeEnvironment.getApplication());
        TestPaperDetailActivity a = openNewest();
        assertEquals("年度GMP综合考核", text(a, R.id.test_paper_detail_name));
        assertEquals("8", text(a, R.id.test_question_num));
        assertEquals("困难", text(a, R.id.difficulty));
        // The user count and pass rate change as other tests submit answers, so only their format
        // is checked: digits, and digits followed by "%".
        assertTrue(text(a, R.id.user_count).matches("\\d+"));
        assertTrue(text(a, R.id.pass_rate).matches("\\d+%"));
        assertEquals("覆盖七个能力分类的年度考核。", text(a, R.id.title_detail_description));
        GridView tags = a.findViewById(R.id.title_detail_tag);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(3, tags.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the third tag is read straight
        // from the adapter.
        assertEquals("法规", ((TextView) tags.getAdapter().getView(2, null, tags).findViewById(R.id.test_paper_tag)).getText().toString());
        ImageView cover = a.findViewById(R.id.title_img);
        // The cover image is set asynchronously, so the drawable is polled instead of checked at
        // once.
        waitFor(() -> cover.getDrawable() != null);

        a.onRightClick(); // 立即测试
        waitFor(a::isFinishing);
        Intent next = nextStarted(a);
        assertEquals(TestQasActivity.class.getName(), next.getComponent().getClassName());
        TestQasActivity test = start(TestQasActivity.class, next);
        assertEquals("1/8", text(test, R.id.test_num));
    }

    @Test
    public void unknownPaperLoggedOutAndOffline() {
        logout();
        // With no local user the list still opens, so the detail screen is reached while logged
        // out.
        TestPaperDetailActivity a = openNewest();
        TestPaperDetailActivity.fetchPaper(a, -1, "999");
        waitForToast("试卷不存在");
        // A paper the server does not know only produces the toast; no screen is launched.
        assertNull(nextStarted(a));

        a.onRightClick();
        // While logged out the button sends the user to login, and the detail screen stays open
        // instead of finishing.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertFalse(a.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, fetching even the existing paper 12 shows the offline toast and
        // launches nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestPaperDetailActivity.fetchPaper(a, -1, "12");
        waitForToast("您的网络不给力呀");
        assertNull(nextStarted(a));
    }
}
