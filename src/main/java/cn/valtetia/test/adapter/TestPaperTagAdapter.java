/*
 * Shows a test paper's tags as plain text items that cannot be clicked. isEnabled returns false
 * for every position, so the list treats each row as inert.
 */
package cn.valtetia.test.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.TestPaperTagBean;
import cn.valtetia.test.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TestPaperTagAdapter extends BaseAdapter {
    public List<TestPaperTagBean> tags = new ArrayList<TestPaperTagBean>();

    public Activity activity = null;

    public TestPaperTagAdapter(Activity activity, List _tags) {
        this.activity = activity;
        tags = _tags;
    }

    @Override
    public int getCount() {
        // A null or empty tag list gives zero rows.
        return CommonUtil.isEmpty(tags) ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder viewHolder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_test_paper_tag, null);

            viewHolder = new TagViewHolder();
            viewHolder.tagText = (TextView) convertView
                    .findViewById(R.id.test_paper_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder) convertView.getTag();
        }

        // The tag is read at bind time, after the view is set up, and only its name is shown.
        viewHolder.tagText.setText(tags.get(position).tag_name);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // With every row disabled, the list delivers no item clicks and rows show no pressed
        // state.
        return false;
    }

    public class TagViewHolder {
        public TextView tagText;
    }
}
