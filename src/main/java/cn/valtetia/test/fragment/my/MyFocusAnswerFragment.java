/*
 * Lists the answers the user follows, page by page, and drops one from the list once a screen
 * opened from it reports it unfollowed. lazyLoad starts a refresh on first show, and onLazyReload
 * restarts it only for an empty list. loadAnswers posts the current page and appends the parsed
 * "answer_list". onActivityResult checks the returned Topic against the inherited selectedAnswer
 * and removes that row in place without reloading.
 */
package cn.valtetia.test.fragment.my;

import android.app.Activity;
import android.content.Intent;

import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.bean.util.BaseEncKeyPage;
import cn.valtetia.test.fragment.util.BaseAnswerListFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

public class MyFocusAnswerFragment extends BaseAnswerListFragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 1001 is handled here; any other result gets only the
        // superclass handling above.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // The row is touched only when the extras carry a Topic under this key and an answer
            // is still selected.
            if (data.getExtras().containsKey("KEY_TOPIC_ANSWER") && CommonUtil.isNotNull(selectedAnswer)) {
                Topic result = (Topic) data.getExtras().getSerializable("KEY_TOPIC_ANSWER");
                // Removal needs both a matching topic_answer_id and answer_followed false. A
                // still-followed answer or a different id leaves the list unchanged.
                if (ObjectUtil.isEqual(result.topic_answer_id, selectedAnswer.topic_answer_id)
                        && !result.answer_followed) {
                    answers.remove(selectedAnswer);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /* 覆写方法 */
    @Override
    public void lazyLoad() {
        refreshView.startRefresh();
    }

    @Override
    public void onLazyReload() {
        // Only an empty list calls refreshView.startRefresh() on reload, so returning to a filled list keeps
        // its rows and current page.
        if (CommonUtil.isEmpty(answers)) refreshView.startRefresh();
    }

    @Override
    protected void loadAnswers() {
        // With no network the else branch stops both indicators, so a refresh or load-more gesture
        // still ends.
        if (checkNetwork(true)) {
            HttpLoader.post("https://www.app.example/api.php?c=user&m=get_answer_following", JsonUtils.buildParams(new BaseEncKeyPage(page)),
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
                                // A first page replaces the list and a later page appends. An
                                // empty page leaves the counter unchanged: if page 3 comes back
                                // empty, page stays 3 and the next load-more asks for it again.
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
}
