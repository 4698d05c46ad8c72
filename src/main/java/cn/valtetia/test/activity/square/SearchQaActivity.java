/*
 * Search screen for questions, built on SearchBaseActivity's list of titles. On creation it shows
 * the cached search history and hot keywords, then fetches fresh hot keywords from the server;
 * ListCacheManager keeps each list under its own key. Submitting a keyword, or tapping a title of
 * type 1, adds it to the history and then either returns it to the caller or opens QaListActivity,
 * depending on how the screen was opened.
 */
package cn.valtetia.test.activity.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.activity.util.SearchBaseActivity;
import cn.valtetia.test.bean.util.TitleType;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ListCacheManager;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchQaActivity extends SearchBaseActivity {

    /**
     * KEY_FROM_ACTIVITY 0 makes onSearchSubmit open the question list instead of returning a
     * result.
     */
    public static final void openSearch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_FROM_ACTIVITY", 0);
        bundle.putString("KEY_SEARCH_HINT", "搜索问题");
        CommonUtil.startActivity(from, SearchQaActivity.class, bundle);
    }

    /**
     * KEY_FROM_ACTIVITY 1 makes onSearchSubmit return the keyword under KEY_SEARCH_PARAM, the same
     * key used here to pass the current keyword in.
     */
    public static final void openSearchForResult(Activity from, int requestCode, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SEARCH_PARAM", keyword);
        bundle.putString("KEY_SEARCH_HINT", "搜索问题");
        bundle.putInt("KEY_FROM_ACTIVITY", 1);
        CommonUtil.startActivityForResult(from, SearchQaActivity.class, requestCode, bundle);
    }

    private void addToSearchHistory(String keyword) {
        // Removing an existing copy first means a repeated search moves to the front instead of
        // appearing twice.
        if (historyWords.contains(keyword))
            historyWords.remove(keyword);
        // Keep at most 20 entries, newest first
        if (historyWords.size() >= 20)
            historyWords = new ArrayList<String>(historyWords.subList(0, 19));
        // Example: with 20 entries that do not include the keyword, the list is cut to the first
        // 19 and the new word makes 20 again. If the keyword was already among the 20, removing it
        // leaves 19 and no cut happens.
        historyWords.add(0, keyword);
        // The list is written back on every change so it survives across launches.
        ListCacheManager.getInstance().putList("KEY_QA_SEARCH_HIS", historyWords);
        refreshTitles();
    }

    private void loadHistoryWords() {
        List<String> cache = ListCacheManager.getInstance().getList("KEY_QA_SEARCH_HIS");
        // A null or empty cache becomes a new mutable list, so later add and remove calls have a
        // list to act on.
        if (CommonUtil.isEmpty(cache))
            historyWords = new ArrayList<String>();
        else
            historyWords = cache;
        refreshTitles();
    }

    private void loadHotWords() {
        List<String> cache = ListCacheManager.getInstance().getList("KEY_QA_SEARCH_HOTWORD");
        if (CommonUtil.isEmpty(cache))
            hotWords = new ArrayList<String>();
        else
            hotWords = cache;
        refreshTitles();

        // The request does not wait for anything; the cached words are already on screen. An empty
        // array, a rejected response or an error leaves them as they are, and an error is only
        // logged.
        HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=get_hot_keyword", JsonUtils.buildParams(),
                new HttpLoader.ResultCallback() {
                    @Override
                    public void onSuccess(String url, JSONObject object) {
                        if (JsonUtils.isSuccess(object)) {
                            JSONArray array = JsonUtils.getDataArray(object);
                            if (CommonUtil.hasItems(array)) {
                                List<String> words = new ArrayList<String>();
                                int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    words.add(array.optString(i));
                                }
                                // Only a non-empty server list replaces the cache, so one empty
                                // reply does not wipe the stored hot words.
                                ListCacheManager.getInstance().putList("KEY_QA_SEARCH_HOTWORD", words);
                                SearchQaActivity.this.hotWords = words;
                                refreshTitles();
                            }
                        }
                    }

                    @Override
                    public void onError(String url, VolleyError error) {
                        com.orhanobut.logger.Logger.e(error, "");
                    }
                });
    }

    @Override
    public void onSearchSubmit(String keyword) {
        if (CommonUtil.isNotEmpty(keyword))
            addToSearchHistory(keyword);
        // Both openers put KEY_FROM_ACTIVITY in the extras. A value of 1 sends the keyword back as
        // the result, and anything else opens QaListActivity; the screen finishes either way.
        if (getIntent().getExtras().getInt("KEY_FROM_ACTIVITY") == 1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SEARCH_PARAM", keyword);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            QaListActivity.start(activity, keyword);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into titles.
                TitleType titleType = titles.get((int) id);
                // Only titles of type 1 act as search terms; taps on other types do nothing.
                if (titleType.type == 1)
                    onSearchSubmit(titleType.title);
            }
        });
        // History is loaded before the hot words, and each load calls refreshTitles, so the list
        // is redrawn as each source arrives.
        loadHistoryWords();
        loadHotWords();
    }

}
