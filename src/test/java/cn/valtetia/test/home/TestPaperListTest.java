/*
 * Covers the paper list reached from the home screen. Its helpers are shared through static
 * import: openFromHome opens the list, page finds a tab fragment by its pager tag, and loaded
 * waits for a fragment's data. The test checks that both the hot and newest tabs load 10 rows,
 * grow to 12 on load-more and return to 10 on refresh.
 */
package cn.valtetia.test.home;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestPaperListActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.fragment.home.HomeFragment;
import cn.valtetia.test.fragment.util.PubTestPaperListBaseFragment;

import static cn.valtetia.test.home.HomeDashboardTest.*;
import static org.junit.Assert.*;

public class TestPaperListTest extends AppTest {
    /** 首页 "热门测试榜TOP3 / 更多试卷" → 试卷列表 */
    static TestPaperListActivity openFromHome() {
        MainActivity main = start(MainActivity.class, null);
        // The home fragment is taken as the first fragment the main activity's manager holds.
        HomeFragment home = (HomeFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        pulled();
        ListView list = home.listView;
        // Row index 3 is the entry that opens the list, so the wait needs more than three rows
        // before clicking it.
        waitFor(() -> list.getAdapter().getCount() > 3);
        list.performItemClick(null, 3, 3);
        Intent next = nextStarted(main);
        assertEquals(TestPaperListActivity.class.getName(), next.getComponent().getClassName());
        return start(TestPaperListActivity.class, next);
    }

    static PubTestPaperListBaseFragment page(TestPaperListActivity a, int position) {
        // Pager fragments carry the "android:switcher:<pager id>:<position>" tag, here for
        // title_list_vp; 0 is the hot tab and 1 the newest.
        return (PubTestPaperListBaseFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.title_list_vp + ":" + position);
    }

    /** 列表加载完 (没有在刷新的请求) 时的行数 */
    static int loaded(PubTestPaperListBaseFragment f, int rows) {
        pulled();
        // Waits on the fragment's own papers list, then returns the adapter count so callers can
        // check that the list view shows the same number.
        waitFor(() -> f.papers.size() == rows);
        return f.listView.getAdapter().getCount();
    }

    @Test
    public void hotAndNewPagesRefreshAndLoadMore() {
        TestPaperListActivity a = openFromHome();
        PubTestPaperListBaseFragment hot = page(a, 0);
        assertEquals(10, loaded(hot, 10));
        // Load-more appends a second page, 10 + 2 = 12, which shows the server has 12 papers in
        // all.
        hot.onLoadMore();
        assertEquals(12, loaded(hot, 12));
        // Refresh reloads from the first page and drops the appended rows, back to 10.
        hot.refreshView.startRefresh();
        assertEquals(10, loaded(hot, 10));

        click(a, R.id.title_list_new);
        PubTestPaperListBaseFragment newest = page(a, 1);
        assertEquals(10, loaded(newest, 10));
        assertEquals("年度GMP综合考核", text(newest.listView, 0, R.id.title_info_title));
        assertEquals("2024-05-17", text(newest.listView, 0, R.id.title_list_time));
        assertEquals("8", text(newest.listView, 0, R.id.title_num));
        newest.onLoadMore();
        assertEquals(12, loaded(newest, 12));
        // The last of the 12 newest rows is the oldest paper.
        assertEquals("GMP基础知识测试", text(newest.listView, 11, R.id.title_info_title));
    }
}
