/*
 * Lists questions, showing the question text with its type and category below it, joined by a
 * spaced middle dot. A row's views are created once and reused through a holder kept in the row's
 * tag.
 */
package cn.valtetia.test.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.TestQuestion;

import java.util.ArrayList;
import java.util.List;

public class TestQaAdapter extends BaseAdapter {
    public List<TestQuestion> questions = new ArrayList<TestQuestion>();

    public Activity activity = null;

    public TestQaAdapter(Activity activity, List _questions) {
        this.activity = activity;

        questions = _questions;
    }

    @Override
    public int getCount() {
        // A null list shows nothing.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QaViewHolder viewHolder;

        TestQuestion question = questions.get(position);
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_test_qa_list, null);

            viewHolder = new QaViewHolder();
            viewHolder.questionText = (TextView) convertView
                    .findViewById(R.id.test_qa_list_qa);
            viewHolder.infoText = (TextView) convertView
                    .findViewById(R.id.test_qa_list_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QaViewHolder) convertView.getTag();
        }

        viewHolder.questionText.setText(question.question);
        // Both names are joined as given, e.g. type "Choice" and category "Law" give "Choice  ·
        // Law". A null name shows as the text null.
        viewHolder.infoText.setText(question.type_name + "  ·  " + question.category_name);

        return convertView;
    }

    public class QaViewHolder {
        public TextView questionText;
        public TextView infoText;
    }
}
