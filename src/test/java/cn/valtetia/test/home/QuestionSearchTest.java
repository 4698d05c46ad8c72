/*
 * Search-page helpers and two tests. openSearch builds the intent the page expects, and search
 * types into the title field and fires the keyboard's search action. The first test seeds a
 * 20-entry history and checks the hot-word and history sections. It checks that a hot word with no
 * hits keeps the page and that a hit finishes it. Both words must go to the front of the history,
 * capped at 20, and results must page 10 then 15. The second test re-searches from the result
 * page's title.
 */
package cn.valtetia.test.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestQaListActivity;
import cn.valtetia.test.activity.home.TestQaSearchActivity;
import cn.valtetia.test.bean.util.TitleType;
import cn.valtetia.test.util.ListCacheManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuestionSearchTest extends AppTest {
    /** 像 startSearch 那样打开搜索页 */
    static TestQaSearchActivity openSearch() {
        return start(TestQaSearchActivity.class, new Intent().putExtra("KEY_FROM_ACTIVITY", 0).putExtra("KEY_SEARCH_HINT", "搜索试题"));
    }

    /** 在标题栏输入, 按键盘上的搜索 */
    static void search(TestQaSearchActivity s, String keyword) {
        EditText title = s.findViewById(R.id.layout_nav_bar_title);
        title.setText(keyword);
        title.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static int indexOf(List<TitleType> titles, String title) {
        // Returns the first matching title, or -1.
        for (int i = 0; i < titles.size(); i++) if (titles.get(i).title.equals(title)) return i;
        return -1;
    }

    @Test
    public void hotWordsHistoryAndPagedResults() {
        List<String> history = new ArrayList<>();
        // Twenty entries is exactly the cap, so new words must push old ones out.
        for (int i = 1; i <= 20; i++) history.add("旧词" + i);
        ListCacheManager.getInstance().putList("KEY_QT_SEARCH_HIS", history);
        TestQaSearchActivity s = openSearch();
        // Waits for the hot-word reply; position 0 is the section header, so a hot word is always
        // above 0.
        waitFor(() -> indexOf(s.titles, "清场") > 0);
        assertEquals("热门搜搜", s.titles.get(0).title);
        int hot = indexOf(s.titles, "验证");
        // Hot words are listed before the history header.
        assertTrue(hot < indexOf(s.titles, "历史搜搜"));
        s.listView.performItemClick(null, hot, hot);
        waitForToast("没有搜索到内容");
        assertFalse(s.isFinishing());

        search(s, "应当");
        waitFor(s::isFinishing);
        // The expected history puts "应当" first, then the hot word tapped earlier even though it
        // found nothing. subList(0, 20) of these 22 entries drops 旧词19 and 旧词20.
        history.add(0, "验证");
        history.add(0, "应当");
        assertEquals(history.subList(0, 20), ListCacheManager.getInstance().getList("KEY_QT_SEARCH_HIS"));
        TestQaListActivity list = start(TestQaListActivity.class, nextStarted(s));
        // The first page holds 10 rows, and one more page adds 5.
        assertEquals(10, list.listView.getAdapter().getCount());
        list.onLoadMore();
        waitFor(() -> list.listView.getAdapter().getCount() == 15);
        assertEquals("应当", ((EditText) list.findViewById(R.id.layout_nav_bar_title)).getText().toString());
    }

    /** 结果页点标题: 搜索页把新词交回, 结果页按新词重新加载第 1 页 */
    @Test
    public void titleTapSearchesAgainFromResults() {
        TestQaSearchActivity s = openSearch();
        search(s, "应当");
        waitFor(s::isFinishing);
        TestQaListActivity list = start(TestQaListActivity.class, nextStarted(s));
        // onTitleClick reports the tap as handled.
        assertTrue(list.onTitleClick());
        ShadowActivity.IntentForResult again = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1000, again.requestCode);
        TestQaSearchActivity s2 = start(TestQaSearchActivity.class, again.intent);
        // The search page opens with the current keyword already in the title.
        assertEquals("应当", ((EditText) s2.findViewById(R.id.layout_nav_bar_title)).getText().toString());
        search(s2, "偏差");
        // Launched for a result, the search page finishes at once, unlike the first search above.
        assertTrue(s2.isFinishing());
        shadowOf(list).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(s2).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // "偏差" has one hit, so one row means the list reloaded for the new word.
        waitFor(() -> list.listView.getAdapter().getCount() == 1);
        assertEquals("偏差", ((EditText) list.findViewById(R.id.layout_nav_bar_title)).getText().toString());
    }
}
