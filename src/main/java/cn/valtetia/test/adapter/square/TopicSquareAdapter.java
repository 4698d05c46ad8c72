/*
 * Adapts TopicForSquare items to a list with three row kinds chosen by type. Type 0 shows a top
 * question, type 1 shows a fixed "more" row with no data bound, and every other type shows a topic
 * with its author, time and optional answer. Rows reuse holders stored in their tags, and the
 * topic rows use the shared TopicViewHolder class.
 */
package cn.valtetia.test.adapter.square;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.square.TopicForSquare;
import cn.valtetia.test.bean.square.TopicViewHolder;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ObjectUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicSquareAdapter extends BaseAdapter{

	public List<TopicForSquare> topics = new ArrayList<TopicForSquare>();
    public Activity activity = null;

    /**
     * The raw List is stored as is, so its elements must be TopicForSquare or the casts in getView
     * fail.
     */
    public TopicSquareAdapter(Activity activity, List topics) {
        this.activity = activity;
		this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int index) {
        return topics.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        TopicForSquare item = topics.get(position);
        // Maps any type other than 0 and 1 to 2, so type 5, for example, uses the topic layout;
        // this keeps results within the three types declared in getViewTypeCount.
        return item.type == 0 || item.type == 1 ? item.type : 2;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
	@Override
    public View getView(int index, View convertView, ViewGroup parent) {
		TopicForSquare topicForSquare = topics.get(index);
        if(getItemViewType(index) == 0){
        	SquareTopHolder holder = null;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_square_top_qa, null);
                holder = new SquareTopHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.square_top_qa);
				holder.separator = convertView.findViewById(R.id.sep);
                convertView.setTag(holder);
            } else {
                holder = (SquareTopHolder) convertView.getTag();
            }
            holder.titleView.setText(topicForSquare.topic.topic_content);
            // For a top question followed by a "more" row, the separator is hidden but keeps its
            // space; before any other item it is shown.
            if(index < topics.size()-1){
            	if(topics.get(index+1).type == 1){
            		holder.separator.setVisibility(View.INVISIBLE);
            	}else{
            		holder.separator.setVisibility(View.VISIBLE);
            	}
            }
        }else if(getItemViewType(index) == 1){
        	// The "more" row has fixed content, so it only needs inflating and nothing is bound to
        	// it.
        	if(convertView == null){
        		convertView = activity.getLayoutInflater().inflate(R.layout.adapter_square_top_more_qa, null);
        	}
        }else{
        	TopicViewHolder holder = null;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_answer_without_ic, null);
                holder = new TopicViewHolder();
                holder.picIV = (CircleImageView)convertView.findViewById(R.id.qa_answer_pic);
                holder.nameTV = (TextView) convertView.findViewById(R.id.name);
                holder.timeTV = (TextView) convertView.findViewById(R.id.qa_answer_time);
                holder.qaTV = (TextView) convertView.findViewById(R.id.qa_answer_qa);
                holder.answerTV = (TextView) convertView.findViewById(R.id.qa_answer_answer);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
			CommonUtil.loadImage(activity, topicForSquare.topic.avatar, R.mipmap.ic_default_pic, holder.picIV);
			holder.nameTV.setText(topicForSquare.topic.username);
			holder.timeTV.setText(topicForSquare.topic.update_at);
			holder.qaTV.setText(topicForSquare.topic.topic_content);
			// An empty answer hides the answer view. Both branches set visibility because a
			// recycled row may still carry the other state.
			if(ObjectUtil.isEmpty(topicForSquare.topic.answer_content)){
				holder.answerTV.setVisibility(View.GONE);
			}else{
				holder.answerTV.setVisibility(View.VISIBLE);
				holder.answerTV.setText(topicForSquare.topic.answer_content);
			}
        }
		return convertView;
    }
	
	/**
	 * Holder for top-question rows only; the "more" row keeps no holder.
	 */
	public class SquareTopHolder {
        public TextView titleView;
        public View separator;
    }
}
