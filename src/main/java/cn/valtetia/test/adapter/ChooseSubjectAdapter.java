/*
 * Feeds a grid of question-number buttons, one cell per question, padded with blank cells so every
 * row holds seven. getCount rounds the count up to the next multiple of seven. getView fills real
 * cells from the question list and colors each one by whether it has been answered, while padding
 * cells are left blank.
 */
package cn.valtetia.test.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubjectAdapter extends BaseAdapter {
    public List<TestQuestion> questions = new ArrayList<TestQuestion>();

    public Activity activity = null;

    public ChooseSubjectAdapter(Activity activity, List _questions) {
        this.activity = activity;
        questions = _questions;
    }

    @Override
    public int getCount() {
        // 补齐为 7 的整数倍
        return CommonUtil.isEmpty(questions) ? 0 : ((questions.size() - 1) / 7 + 1) * 7;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below questions.size() correspond to a question; positions from there up
        // to getCount() are padding cells.
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectViewHolder viewHolder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_choose_subject, null);

            viewHolder = new SubjectViewHolder();
            viewHolder.button = (TextView) convertView
                    .findViewById(R.id.choose_subject_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubjectViewHolder) convertView.getTag();
        }

		// 获取当前的题目对象，补齐的位置显示为空白
        if (position < questions.size()) {
            TestQuestion question = questions.get(position);

            viewHolder.button.setText(question.question_no + "");
            // Answered questions show white text on blue, and unanswered ones show blue text on
            // white.
            if (question.hasDone()) {
                viewHolder.button.setTextColor(activity.getResources().getColorStateList(R.color.colorWhite));
                viewHolder.button.setBackgroundResource(R.color.colorAppBlue);
            } else {
                viewHolder.button.setTextColor(activity.getResources().getColorStateList(R.color.colorAppBlue));
                viewHolder.button.setBackgroundResource(R.color.colorWhite);
            }
        } else {
            // Padding cells reset the text and both colors, because a recycled view may still hold
            // a question's number and its answered colors.
            viewHolder.button.setText("");
            viewHolder.button.setTextColor(activity.getResources().getColorStateList(R.color.colorAppBlue));
            viewHolder.button.setBackgroundResource(R.color.colorWhite);
        }

        return convertView;
    }

    public class SubjectViewHolder {
        public TextView button;
    }
}
