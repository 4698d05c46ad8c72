/*
 * Drives a list whose first row is a user header and whose remaining rows are MyOtherInfoBean
 * entries, each shifted down by one position. The header user is loaded from UserDao when the
 * adapter is built, and setUser can replace it and rebind the list. Two view types keep header
 * rows and item rows in separate recycling pools, so getView can cast a reused view's tag to
 * UserHolder or ItemHolder by type. With no user, or a user with an empty key, the header shows a
 * login prompt with zeroed counts and sends taps to login. Otherwise it shows the user's name,
 * formatted counts and avatar, and taps open the profile editor.
 */
package cn.valtetia.test.adapter.my;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.my.UpdPersonInfoActivity;
import cn.valtetia.test.bean.my.MyOtherInfoBean;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.SafeClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的其他功能
 */
public class MyOtherInfoAdapter extends BaseAdapter {
    public List items = new ArrayList();
    public Activity activity = null;
    private User user = null;

    public MyOtherInfoAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
        // Reads the first stored user at construction; this may leave user null, which getView
        // treats as logged out.
        user = new UserDao(activity).getFirstUser();
    }

    /**
     * Swaps the header user and calls notifyDataSetChanged so row 0 is rebound with the new state.
     */
    public void setUser(User user) {
        this.user = user;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 第一行为用户信息
        return CommonUtil.isEmpty(items) ? 1 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 is the header, the same shift as in getView.
        return position == 0 ? user : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Header rows and item rows use different layouts, so ListView must keep two recycle
        // pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0; for example, position 3 is type 1 and shows items.get(2).
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            UserHolder holder = null;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_my_info, null);

                holder = new UserHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.my_pic);
                holder.chgPic = (ImageView) convertView.findViewById(R.id.chg_pic);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.testCount = (TextView) convertView.findViewById(R.id.my_info_test_paper_num);
                holder.questionCount = (TextView) convertView.findViewById(R.id.my_info_test_title_num);
                holder.topicCount = (TextView) convertView.findViewById(R.id.my_info_qa_num);
                holder.answerCount = (TextView) convertView.findViewById(R.id.my_info_response_num);
                convertView.setTag(holder);
            } else {
                holder = (UserHolder) convertView.getTag();
            }

            // A missing user and a user whose key is empty are both treated as logged out.
            if (CommonUtil.isNull(user) || ObjectUtil.isEmpty(user.key)) {
                holder.avatar.setImageResource(R.mipmap.ic_default_pic);
                // Visibility is set in every branch because the same header view may be reused
                // after the user logs in or out.
                holder.chgPic.setVisibility(View.VISIBLE);
                holder.name.setText("请登录");
                // The counts are forced to "0" rather than left over from an earlier logged-in
                // bind.
                holder.testCount.setText("0");
                holder.questionCount.setText("0");
                holder.topicCount.setText("0");
                holder.answerCount.setText("0");

                // These listeners replace any profile-editor listeners left from a logged-in bind,
                // so while logged out each of the three header taps goes to LoginActivity.
                holder.chgPic.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        LoginActivity.start(activity);
                    }
                });

                holder.avatar.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        LoginActivity.start(activity);
                    }
                });

                holder.name.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        LoginActivity.start(activity);
                    }
                });

            } else {
                holder.name.setText(user.username);
                // Each count passes through CommonUtils.formatCount before it is shown.
                holder.testCount.setText(CommonUtils.formatCount(user.test_count));
                holder.questionCount.setText(CommonUtils.formatCount(user.question_count));
                holder.topicCount.setText(CommonUtils.formatCount(user.topic_count));
                holder.answerCount.setText(CommonUtils.formatCount(user.topic_answer_count));

                // Without an avatar the default picture and the change-picture icon are shown;
                // with one, the image is loaded and the icon is hidden.
                if (ObjectUtil.isEmpty(user.avatar)) {
                    holder.avatar.setImageResource(R.mipmap.ic_default_pic);
                    holder.chgPic.setVisibility(View.VISIBLE);
                } else {
                    CommonUtil.loadImage(activity, user.avatar, R.mipmap.ic_default_pic, holder.avatar);
                    holder.chgPic.setVisibility(View.GONE);
                }

                // Once logged in, the change-picture icon, avatar and name open the profile
                // editor. Listeners are set on every bind so a reused header drops the login
                // listeners from the logged-out state.
                holder.chgPic.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        UpdPersonInfoActivity.startUpdPersonInfoActivity(activity);
                    }
                });

                holder.avatar.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        UpdPersonInfoActivity.startUpdPersonInfoActivity(activity);
                    }
                });

                holder.name.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        UpdPersonInfoActivity.startUpdPersonInfoActivity(activity);
                    }
                });
            }

        } else {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_my_other_more, null);

                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.my_other_img);
                holder.title = (TextView) convertView.findViewById(R.id.my_other_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.my_other_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Items are offset by one because row 0 is the header, so position 1 maps to
            // items.get(0).
            MyOtherInfoBean bean = (MyOtherInfoBean) items.get(position - 1);
            holder.icon.setImageResource(bean.imgSrc);
            holder.title.setText(bean.title);
            holder.subtitle.setText(bean.subtitle);

        }
        return convertView;
    }

    /**
     * Holds the header's avatar, its name, its four count fields and the change-picture icon.
     */
    public class UserHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView testCount;
        public TextView questionCount;
        public TextView topicCount;
        public TextView answerCount;
        public ImageView chgPic;
    }

    /**
     * Holds the same three views as InfoListAdapter's item row, cached once per inflated row.
     */
    public class ItemHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
    }
}
