/*
 * Shows the tags that can be used as search filters, one text item per tag. Each item's selected
 * state comes from the tag's isSelect flag, so the chosen filters stay highlighted.
 */
package cn.valtetia.test.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.TestPaperTagBean;

import java.util.ArrayList;
import java.util.List;

public class TestPaperSearchFilterAdapter extends BaseAdapter {
    public List<TestPaperTagBean> tags = new ArrayList<TestPaperTagBean>();

    public Activity activity = null;

    public TestPaperSearchFilterAdapter(Activity activity, List _tags) {
        this.activity = activity;
        tags = _tags;
    }

    @Override
    public int getCount() {
        // A null tag list shows no items.
        return tags == null ? 0 : tags.size();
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
        FilterTagViewHolder viewHolder;

        TestPaperTagBean tag = tags.get(position);
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_test_paper_search_filter_tag, null);

            viewHolder = new FilterTagViewHolder();
            viewHolder.tagText = (TextView) convertView
                    .findViewById(R.id.test_paper_search_filter_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FilterTagViewHolder) convertView.getTag();
        }

        viewHolder.tagText.setText(tag.tag_name);
        // Set on every bind, so a recycled item never keeps another tag's selection. For a change
        // to isSelect to appear, the list must be redrawn after the flag changes.
        viewHolder.tagText.setSelected(tag.isSelect);

        return convertView;
    }

    public class FilterTagViewHolder {
        public TextView tagText;
    }
}
