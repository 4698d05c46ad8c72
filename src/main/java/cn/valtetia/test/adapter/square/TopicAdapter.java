/*
 * Lists square topics using the adapter_qa_answer_with_ic layout. Each row shows the asker's
 * avatar, name and time, the topic text, an optional answer, and the follower and answer counts.
 * Child views are cached in the shared TopicViewHolder attached as the row tag, and each bind
 * refills them from the Topic at that position. The answer line is hidden when the topic carries
 * no answer.
 */
package cn.valtetia.test.adapter.square;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.bean.square.TopicViewHolder;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ObjectUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题 adapter
 */
public class TopicAdapter extends BaseAdapter {
    public List<Topic> topics = new ArrayList<>();
    public Activity activity = null;

    /**
     * Stores the given Activity and list as they are, without copying.
     */
    public TopicAdapter(Activity pActivity, List pTopics) {
        activity = pActivity;
        topics = pTopics;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Topic topic = topics.get(position);

        TopicViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_qa_answer_with_ic, null);

            holder = new TopicViewHolder();
            holder.picIV = (CircleImageView) convertView.findViewById(R.id.qa_answer_pic);
            holder.nameTV = (TextView) convertView.findViewById(R.id.name);
            holder.timeTV = (TextView) convertView.findViewById(R.id.qa_answer_time);
            holder.qaTV = (TextView) convertView.findViewById(R.id.qa_answer_qa);
            holder.answerTV = (TextView) convertView.findViewById(R.id.qa_answer_answer);

            // Only the follower and answer count views are looked up; this layout leaves the
            // holder's loveNumTV unset.
            holder.focusNumTV = (TextView) convertView.findViewById(R.id.focus_num);
            holder.responseNumTV = (TextView) convertView.findViewById(R.id.response_num);

            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        CommonUtil.loadImage(activity, topic.avatar, R.mipmap.ic_default_pic, holder.picIV);
        holder.nameTV.setText(topic.username);
        holder.timeTV.setText(topic.update_at);
        holder.qaTV.setText(topic.topic_content);
        // Visibility is set in both branches because a recycled row may come from a topic that had
        // an answer or lacked one.
        if (ObjectUtil.isEmpty(topic.topic_answer)) {
            holder.answerTV.setVisibility(View.GONE);
        } else {
            holder.answerTV.setVisibility(View.VISIBLE);
            holder.answerTV.setText(topic.topic_answer);
        }

        holder.focusNumTV.setText(topic.getFollowerCountDesc());
        // This second counter uses getAnswerCountDesc, whereas AnswerAdapter's reply field uses
        // getCommentCountDesc.
        holder.responseNumTV.setText(topic.getAnswerCountDesc());
        return convertView;
    }
}
