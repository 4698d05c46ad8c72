/*
 * Covers the search filter reached from the paper list title. The filter screen loads seven tags,
 * the last being the select-all entry. A keyword plus one tag is sent back to the list as an
 * activity result, and both tabs must then reload with the one matching paper. Reopening the
 * filter must show the same keyword and tag again.
 */
package cn.valtetia.test.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestPaperListActivity;
import cn.valtetia.test.activity.home.TestPaperSearchFilterActivity;
import cn.valtetia.test.fragment.util.PubTestPaperListBaseFragment;

import static cn.valtetia.test.home.TestPaperListTest.*;
import static cn.valtetia.test.home.HomeDashboardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TestPaperSearchFilterTest extends AppTest {
    static GridView tags(Activity a) {
        return a.findViewById(R.id.test_paper_search_filter_grid_view);
    }

    static boolean selected(GridView grid, int position) {
        // getView with a null convertView builds a fresh row, so the selected state read here
        // comes from the adapter's data and not from a recycled view.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.test_paper_search_filter_tag).isSelected();
    }

    @Test
    public void keywordAndTagNarrowTheLists() {
        TestPaperListActivity list = openFromHome();
        PubTestPaperListBaseFragment hot = page(list, 0);
        loaded(hot, 10);
        click(list, R.id.layout_nav_bar_title);
        Intent search = nextStarted(list);
        TestPaperSearchFilterActivity a = start(TestPaperSearchFilterActivity.class, search);
        GridView grid = tags(a);
        // Tags arrive from the server, hence the poll; index 6, the last, is the select-all entry.
        waitFor(() -> grid.getAdapter().getCount() == 7);
        assertEquals("全部", ((TextView) grid.getAdapter().getView(6, null, grid).findViewById(R.id.test_paper_search_filter_tag)).getText().toString());
        // Clicking select-all selects all seven entries, itself included; a second click clears
        // them all.
        grid.performItemClick(null, 6, 6);
        for (int i = 0; i < 7; i++) assertTrue(selected(grid, i));
        grid.performItemClick(null, 6, 6);
        for (int i = 0; i < 7; i++) assertFalse(selected(grid, i));
        grid.performItemClick(null, 1, 1); // 质量体系
        a.titleEdit.setText("质量");
        a.onClickConfirmFilter(null);
        assertTrue(a.isFinishing());
        // Hands the filter's result intent to the list as onActivityResult would, since nothing
        // delivers it automatically in this test.
        shadowOf(list).receiveResult(search, Activity.RESULT_OK, shadowOf(a).getResultIntent());

        // The keyword and tag narrow the hot tab down to a single paper.
        assertEquals(1, loaded(hot, 1));
        assertEquals("质量保证体系专项", text(hot.listView, 0, R.id.title_info_title));
        click(list, R.id.title_list_new);
        PubTestPaperListBaseFragment newest = page(list, 1);
        // The newest tab applies the same filter when it loads, giving the same single paper.
        assertEquals(1, loaded(newest, 1));
        assertEquals("质量保证体系专项", text(newest.listView, 0, R.id.title_info_title));
        assertEquals("质量", list.titleEdit.getText().toString());

        // 再打开筛选: 关键词和已选的标签还在
        list.onClickFilter(null);
        TestPaperSearchFilterActivity again = start(TestPaperSearchFilterActivity.class, nextStarted(list));
        waitFor(() -> tags(again).getAdapter().getCount() == 7);
        assertTrue(selected(tags(again), 1));
        // Only tag 1 was chosen after the clear, so tag 0 must stay unselected.
        assertFalse(selected(tags(again), 0));
        assertEquals("质量", again.titleEdit.getText().toString());
    }
}
