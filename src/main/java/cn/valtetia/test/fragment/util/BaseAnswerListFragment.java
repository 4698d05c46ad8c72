/*
 * Base for paged, lazily loaded answer lists: subclasses implement loadAnswers, using page, to
 * fill answers, while this class wires up the refresh view, adapter and item clicks. A click
 * remembers the tapped answer and opens its detail with request code 1001. When that screen
 * returns RESULT_OK, the returned answer's follow state and counts are copied into the remembered
 * object in place, so the row updates without reloading.
 */
package cn.valtetia.test.fragment.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.square.ResponseDetailActivity;
import cn.valtetia.test.adapter.my.AnswerAdapter;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAnswerListFragment extends BaseLazyLoadFragment {
    public List<Topic> answers = new ArrayList<Topic>();
    public Topic selectedAnswer = null;
    public AnswerAdapter adapter = null;

    /**
     * Page for the next loadAnswers call; onRefresh resets it to 1, and advancing it is left to
     * loadAnswers.
     */
    protected int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.layout_refresh_view_without_nav;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (resCode == Activity.RESULT_OK && reqCode == 1001) {
            if (data.getExtras().containsKey("KEY_TOPIC_ANSWER") && CommonUtil.isNotNull(selectedAnswer)) {
                Topic retAnswer = (Topic)data.getExtras().getSerializable("KEY_TOPIC_ANSWER");
                // The result is applied only when it belongs to the answer that was tapped.
                // selectedAnswer is the same object held in answers, so changing its fields
                // changes the row.
                if (ObjectUtil.isEqual(retAnswer.topic_answer_id, selectedAnswer.topic_answer_id)) {
                    // The adapter is refreshed only when the follow state or the follower, comment
                    // or thumb-up count differs.
                    if (CommonUtil.isNotEqual(retAnswer.answer_followed, selectedAnswer.answer_followed) || ObjectUtil.isNotEqual(retAnswer.getFollower_count(), selectedAnswer.getFollower_count()) || ObjectUtil.isNotEqual(retAnswer.getComment_count(), selectedAnswer.getComment_count())
                            || ObjectUtil.isNotEqual(retAnswer.getThumbup_count(), selectedAnswer.getThumbup_count())) {
                        selectedAnswer.answer_followed = retAnswer.answer_followed;
                        selectedAnswer.setFollower_count(retAnswer.getFollower_count());
                        selectedAnswer.setComment_count(retAnswer.getComment_count());
                        selectedAnswer.setThumbup_count(retAnswer.getThumbup_count());

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadAnswers();
    }

    protected abstract void loadAnswers();

    @Override
    public void onLoadMore() {
        loadAnswers();
    }

    @Override
    public void initView(View contentView) {
        initRefreshView(contentView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAnswer = answers.get((int) id);
                ResponseDetailActivity.openAnswerDetail(fragment, 1001, selectedAnswer.topic_answer_id);
            }
        });

        adapter = new AnswerAdapter(activity, answers);
        listView.setAdapter(adapter);
    }
}
