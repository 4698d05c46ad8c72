/*
 * Shows a lazily loaded, paged home feed kept in the topics list that backs TopicSquareAdapter:
 * pinned questions first, then one fixed entry row, then answers. Pull-to-refresh resets page to 1
 * and load-more keeps it, and both run requestTopics, whose callback rebuilds or extends the list
 * and notifies the adapter. Item clicks branch on the row type to open a question, the question
 * list or an answer. The publish button sits behind a login check that uses request code 1000.
 */
package cn.valtetia.test.fragment.square;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.square.PublishQaActivity;
import cn.valtetia.test.activity.square.QaDetailActivity;
import cn.valtetia.test.activity.square.QaListActivity;
import cn.valtetia.test.activity.square.ResponseDetailActivity;
import cn.valtetia.test.activity.square.SearchQaActivity;
import cn.valtetia.test.adapter.square.TopicSquareAdapter;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.bean.square.TopicForSquare;
import cn.valtetia.test.bean.util.BaseEncPage;
import cn.valtetia.test.fragment.util.BaseLazyLoadFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SquareFragment extends BaseLazyLoadFragment  {

    /**
     * Rows in display order: type 0 is a pinned question, type 1 is the single entry row with no
     * topic, type 2 is an answer. The list is cleared only when a first-page response succeeds.
     */
    private List<TopicForSquare> topics = new ArrayList<TopicForSquare>();
    private TopicSquareAdapter adapter = null;

    /**
     * Next page to request; onRefresh resets it to 1, and it advances only when a response carries
     * answers.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.layout_refresh_view_with_search_nav;
    }

    @Override
    public void lazyLoad() {
        // startRefresh makes the refresh view fire its listener, which leads to onRefresh, so the
        // first load takes the same path as a manual pull.
        refreshView.startRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;

        requestTopics();
    }

    @Override
    public void onLoadMore() {
        requestTopics();
    }

    public void requestTopics() {
        // Every way out of this request, whether offline, error or success, makes the same stopRefresh()/stopLoadMore()
        // calls on refreshView before doing anything else.
        if (!checkNetwork(true)) {
            refreshView.stopRefresh();
            refreshView.stopLoadMore();

            return;
        }

        HttpLoader.post("https://www.backend.example/api.php?c=topic&m=get_home", JsonUtils.buildParams(new BaseEncPage(page)), new HttpLoader.ResultCallback() {
            @Override
            public void onError(String tag, VolleyError error) {
                refreshView.stopRefresh();
                refreshView.stopLoadMore();

                JsonUtils.handleError(tag, error);
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                refreshView.stopRefresh();
                refreshView.stopLoadMore();

                if (JsonUtils.isSuccess(json)) {
                    // Only a first-page response rebuilds the head of the list; later pages
                    // append. Example: page 1 with 2 pinned and 3 answers gives row types
                    // 0,0,1,2,2,2 and page becomes 2.
                    if (page == 1) {
                        topics.clear();

                        List<Topic> pinnedTopics = JsonUtils.parseNestedList(json, "topmost_list", Topic.class);
                        if (CommonUtil.isNotEmpty(pinnedTopics)) {
                            int N = pinnedTopics.size();
                            for (int index = 0; index < N; index++) {
                                topics.add(new TopicForSquare(0, pinnedTopics.get(index)));
                            }
                        }

                        // The type-1 row is added even with no pinned topics, so after a
                        // first-page load its index equals the pinned count.
                        topics.add(new TopicForSquare(1, null));
                    }

                    List<Topic> answerTopics = JsonUtils.parseNestedList(json, "answer_list", Topic.class);
                    if (CommonUtil.isNotEmpty(answerTopics)) {
                        // With an empty or missing answer_list, page does not change, so the next
                        // load-more requests the same page again.
                        page += 1;

                        int N = answerTopics.size();
                        for (int index = 0; index < N; index++) {
                            topics.add(new TopicForSquare(2, answerTopics.get(index)));
                        }
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showJsonMessage(json);
                }
            }
        });
    }

    @Override
    public void initView(View contentView) {
        // An empty title plus a hint selects the search-bar variant. A left resource of -1 with
        // empty text blanks the left item, and the right item shows the publish icon.
        super.setNavBars(contentView, "", "搜索问题", -1, "", R.mipmap.ic_publish_qa, "");
        super.initRefreshView(contentView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id the adapter reports is used as the index into topics; type-1 rows hold a
                // null topic, so only the other branches read it.
                TopicForSquare topicForSquare = topics.get((int) id);
                if (topicForSquare.type == 0) {
                    QaDetailActivity.start(activity, topicForSquare.topic.topic_id);
                } else if (topicForSquare.type == 1) {
                    QaListActivity.start(activity);
                } else {
                    ResponseDetailActivity.openAnswerDetail(activity, -1, topicForSquare.topic.topic_answer_id);
                }
            }
        });

        adapter = new TopicSquareAdapter(getActivity(), topics);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onTitleClick() {
        SearchQaActivity.openSearch(activity);

        // The search bar is built non-focusable, so touching it opens search rather than the
        // keyboard.
        return true;
    }

    @Override
    public void onRightNavClick() {
        // If login is needed, it is started with request code 1000, and onActivityResult opens the
        // publish screen once it returns RESULT_OK.
        if (CommonUtils.requireLogin(fragment, 1000)) {
            PublishQaActivity.start(activity);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (reqCode == 1000 && resCode == Activity.RESULT_OK) {
            PublishQaActivity.start(activity);
        }
    }
}
