/*
 * Base for a paged topic list. A pull refresh resets pageIndex to 1 before calling loadData, while
 * load-more calls loadData with pageIndex unchanged, so subclasses advance pageIndex and fill
 * topics. When a screen opened with request code 1001 returns a topic, its counts and follow state
 * are merged into selectedTopic and the list is redrawn.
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

public class BaseMyTestPaperActivity extends BaseRefreshListViewActivity {

    protected TopicAdapter adapter = null;
    public List<Topic> topics = new ArrayList<>();
    /**
     * Page numbers start at 1; onRefresh is the only place in this class that resets it.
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
     * Empty by default; subclasses fetch the page for pageIndex here.
     */
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // 同步返回话题的关注数、回答数和关注状态
                    if (data.getExtras().containsKey("KEY_TOPIC") && CommonUtil.isNotNull(this.selectedTopic)) {
                        // Reached only when the result extras hold KEY_TOPIC and a topic was
                        // selected before the detail screen opened.
                        Topic updatedTopic = (Topic) data.getExtras().getSerializable("KEY_TOPIC");
                        if (ObjectUtil.isEqual(updatedTopic.topic_id, this.selectedTopic.topic_id)) {
                            // All three values are copied and the adapter is notified when at
                            // least one of them differs. For example, followers going from 10 to
                            // 11 with unchanged answers triggers a copy and a redraw; identical
                            // values cause no redraw.
                            if (ObjectUtil.isNotEqual(updatedTopic.getFollower_count(), this.selectedTopic.getFollower_count()) || ObjectUtil.isNotEqual(updatedTopic.getAnswer_count(), this.selectedTopic.getAnswer_count()) || CommonUtil.isNotEqual(this.selectedTopic.followed, updatedTopic.followed)) {
                                this.selectedTopic.followed = updatedTopic.followed;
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
