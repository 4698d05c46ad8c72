/*
 * Lets the user pick test-paper tags from a grid and returns the search text plus the chosen tag
 * ids, comma-joined, as an activity result. onCreate records the ids passed in and builds the grid
 * over tagList. requestTags then fills the grid from the cache and again from the server, both
 * times through loadTags. loadTags appends a synthetic "全部" entry as the last element of tagList,
 * and the click handler, updateAllItemState and submitSelection all depend on that last slot.
 * initGridView has to run before any loadTags call, because loadTags refreshes tagAdapter.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.valtetia.test.R;
import cn.valtetia.test.adapter.TestPaperSearchFilterAdapter;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.home.TestPaperTagBean;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ListCacheManager;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索试卷界面
 */
public class TestPaperSearchFilterActivity extends BaseWithTranslucentActivity {


    /**
     * Both launchers store one of these under KEY_DEST; only DEST_SEARCH changes anything, by
     * opening the soft keyboard in onCreate.
     */
    private static int DEST_FILTER = 1;
    private static int DEST_SEARCH = 0;
    /**
     * Tag ids received at launch; each loadTags call marks the parsed tags whose id appears here.
     */
    private List<String> selectedTagIds = new ArrayList<>();
    private TestPaperSearchFilterAdapter tagAdapter = null;

    /**
     * Backs the grid adapter; once tags are loaded, its last element is the "全部" entry rather than
     * a real tag.
     */
    private List<TestPaperTagBean> tagList = new ArrayList<TestPaperTagBean>();

