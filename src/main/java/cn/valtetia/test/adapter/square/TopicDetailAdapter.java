/*
 * Renders a topic detail screen as a mixed list. Items of type 0 show the topic itself with a
 * follow button, and items of any other type show an answer to it. getItemViewType reads each
 * item's own type field, and with two view types ListView recycles each kind separately, so
 * casting a reused view's tag to TopicViewHolder finds the fields of the matching layout. Tapping
 * the follow button calls toggleFollow, which checks the network and login and then posts a follow
 * or unfollow request. On a successful reply it flips the followed flag, adjusts the follower
 * count and rebinds the list; a progress dialog covers the request and is dismissed in both
 * callbacks.
 */
package cn.valtetia.test.adapter.square;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.square.QaDetailActivity;
import cn.valtetia.test.bean.square.EncFocusTopic;
import cn.valtetia.test.bean.square.TopicForQaDetail;
import cn.valtetia.test.bean.square.TopicViewHolder;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.SafeClickListener;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 广场 - 话题详情页面 adapter
 */
public class TopicDetailAdapter extends BaseAdapter {
    public List<TopicForQaDetail> topics = new ArrayList<>();
    /**
     * Typed as QaDetailActivity; this host is passed to the login check and to the progress
     * dialog.
     */
    public QaDetailActivity activity = null;

    public TopicDetailAdapter(QaDetailActivity activity, List topics) {
        this.activity = activity;
        this.topics = topics;
    }

    /**
     * Nothing changes locally until the server confirms, so a failed or rejected request leaves
     * the follow state and the count as they were.
     */
    private void toggleFollow(final TopicForQaDetail topic) {
        // If the network check fails, no request is sent.
        if (CommonUtils.checkNetworkWithToast(activity)) {
            // The current followed flag picks the request: a followed topic is unfollowed and an
            // unfollowed one is followed.
            if (topic.topic.followed) {
                // The login check gets a different code here than in the follow branch below.
                if (CommonUtils.requireLogin(activity, 1013)) {
                    ACApplication.showDialog(activity);
                    HttpLoader.post("https://www.quizapp.example/api.php?c=topic&m=unfollow", JsonUtils.buildParams(new EncFocusTopic(topic.topic.topic_id)), new HttpLoader.ResultCallback() {
                        @Override
                        public void onError(String url, VolleyError error) {
                            // The dialog is dismissed before the error is handled, so it never
                            // stays open after a failure.
                            ACApplication.dismissDialog();
                            JsonUtils.handleError(url, error);
                        }

                        @Override
                        public void onSuccess(String url, JSONObject result) {
                            ACApplication.dismissDialog();
                            // A reply can arrive without a transport error and still report
                            // failure; then its message is shown and the state is left untouched.
                            if (JsonUtils.isSuccess(result)) {
                                topic.topic.followed = false;
                                topic.topic.delFollower_count();
                                // Rebinding the list redraws the button label and the follower
                                // count from the updated topic.
                                notifyDataSetChanged();
                                ToastUtils.showMessage("取消关注成功");
                            } else {
                                ToastUtils.showJsonMessage(result);
                            }
                        }
                    });
                }
            } else {
                if (CommonUtils.requireLogin(activity, 1010)) {
                    ACApplication.showDialog(activity);
                    HttpLoader.post("https://www.quizapp.example/api.php?c=topic&m=follow", JsonUtils.buildParams(new EncFocusTopic(topic.topic.topic_id)), new HttpLoader.ResultCallback() {
                        @Override
                        public void onError(String url, VolleyError error) {
                            ACApplication.dismissDialog();
                            JsonUtils.handleError(url, error);
                        }

                        @Override
                        public void onSuccess(String url, JSONObject result) {
                            ACApplication.dismissDialog();
                            if (JsonUtils.isSuccess(result)) {
                                topic.topic.followed = true;
                                topic.topic.addFollower_count();
                                notifyDataSetChanged();
                                ToastUtils.showMessage("关注成功");
                            } else {
                                ToastUtils.showJsonMessage(result);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getCount() {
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's type must be 0 or 1 to fit getViewTypeCount; getView renders any value other
        // than 0 as an answer row.
        return topics.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the follow button's listener can capture it.
        final TopicForQaDetail item = topics.get(position);

        if (getItemViewType(position) == 0) {
            TopicViewHolder holder = null;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_qa_detail_qa, null);

                holder = new TopicViewHolder();
                holder.picIV = (CircleImageView) convertView.findViewById(R.id.qa_answer_pic);
                holder.nameTV = (TextView) convertView.findViewById(R.id.name);
                holder.timeTV = (TextView) convertView.findViewById(R.id.qa_answer_time);
                holder.qaTV = (TextView) convertView.findViewById(R.id.qa_answer_qa);
                holder.focusNumTV = (TextView) convertView.findViewById(R.id.qa_answer_qa_focus_num);
                holder.responseNumTV = (TextView) convertView.findViewById(R.id.qa_answer_qa_response_num);
                holder.focusBtn = (Button) convertView.findViewById(R.id.qa_answer_qa_focus_btn);

                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            CommonUtil.loadImage(activity, item.topic.avatar, R.mipmap.ic_default_pic, holder.picIV);
            holder.nameTV.setText(item.topic.username);
            holder.timeTV.setText(item.topic.update_at);
            holder.qaTV.setText(item.topic.topic_content);
            holder.focusNumTV.setText(item.topic.getFollowerCountDesc());
            holder.responseNumTV.setText(item.topic.getAnswerCountDesc());

            // The label follows the current flag; after a toggle, notifyDataSetChanged rebinds
            // this row and flips the label.
            if (item.topic.followed) {
                holder.focusBtn.setText("-关注");
            } else {
                holder.focusBtn.setText("+关注");
            }

            // The listener is set on every bind, so a recycled topic row toggles the item it now
            // shows, not the one it was first inflated for.
            holder.focusBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    toggleFollow(item);
                }
            });
        } else {
            TopicViewHolder holder = null;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_qa_detail_answer, null);

                // Answer rows reuse TopicViewHolder but fill answerTV and loveNumTV instead of
                // qaTV and focusBtn.
                holder = new TopicViewHolder();
                holder.picIV = (CircleImageView) convertView.findViewById(R.id.qa_answer_pic);
                holder.nameTV = (TextView) convertView.findViewById(R.id.name);
                holder.timeTV = (TextView) convertView.findViewById(R.id.qa_answer_time);
                holder.answerTV = (TextView) convertView.findViewById(R.id.qa_detail_answer);
                holder.focusNumTV = (TextView) convertView.findViewById(R.id.focus);
                holder.responseNumTV = (TextView) convertView.findViewById(R.id.reply);
                holder.loveNumTV = (TextView) convertView.findViewById(R.id.love);

                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            // Answer rows read the same nested topic object but show answer_content and the
            // comment and thumb-up counts, not the topic text and answer count.
            CommonUtil.loadImage(activity, item.topic.avatar, R.mipmap.ic_default_pic, holder.picIV);
            holder.nameTV.setText(item.topic.username);
            holder.timeTV.setText(item.topic.update_at);
            holder.answerTV.setText(item.topic.answer_content);

            holder.focusNumTV.setText(item.topic.getFollowerCountDesc());
            holder.responseNumTV.setText(item.topic.getCommentCountDesc());
            holder.loveNumTV.setText(item.topic.getThumbupCountDesc());
        }

        return convertView;
    }
}
