/*
 * Base for paged, lazily loaded question lists: subclasses implement loadQuestions, using page, to
 * fill questions, while this class wires up the refresh view, TopicAdapter and item clicks. A
 * click remembers the tapped question and opens its detail with request code 1001. A RESULT_OK
 * reply carrying a topic with the same topic_id has its follow state, follower count and answer
 * count copied into that remembered object, which is the list's own element. The adapter is
 * refreshed only if one of those values changed.
 */
package cn.valtetia.test.fragment.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.square.QaDetailActivity;
import cn.valtetia.test.adapter.square.TopicAdapter;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQaListFragment extends BaseLazyLoadFragment {
    public List<Topic> questions = new ArrayList<Topic>();
    public TopicAdapter adapter = null;

    protected int page = 1;
    /**
     * Set on each item click and read when the detail screen returns; null until the first click.
     */
    public Topic selectedQuestion = null;

    @Override
    public int getLayoutId() {
        return R.layout.layout_refresh_view_without_nav;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (resCode == Activity.RESULT_OK && reqCode == 1001) {
            if (data.getExtras().containsKey("KEY_TOPIC") && CommonUtil.isNotNull(selectedQuestion)) {
                Topic retQuestion = (Topic)data.getExtras().getSerializable("KEY_TOPIC");
                if (ObjectUtil.isEqual(retQuestion.topic_id, selectedQuestion.topic_id)) {
                    if (ObjectUtil.isNotEqual(retQuestion.getFollower_count(), selectedQuestion.getFollower_count()) || ObjectUtil.isNotEqual(retQuestion.getAnswer_count(), selectedQuestion.getAnswer_count())
                            || CommonUtil.isNotEqual(retQuestion.followed, selectedQuestion.followed)) {
                        selectedQuestion.followed = retQuestion.followed;
                        selectedQuestion.setFollower_count(retQuestion.getFollower_count());
                        selectedQuestion.setAnswer_count(retQuestion.getAnswer_count());

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadQuestions();
    }

    protected abstract void loadQuestions();

    @Override
    public void onLoadMore() {
        loadQuestions();
    }

    @Override
    public void initView(View contentView) {
        initRefreshView(contentView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id the adapter reports is used as the index into questions.
                selectedQuestion = questions.get((int) id);
                QaDetailActivity.start(fragment, 1001, selectedQuestion.topic_id);
            }
        });

        adapter = new TopicAdapter(activity, questions);
        listView.setAdapter(adapter);
    }
}
