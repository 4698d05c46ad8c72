/*
 * Binds a list of Topic records, each carrying a question and an answer, into rows of the
 * adapter_answer_with_ic layout for a ListView. The list and the host Activity are kept as given,
 * so changes the caller makes to that same list show up after notifyDataSetChanged. getView
 * inflates a row only when no recycled view is passed in. It caches the row's child views in a
 * TopicViewHolder stored as the view tag, then fills every field from the Topic at that position.
 */
package cn.valtetia.test.adapter.my;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.bean.square.TopicViewHolder;
import cn.valtetia.test.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答 adapter
 */
public class AnswerAdapter extends BaseAdapter {
    public List<Topic> topics = new ArrayList<>();
    public Activity activity = null;

    /**
     * Accepts a raw List and keeps the reference without copying it; entries are treated as Topic
     * when read.
     */
    public AnswerAdapter(Activity activity, List topics) {
        this.activity = activity;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never asks getItem or getView for any
        // position.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Topic topic = topics.get(position);

        TopicViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_answer_with_ic, null);

            holder = new TopicViewHolder();
            holder.picIV = (CircleImageView) convertView.findViewById(R.id.qa_answer_pic);
            holder.nameTV = (TextView) convertView.findViewById(R.id.name);
            holder.timeTV = (TextView) convertView.findViewById(R.id.qa_answer_time);
            holder.qaTV = (TextView) convertView.findViewById(R.id.qa_answer_qa);
            holder.answerTV = (TextView) convertView.findViewById(R.id.qa_answer_answer);

            holder.focusNumTV = (TextView) convertView.findViewById(R.id.focus);
            holder.responseNumTV = (TextView) convertView.findViewById(R.id.reply);
            holder.loveNumTV = (TextView) convertView.findViewById(R.id.love);

            // The holder is attached once on inflation; on reuse it is read back from the tag, so
            // findViewById runs only for new rows.
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        // Loads the avatar URL through CommonUtil, with ic_default_pic given as the default
        // resource.
        CommonUtil.loadImage(activity, topic.avatar, R.mipmap.ic_default_pic, holder.picIV);
        holder.nameTV.setText(topic.username);
        holder.timeTV.setText(topic.update_at);
        holder.qaTV.setText(topic.topic_content);
        holder.answerTV.setText(topic.answer_content);

        // Every field is rewritten on each bind, so a recycled row never keeps the previous
        // topic's text or counts.
        holder.focusNumTV.setText(topic.getFollowerCountDesc());
        holder.responseNumTV.setText(topic.getCommentCountDesc());
        holder.loveNumTV.setText(topic.getThumbupCountDesc());
        return convertView;
    }
}
