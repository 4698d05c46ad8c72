/*
 * Shows the comments on an answer, one AnswerComment per row, using the adapter_answer_comment
 * layout. getView reuses a passed-in row when it can, taking that row's cached ViewHolder from the
 * tag. It then sets the avatar, user name, update time and comment text from the comment at that
 * position.
 */
package cn.valtetia.test.adapter.square;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.square.AnswerComment;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答的评论 adapter
 */
public class AnswerCommentAdapter extends BaseAdapter {
    public List<AnswerComment> comments = new ArrayList<>();
    public Activity activity = null;

    /**
     * Keeps the caller's list reference without copying it; entries are read as AnswerComment.
     */
    public AnswerCommentAdapter(Activity activity, List comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The comment is fetched first, and every field of the row is overwritten from it below,
        // so recycled rows carry no stale text.
        AnswerComment comment = comments.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_answer_comment, null);

            holder = new ViewHolder();
            holder.picIV = (CircleImageView) convertView.findViewById(R.id.qa_answer_pic);
            holder.nameTV = (TextView) convertView.findViewById(R.id.name);
            holder.timeTV = (TextView) convertView.findViewById(R.id.qa_answer_time);
            holder.commentTV = (TextView) convertView.findViewById(R.id.answer_comment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded through CommonUtil, with ic_default_pic as the default resource.
        CommonUtil.loadImage(activity, comment.avatar, R.mipmap.ic_default_pic, holder.picIV);
        holder.nameTV.setText(comment.username);
        holder.timeTV.setText(comment.update_at);
        holder.commentTV.setText(comment.comment_content);

        return convertView;
    }

    /**
     * Caches the avatar, name, time and comment views of a single row.
     */
    public class ViewHolder extends BaseEnc {
        public CircleImageView picIV;
        public TextView nameTV;
        public TextView timeTV;
        public TextView commentTV;
    }
}
