/*
 * Shows a paged, pull-to-refresh list of questions that match a search keyword. openSearchResult
 * fetches page 1 before this screen opens, so the screen only appears when there are results. It
 * passes the keyword and the raw response JSON as extras. onCreate parses that JSON into questions
 * and moves page to 2, so the first load-more asks for the next page. loadQuestions serves both
 * refresh and load-more and writes into the list the adapter is bound to. Tapping the title
 * reopens the search screen for a result, and a returned keyword restarts the list.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.adapter.TestQaAdapter;
import cn.valtetia.test.activity.util.BaseRefreshListViewActivity;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.bean.square.EncPageKeywork;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索试题的结果列表
 */
public class TestQaListActivity extends BaseRefreshListViewActivity {

    /**
     * Bound to the questions list in initList. Loaders only change that list and then call
     * notifyDataSetChanged.
     */
    private TestQaAdapter adapter = null;
    /**
     * The adapter's backing list. It is never reassigned, only cleared and appended, so the
     * adapter always sees the same instance.
     */
    private List<TestQuestion> questions = new ArrayList<TestQuestion>();
    /**
     * Keyword sent with every request. It comes from the launch extras, or from the search
     * screen's result under request code 1000.
     */
    private String searchParam = "";
    /**
     * Next page number to request. It only advances when a non-empty page arrives, so after the
     * prefetched first page it is 2.
     */
    private int page = 1;

    /**
     * Runs the first-page search behind a progress dialog and launches the list only if test_list
     * has items; otherwise it shows a no-results toast. When finishCaller is true, the calling
     * screen closes once the list opens, but it stays open when nothing was found.
     */
    public static final void openSearchResult(final Activity activity, final int requestCode, final String param, final boolean finishCaller) {
        if (CommonUtils.checkNetworkWithToast(activity)) {
            ACApplication.showDialog(activity);
            HttpLoader.post("https://www.quiz.example/api.php?c=test&m=search_question", JsonUtils.buildParams(new EncPageKeywork(1, param)), new HttpLoader.ResultCallback() {
                @Override
                public void onError(String requestUrl, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(requestUrl, error);
                }

                @Override
                public void onSuccess(String requestUrl, JSONObject jsonObject) {
                    ACApplication.dismissDialog();
                    if (JsonUtils.isSuccess(jsonObject)) {
                        // Checking here keeps an empty list screen from ever being opened.
                        if (CommonUtil.isEmpty(JsonUtils.getNestedArray(jsonObject, "test_list"))) {
                            ToastUtils.showMessage("没有搜索到内容");
                        } else {
                            // The whole response travels as a string in the Bundle, and onCreate
                            // parses it again, so the new screen needs no second request for page
                            // 1.
                            TestQaListActivity.launch(activity, requestCode, param, jsonObject.toString());
                            if (finishCaller) {
                                activity.finish();
                            }
                        }
                    } else {
                        ToastUtils.showJsonMessage(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * The two extras keys written here are the ones onCreate reads back.
     */
    private static final void launch(final Activity activity, final int requestCode, final String param, final String json) {
        Bundle extras = new Bundle();
        extras.putString("KEY_SEARCH_PARAM", param);
        extras.putString("KEY_TEST_QA_LIST", json);
        CommonUtil.startActivityForResult(activity, TestQaListActivity.class, requestCode, extras);
    }

    /**
     * The callbacks and the offline branch stop both the refresh and load-more indicators, because
     * either gesture may have started this call.
     */
    private void loadQuestions(final String param) {
        if (checkNetwork(true)) {
            HttpLoader.post("https://www.quiz.example/api.php?c=test&m=search_question", JsonUtils.buildParams(new EncPageKeywork(page, param)), new HttpLoader.ResultCallback() {
                @Override
                public void onError(String requestUrl, VolleyError error) {
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();
                    JsonUtils.handleError(requestUrl, error);
                }

                @Override
                public void onSuccess(String requestUrl, JSONObject jsonObject) {
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();
                    if (JsonUtils.isSuccess(jsonObject)) {
                        // Page 1 means a refresh. Old rows are dropped only after a successful
                        // response, so a failed refresh keeps the current list.
                        if (page == 1) {
                            questions.clear();
                        }
                        List<TestQuestion> temp = JsonUtils.parseNestedList(jsonObject, "test_list", TestQuestion.class);
                        // An empty page leaves page unchanged, so the next load-more asks for the
                        // same page number again.
                        if (CommonUtil.hasItems(temp)) {
                            page++;
                        }
                        questions.addAll(temp);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showJsonMessage(jsonObject);
                    }
                }
            });
        } else {
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    /**
     * initRefreshView from the base class runs first, because the listView and refreshView used
     * below come from it.
     */
    private void initList() {
        super.initRefreshView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into questions, and that question's question_id
                // is handed to TestQaAnswerActivity.fetchAndOpen.
                TestQaAnswerActivity.fetchAndOpen(activity, questions.get((int) id).question_id);
            }
        });

        adapter = new TestQaAdapter(activity, questions);
        listView.setAdapter(adapter);
    }

    public void setNavTitleText(final String text) {
        super.setNavBarWithHint(text, "搜索试题", R.mipmap.ic_nav_back, "", -1, "");
    }

    @Override
    public boolean onTitleClick() {
        // Request code 1000 is the value onActivityResult checks for when the new keyword comes
        // back.
        TestQaSearchActivity.startSearchForResult(activity, 1000, searchParam);
        return true;
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes loadQuestions clear the old rows when the new first page arrives.
        page = 1;
        loadQuestions(searchParam);
    }

    @Override
    public void onLoadMore() {
        loadQuestions(searchParam);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to the 1000 request is used; its extras carry the new keyword
        // under KEY_SEARCH_PARAM.
        if (resultCode == RESULT_OK && 1000 == requestCode) {
            searchParam = data.getExtras().getString("KEY_SEARCH_PARAM");
            setNavTitleText(searchParam);
            // searchParam is already updated here, so any load that follows uses the new keyword.
            refreshView.startRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refresh_view_with_search_nav);
        // Extras are present when the screen was started through launch, carrying the keyword and
        // the prefetched results.
        if (CommonUtil.hasExtras(getIntent().getExtras())) {
            searchParam = getIntent().getExtras().getString("KEY_SEARCH_PARAM", "");
            String listString = getIntent().getExtras().getString("KEY_TEST_QA_LIST", "");
            if (CommonUtil.isNotEmpty(listString)) {
                try {
                    // page moves to 2 as soon as a non-empty list string is present, and that is
                    // what skips the automatic refresh below.
                    page++;
                    questions.addAll(JsonUtils.parseNestedList(new JSONObject(listString), "test_list", TestQuestion.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        setNavTitleText(searchParam);
        initList();
        // page still at 1 means no prefetched results came in, so the first page is loaded now.
        if (page == 1) {
            refreshView.startRefresh();
        }
    }
}
