/*
 * Base search screen that shows hot and history search words as one flat list. Each group has a
 * header row of type 0, followed by word rows of type 1. Subclasses fill hotWords and historyWords
 * and then call refreshTitles to rebuild the list the adapter shows.
 */
package cn.valtetia.test.activity.util;

import android.os.Bundle;
import android.widget.ListView;

import cn.valtetia.test.R;
import cn.valtetia.test.adapter.search.SearchTitleAdapter;
import cn.valtetia.test.bean.util.TitleType;

import java.util.ArrayList;
import java.util.List;

public class SearchBaseActivity extends BaseWithTranslucentActivity {
    public SearchTitleAdapter adapter = null;
    public ListView listView = null;
    /**
     * Shared with the adapter as the same instance; refreshTitles clears and refills it in place.
     */
    public List<TitleType> titles = new ArrayList<>();
    public List<String> hotWords = new ArrayList<>();
    public List<String> historyWords = new ArrayList<>();

    /**
     * 设置列表
     */
    private void initList() {
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new SearchTitleAdapter(activity, titles);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRightClick() {
        finish();
    }

    /**
     * Rebuilds titles from scratch each time. For example, hot words a and b with no history give
     * four rows: hot header, a, b, history header.
     */
    public void refreshTitles() {
        titles.clear();
        // 0: 分组标题, 1: 搜索词
        titles.add(new TitleType("热门搜搜", 0));
        for (int i = 0, count = hotWords.size(); i < count; i++) {
            titles.add(new TitleType(hotWords.get(i), 1));
        }
        titles.add(new TitleType("历史搜搜", 0));
        for (int i = 0, count = historyWords.size(); i < count; i++) {
            titles.add(new TitleType(historyWords.get(i), 1));
        }
        // Needed because titles was changed in place and the adapter must redraw from it.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Requires the launching intent to carry extras; the stored search text defaults to empty
        // and the hint defaults to 搜索.
        Bundle bundle = getIntent().getExtras();
        setNavBarWithHintAndFlag(bundle.getString("KEY_SEARCH_PARAM", ""), bundle.getString("KEY_SEARCH_HINT", "搜索"), true, -1, "", -1, "取消");
        //l init UI components
        initList();
    }
}
