/*
 * Question search screen that lists history and hot keywords as titles for the SearchBaseActivity
 * base. It runs in one of two modes, set by KEY_FROM_ACTIVITY. Mode 0 (startSearch) hands the
 * keyword to TestQaListActivity.openSearchResult. Mode 1 (startSearchForResult) returns the
 * keyword to the caller as a RESULT_OK result and finishes. History is kept most-recent-first,
 * capped at 20 and written to ListCacheManager after every change. Hot words show the cached copy
 * at once and are replaced when the server list arrives.
 */
package cn.valtetia.test.activity.home;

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

/**
 * 搜索试题
 */
public class TestQaSearchActivity extends SearchBaseActivity {

    /**
     * Mode 0: no caller waits for a result, so a submitted keyword opens the results list instead.
     */
    public static final void startSearch(final Activity activity) {
        Bundle extras = new Bundle();
        extras.putInt("KEY_FROM_ACTIVITY", 0);
        extras.putString("KEY_SEARCH_HINT", "搜索试题");
        CommonUtil.startActivity(activity, TestQaSearchActivity.class, extras);
    }

    /**
     * Mode 1: the caller gets the submitted keyword back in onActivityResult under
     * KEY_SEARCH_PARAM, the key TestQaListActivity reads.
     */
    public static final void startSearchForResult(final Activity activity, final int requestCode, final String keyword) {
        Bundle extras = new Bundle();
        extras.putInt("KEY_FROM_ACTIVITY", 1);
        extras.putString("KEY_SEARCH_HINT", "搜索试题");
        extras.putString("KEY_SEARCH_PARAM", keyword);
        CommonUtil.startActivityForResult(activity, TestQaSearchActivity.class, requestCode, extras);
    }

    /**
     * A repeated keyword moves to the front instead of being duplicated. Example: with 20 entries
     * and a new word, the list is cut to the first 19 and the word is inserted at 0, giving 20. If
     * the word was already present, removing it leaves 19 and no cut happens.
     */
    private void addToSearchHistory(final String text) {
        if (historyWords.contains(text)) {
            historyWords.remove(text);
        }
        if (historyWords.size() >= 20) {
            // subList returns a view, so it is copied into a new ArrayList before the insert at
            // index 0 below.
            historyWords = new ArrayList<String>(historyWords.subList(0, 19));
        }
        historyWords.add(0, text);
        // The persisted list is rewritten on every submit, and refreshTitles rebuilds the
        // displayed rows from historyWords.
        ListCacheManager.getInstance().putList("KEY_QT_SEARCH_HIS", historyWords);
        refreshTitles();
    }

    private void loadHistoryWords() {
        // A null or empty cache gives a fresh ArrayList, so later remove and add calls always have
        // a list to work on.
        List<String> temp = ListCacheManager.getInstance().getList("KEY_QT_SEARCH_HIS");
        if (CommonUtil.isEmpty(temp)) {
            historyWords = new ArrayList<String>();
        } else {
            historyWords = temp;
        }
        refreshTitles();
    }

    private void loadHotWords() {
        // The cached hot words are shown before the request, so the section is filled even when
        // the request fails.
        List<String> temp = ListCacheManager.getInstance().getList("KEY_QT_SEARCH_HOTWORD");
        if (CommonUtil.isEmpty(temp)) {
            hotWords = new ArrayList<String>();
        } else {
            hotWords = temp;
        }
        refreshTitles();
        HttpLoader.post("https://www.quiz.example/api.php?c=test&m=get_hot_keyword", JsonUtils.buildParams(), new HttpLoader.ResultCallback() {

            @Override
            public void onError(String requestUrl, VolleyError error) {
                // Failures are only logged; the cached hot words stay on screen.
                com.orhanobut.logger.Logger.e(error, "");
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject jsonObject) {
                if (JsonUtils.isSuccess(jsonObject)) {
                    JSONArray array = JsonUtils.getDataArray(jsonObject);
                    // An empty server list leaves both the cache and the displayed words as they
                    // were.
                    if (CommonUtil.hasItems(array)) {
                        List<String> words = new ArrayList<String>();
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            words.add(array.optString(i));
                        }
                        ListCacheManager.getInstance().putList("KEY_QT_SEARCH_HOTWORD", words);
                        hotWords = words;
                        refreshTitles();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose type is 1 act as search terms when tapped; taps on any other type do
                // nothing.
                TitleType titleType = titles.get((int) id);
                if (titleType.type == 1) {
                    onSearchSubmit(titleType.title);
                }
            }
        });
        loadHistoryWords();
        loadHotWords();
    }

    @Override
    public void onSearchSubmit(final String param) {
        // An empty keyword is not added to history, but it is still returned or searched below.
        if (CommonUtil.isNotEmpty(param)) {
            addToSearchHistory(param);
        }
        int fromActivity = getIntent().getExtras().getInt("KEY_FROM_ACTIVITY");
        // Mode 1 hands the keyword back instead of searching here.
        if (1 == fromActivity) { // 需要把搜索词返回给调用方
            Intent data = new Intent();
            Bundle extras = new Bundle();
            extras.putString("KEY_SEARCH_PARAM", param);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Passing true closes this search screen once results open; if nothing is found, the
            // screen stays open to allow another try.
            TestQaListActivity.openSearchResult(activity, -1, param, true);
        }
    }
}
