/*
 * Base for a paged topic list in the question-and-answer screens. A refresh resets pageIndex to 1
 * and calls loadData, while load-more calls loadData with the page unchanged. A topic returned
 * under request code 1001 updates selectedTopic's follower count, answer count and follow flag,
 * and the adapter is then asked to redraw.
 */
package cn.valtetia.test.activity.util;

import android.app.Activity;
import android.content.Intent;

import cn.valtetia.test.adapter.square.TopicAdapter;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseQaActivity extends BaseRefreshListViewActivity {

    /**
     * A subclass must set this before a 1001 result with a changed topic arrives, because
     * notifyDataSetChanged is called on it.
     */
    protected TopicAdapter adapter = null;

    public List<Topic> topics = new ArrayList<>();
    /**
     * Starts at 1; only onRefresh resets it here, so advancing it is left to loadData
     * implementations.
     */
    public int pageIndex = 1;
    public Topic selectedTopic = null;

    @Override
    public void onRefresh() {
        this.pageIndex = 1;
        this.loadData();
    }

    @Override
    public void onLoadMore() {
        this.loadData();
    }

    /**
     * Empty by default; subclasses load the page numbered pageIndex into topics.
     */
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // Requires a non-null selectedTopic, which the subclass sets before opening
                    // the detail screen; without it the result is ignored.
                    if (data.getExtras().containsKey("KEY_TOPIC") && CommonUtil.isNotNull(this.selectedTopic)) {
                        Topic updatedTopic = (Topic) data.getExtras().getSerializable("KEY_TOPIC");
                        //若是同一条信息
                        if (ObjectUtil.isEqual(updatedTopic.topic_id, this.selectedTopic.topic_id)) {
                            /** 如果关注数 或者 回答数有变更，或是关注状态有变更，则刷新界面数据
                             *  */
                            if (ObjectUtil.isNotEqual(updatedTopic.getFollower_count(), this.selectedTopic.getFollower_count())
                                    || ObjectUtil.isNotEqual(updatedTopic.getAnswer_count(), this.selectedTopic.getAnswer_count())
                                    || CommonUtil.isNotEqual(this.selectedTopic.followed, updatedTopic.followed)) {
                                //对话题 是否关注状态update
                                this.selectedTopic.followed = updatedTopic.followed;
                                // Both counts are copied even when only one value differed. For
                                // example, a follow toggle with unchanged counts still rewrites
                                // them with equal values before the redraw.
                                this.selectedTopic.setFollower_count(updatedTopic.getFollower_count());
                                this.selectedTopic.setAnswer_count(updatedTopic.getAnswer_count());
                                this.adapter.notifyDataSetChanged();

                            }
                        }
                    }
                }
        }
    }

}
