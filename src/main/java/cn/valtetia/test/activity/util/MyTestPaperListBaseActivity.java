/*
 * Abstract list of test papers with pull-to-refresh and load-more. A subclass implements
 * loadTestPapers, reading pageIndex and filling testPapers. Refresh resets pageIndex to 1 and
 * load-more keeps it, so the subclass must advance it after each page. Tapping a row opens its
 * questions with request code 1000. A RESULT_OK return fetches that paper again by its
 * test_result_id and copies the result into selectedPaper in place.
 */
package cn.valtetia.test.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.R;
import cn.valtetia.test.adapter.my.TestPaperAdapter;
import cn.valtetia.test.bean.home.EncKeyTestResultId;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.request.RequestUtils;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class MyTestPaperListBaseActivity extends BaseRefreshListViewActivity {
    /**
     * Starts at 1 and is reset to 1 on refresh; this class never increments it.
     */
    public int pageIndex = 1;
    /**
     * The adapter is built on this same list instance, so subclasses must change its contents
     * rather than assign a new list.
     */
    public List<TestPaper> testPapers = new ArrayList<TestPaper>();
    public TestPaperAdapter adapter = null;
    /**
     * Remembers the tapped paper so the result handler can update that entry.
     */
    public TestPaper selectedPaper = null;

    /**
     * 设置列表,Item的点击事件和加载
     */
    private void setupList() {
        super.initRefreshView();
        adapter = new TestPaperAdapter(activity, testPapers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id rather than the position as the index into testPapers.
                selectedPaper = testPapers.get((int) id);//id:选择的项目序号
                RequestUtils.loadTestQuestions(activity, 1000, selectedPaper.test_id, selectedPaper.test_result_id, false);
            }
        });
    }

    @Override
    public void onRefresh() {
        //操作后加载
        pageIndex = 1;
        loadTestPapers();
    }

    @Override
    public void onLoadMore() {
        //操作后加载
        loadTestPapers();
    }

    public abstract void loadTestPapers();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates run only for RESULT_OK on request code 1000 after a paper was tapped; the result
        // data must carry extras.
        if (resultCode == RESULT_OK && requestCode == 1000 && CommonUtil.isNotNull(selectedPaper)) {
            TestPaper paper = (TestPaper) data.getExtras().getSerializable("KEY_TEST_PAPER");
            if (CommonUtils.isNetworkConnected(activity) && CommonUtil.isNotNull(paper)) {
                // The request uses test_result_id from the returned paper, not from selectedPaper.
                HttpLoader.post("https://www.testserver.example/api.php?c=user&m=get_test_item", JsonUtils.buildParams(new EncKeyTestResultId(paper.test_result_id)), new HttpLoader.ResultCallback() {
                    @Override
                    public void onError(String url, VolleyError error) {
                        JsonUtils.handleError(url, error);
                    }

                    @Override
                    public void onSuccess(String url, JSONObject response) {
                        if (JsonUtils.isSuccess(response)) {
                            // Copies the fields into the existing object, so the adapter's list
                            // entry changes without being replaced.
                            selectedPaper.copy(JsonUtils.parseData(response, TestPaper.class));
                            //update UI
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showJsonMessage(response);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refresh_view_with_title_nav);
        //l init UI components
        setupList();
        // setupList must run before this, since refreshing leads to loadTestPapers filling the
        // list the adapter shows.
        refreshView.startRefresh();
    }
}
