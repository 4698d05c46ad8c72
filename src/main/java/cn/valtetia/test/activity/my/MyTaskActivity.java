/*
 * Shows one page at a time of the user's task test papers, built on the list, adapter, refresh
 * view and pageIndex counter inherited from MyTestPaperListBaseActivity. loadTestPapers posts the
 * current pageIndex, and its callback stops both refresh indicators on every path. On success it
 * clears testPapers for page 1, appends the parsed rows, advances pageIndex only when rows
 * arrived, and redraws through the adapter.
 */
package cn.valtetia.test.activity.my;

import android.app.Activity;
import android.os.Bundle;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.MyTestPaperListBaseActivity;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.util.BaseEncKeyPage;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的任务
 */
public class MyTaskActivity extends MyTestPaperListBaseActivity {
    public static final void startMyTaskActivity(Activity activity) {
        CommonUtil.startActivity(activity, MyTaskActivity.class);
    }

    @Override
    public void loadTestPapers() {
        // The offline branch also stops both indicators, so a pull or load-more made without a
        // network does not leave a spinner running.
        if (CommonUtils.checkNetworkWithToast(activity)) {
            HttpLoader.post("https://www.exam-app.example/api.php?c=user&m=get_task", JsonUtils.buildParams(new BaseEncKeyPage(pageIndex)),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onError(String url, VolleyError error) {
                            refreshView.stopRefresh();
                            refreshView.stopLoadMore();
                            JsonUtils.handleError(url, error);
                        }

                        @Override
                        public void onSuccess(String url, JSONObject json) {
                            refreshView.stopRefresh();
                            refreshView.stopLoadMore();
                            if (JsonUtils.isSuccess(json)) {
                                // Old rows are cleared only inside the success branch, so a failed
                                // refresh of page 1 keeps the previous list on screen.
                                if (pageIndex == 1)
                                    testPapers.clear();

                                List<TestPaper> lists = JsonUtils.parseNestedList(json, "test_list",
                                        TestPaper.class);

                                // Paging example: page 1 returning ten papers moves pageIndex to
                                // 2. An empty page 2 leaves it at 2 and appends nothing, so the
                                // next load-more requests page 2 again.
                                if (CommonUtil.isNotEmpty(lists))
                                    pageIndex++;

                                testPapers.addAll(lists);

                                // Notify after both the clear and the append so that one redraw
                                // reflects the final contents of testPapers.
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showJsonMessage(json);
                            }
                        }
                    });
        } else {
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNavBar("我的任务", R.mipmap.ic_nav_back, -1);
    }
}
