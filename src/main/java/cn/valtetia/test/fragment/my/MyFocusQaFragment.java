/*
 * Lists the topics the user follows and removes a topic once a screen opened from it reports it
 * unfollowed. lazyLoad starts a refresh on first show, and onLazyReload restarts it only while the
 * list is empty. loadQuestions posts the current page and merges the parsed "topic_list" into the
 * inherited questions list. onActivityResult compares the returned Topic with selectedQuestion by
 * topic_id.
 */
package cn.valtetia.test.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.bean.util.BaseEncKeyPage;
import cn.valtetia.test.fragment.util.BaseQaListFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

public class MyFocusQaFragment extends BaseQaListFragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with request code 1001 is considered, and any other result is left to
        // the superclass call above.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data.getExtras().containsKey("KEY_TOPIC") && CommonUtil.isNotNull(selectedQuestion)) {
                Topic result = (Topic) data.getExtras().getSerializable("KEY_TOPIC");
                // The selected row is dropped only if the ids match and followed is false; a topic
                // that is still followed stays in the list.
                if (ObjectUtil.isEqual(result.topic_id, selectedQuestion.topic_id)
                        && !result.followed) {
                    questions.remove(selectedQuestion);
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
    public void initView(View root) {
        super.initView(root);

        // Runs after the base initView, then points the inherited fragment field at this instance.
        fragment = this;
    }

    @Override
    public void onLazyReload() {
        // Only an empty list calls refreshView.startRefresh() on reload, so returning to a filled list keeps
        // its rows and current page.
        if (CommonUtil.isEmpty(questions)) refreshView.startRefresh();
    }

    @Override
    protected void loadQuestions() {
        // Each path, whether offline, failed or successful, stops both indicators before anything
        // else.
        if (checkNetwork(true)) {
            HttpLoader.post("https://www.app.example/api.php?c=user&m=get_topic_following", JsonUtils.buildParams(new BaseEncKeyPage(page)),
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
                                // Page 1 clears the list first. page advances only when rows
                                // arrive: page 1 returning 8 topics sets it to 2, and an empty
                                // reply keeps it.
                                if (page == 1) questions.clear();
                                List<Topic> datas = JsonUtils.parseNestedList(result, "topic_list", Topic.class);
                                if (CommonUtil.isNotEmpty(datas)) page++;
                                questions.addAll(datas);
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
