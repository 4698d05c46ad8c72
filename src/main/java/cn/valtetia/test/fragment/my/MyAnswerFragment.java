/*
 * Loads the user's own answers page by page into the inherited answers list. onActivityCreated
 * starts the refresh view once, and lazyLoad does nothing. loadAnswers posts the current page, and
 * each callback stops both the refresh and the load-more indicators before any other work. The
 * page counter, the list and the adapter are base-class state that loadAnswers reads and advances.
 */
package cn.valtetia.test.fragment.my;

import android.os.Bundle;

import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.bean.util.BaseEncKeyPage;
import cn.valtetia.test.fragment.util.BaseAnswerListFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

public class MyAnswerFragment extends BaseAnswerListFragment {

    /* 覆写方法 */
    @Override
    public void lazyLoad() {
    }

    @Override
    protected void loadAnswers() {
        // Without a network both indicators are still stopped in the else branch, so neither is
        // left running.
        if (checkNetwork(true)) {
            HttpLoader.post("https://www.app.example/api.php?c=user&m=list_answer", JsonUtils.buildParams(new BaseEncKeyPage(page)),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onError(String tag, VolleyError e) {
                            refreshView.stopRefresh();
                            refreshView.stopLoadMore();

                            JsonUtils.handleError(tag, e);
                        }

                        @Override
                        public void onSuccess(String tag, JSONObject result) {
                            refreshView.stopRefresh();
                            refreshView.stopLoadMore();

                            if (JsonUtils.isSuccess(result)) {
                                // Page 1 replaces the list and later pages append. The counter
                                // moves only on a non-empty page: page 1 with 10 rows clears the
                                // list, adds 10 and sets page to 2, while an empty page 2 leaves
                                // page at 2.
                                if (page == 1) answers.clear();
                                List<Topic> datas = JsonUtils.parseNestedList(result, "answer_list", Topic.class);
                                if (CommonUtil.isNotEmpty(datas)) page++;
                                answers.addAll(datas);
                                adapter.notifyDataSetChanged();
                            } else ToastUtils.showJsonMessage(result);
                        }
                    });
        } else {
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshView.startRefresh();
    }
}
