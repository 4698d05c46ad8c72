/*
 * Loads one page of papers from the search endpoint into the shared papers list, passing "1" as
 * the first form argument together with the host activity's keyword and filter tag. page controls
 * both replacement and appending, and it moves forward only when a page brings results. Errors and
 * server messages are always shown.
 */
package cn.valtetia.test.fragment.home;

import cn.valtetia.test.bean.home.EncQueryTestPaper;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.fragment.util.PubTestPaperListBaseFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

/**
 * 热门榜单
 */
public class PubTestPaperListHotFragment extends PubTestPaperListBaseFragment {

    @Override
    public void loadPapers() {
        if (CommonUtils.checkNetworkWithToast(listActivity)) {
            // keyword and filterTag are read from the hosting list activity each time, so a new
            // search term takes effect on the next load.
            EncQueryTestPaper form = new EncQueryTestPaper("1", listActivity.keyword, listActivity.filterTag, page);
            HttpLoader.post("https://api.quizapp.example/api.php?c=test&m=search", JsonUtils.buildParams(form), new HttpLoader.ResultCallback() {
                @Override
                public void onError(String tag, VolleyError error) {
                    // Both indicators stop on every outcome, whether refresh or load-more started
                    // the request.
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();

                    JsonUtils.handleError(tag, error);
                }

                @Override
                public void onSuccess(String tag, JSONObject result) {
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();
                    if (JsonUtils.isSuccess(result)) {
                        // page 1 means a fresh load, so old papers are replaced; any later page is
                        // appended.
                        if (page == 1) {
                            papers.clear();
                        }
                        List<TestPaper> tPapers = JsonUtils.parseNestedList(result, "test_list", TestPaper.class);
                        if (CommonUtil.hasItems(tPapers)) {
                            // Advances only on a non-empty page: page 1 with 10 papers moves to 2,
                            // and an empty page 2 stays at 2, so the next load-more asks for it
                            // again.
                            page++;
                        }
                        papers.addAll(tPapers);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showJsonMessage(result);
                    }
                }
            });
        } else {
            // checkNetworkWithToast has already told the user, so only the indicators are stopped.
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }
}