    /**
     * Invalid JSON or an empty parsed list leaves tagList untouched, but the adapter is refreshed
     * in every case.
     */
    private void loadTags(JSONObject json) {
        if (!CommonUtil.isValid(json)) {
            return;
        }
        List<TestPaperTagBean> list = JsonUtils.parseList(json, TestPaperTagBean.class);
        if (CommonUtil.isNotEmpty(list)) {
            // Stores the raw reply under the key that requestTags reads, so the next launch can
            // show tags before the network answers.
            ListCacheManager.getInstance().put("KEY_TEST_PAPER_TAG", json.toString());
            // Clearing first matters because this runs once for the cached copy and again for the
            // server reply; without it, the tags and a second "全部" entry would pile up.
            tagList.clear();
            tagList.addAll(list);

            TestPaperTagBean allItem = new TestPaperTagBean();
            allItem.tag_name = "全部";

            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                TestPaperTagBean tag = tagList.get(i);
                if (selectedTagIds.contains(tag.tag_id)) {
                    tag.isSelect = true;
                }
                // 拼接全部的试卷
                if (CommonUtil.isNotEmpty(allItem.tag_id)) {
                    allItem.tag_id += ",";
                }
                // Builds the "全部" entry's tag_id by joining the real tag ids with commas, adding
                // the separator only once the string is non-empty.
                allItem.tag_id += tag.tag_id;
            }
            // Added after the loop, so it sits at the final index and is never checked against
            // selectedTagIds.
            tagList.add(allItem);

            // 更新"全部"的状态
            updateAllItemState();

        }
        tagAdapter.notifyDataSetChanged();
    }

    private void initGridView() {
        tagAdapter = new TestPaperSearchFilterAdapter(activity, tagList);

        GridView gridView = (GridView) findViewById(R.id.test_paper_search_filter_grid_view);
        gridView.setAdapter(tagAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click id is used directly as an index into tagList.
                TestPaperTagBean bean = tagList.get((int) id);
                // Tapping "全部" sets every entry, itself included, to the opposite of its own mark.
                // If three of four tags are on, "全部" is off, so one tap turns all four on and a
                // second tap clears them.
                boolean isSelect = !bean.isSelect;
                // The "全部" item is recognised by its place at the end of the list.
                if ((int) id == tagList.size() - 1) {
                    // 全部
                    for (TestPaperTagBean item : tagList) {
                        item.isSelect = isSelect;
                    }
                } else {
                    // 标签
                    bean.isSelect = isSelect;
                    // 同时更新全部标签的状态
                    updateAllItemState();
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins the ids of the selected real tags, stopping before the trailing "全部" entry, and
     * returns them with the titleEdit text. With no tags loaded, size is -1, the loop does
     * nothing, and the tag string is empty. Selecting everything sends each id one by one, never
     * the "全部" entry's own joined id.
     */
    private void submitSelection() {
        String tagIds = "";
        int size = tagList.size() - 1;
        for (int i = 0; i < size; i++) {
            if (tagList.get(i).isSelect) {
                if (CommonUtil.isNotEmpty(tagIds)) {
                    tagIds += ",";
                }
                tagIds += tagList.get(i).tag_id;
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SEARCH_PARAM", CommonUtil.getText(titleEdit));
        bundle.putString("KEY_TEST_PAPER_TAG", tagIds);
        intent.putExtras(bundle);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void requestTags() {
        // Cached tags are shown at once; a bad cached string is only printed, and the server
        // request still follows.
        String cachedString = ListCacheManager.getInstance().getString("KEY_TEST_PAPER_TAG");
        if (CommonUtil.isNotEmpty(cachedString)) {
            try {
                loadTags(new JSONObject(cachedString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!CommonUtils.isNetworkConnected(activity)) {
            return;
        }
        String url = "https://www.quizhub.example/api.php?c=test&m=get_test_paper_tag";
        JSONObject params = JsonUtils.buildParams();
        HttpLoader.post(url, params, new HttpLoader.ResultCallback() {
            @Override
            public void onSuccess(String url, JSONObject jsonObject) {
                // A reply that fails isSuccess is ignored, so whatever the cache showed stays.
                if (JsonUtils.isSuccess(jsonObject)) {
                    loadTags(jsonObject);
                }
            }

            @Override
            public void onError(String url, VolleyError error) {
                Logger.e(error, "");
            }
        });
    }

    /**
     * The two launchers put the same keys and differ only in KEY_DEST; tags is a comma-joined id
     * string of the kind submitSelection returns.
     */
    public static final void startFilter(Activity activity, int requestCode, String key, String tags) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SEARCH_PARAM", key);
        bundle.putString("KEY_TEST_PAPER_TAG", tags);
        bundle.putInt("KEY_DEST", DEST_FILTER);
        CommonUtil.startActivityForResult(activity, TestPaperSearchFilterActivity.class, requestCode, bundle);
    }

    public static final void startSearch(Activity activity, int requestCode, String key, String tags) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SEARCH_PARAM", key);
        bundle.putString("KEY_TEST_PAPER_TAG", tags);
        bundle.putInt("KEY_DEST", DEST_SEARCH);
        CommonUtil.startActivityForResult(activity, TestPaperSearchFilterActivity.class, requestCode, bundle);
    }

    /**
     * Marks "全部" as selected only when every real tag is selected. It reads the last element, so
     * it must run only after the "全部" entry has been appended.
     */
    private void updateAllItemState() {
        int size = tagList.size() - 1;
        boolean isSelect = true;
        for (int i = 0; i < size; i++) {
            if (!tagList.get(i).isSelect) {
                isSelect = false;
                break;
            }
        }
        // 更新"全部"的选择状态
        tagList.get(tagList.size() - 1).isSelect = isSelect;
    }

    /**
     * The key argument is not used; submitSelection reads the text straight from titleEdit.
     */
    @Override
    public void onSearchSubmit(String key) {
        submitSelection();

    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED and no data.
     */
    @Override
    public void onRightClick() {
        finish();
    }

    public void onClickConfirmFilter(View v) {
        submitSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_paper_search_filter);

        Bundle bundle = getIntent().getExtras();
        // A missing or empty string means no preselection; "3,7" becomes the ids "3" and "7".
        String tagIds = bundle.getString("KEY_TEST_PAPER_TAG", "");
        if (CommonUtil.isNotEmpty(tagIds)) {
            String[] ids = tagIds.split(",");
            for (String tag : ids) {
                selectedTagIds.add(tag);
            }
        }
        setNavBarWithHintAndFlag(bundle.getString("KEY_SEARCH_PARAM"),
                "搜索试卷", true, -1, "", -1, "取消");
        if (DEST_SEARCH == bundle.getInt("KEY_DEST")) {
            CommonUtil.showSoftInput(titleEdit);
        }

        // The grid is set up before requestTags because a cache hit calls loadTags directly, and
        // loadTags refreshes the adapter.
        initGridView();
        requestTags();
    }
}
