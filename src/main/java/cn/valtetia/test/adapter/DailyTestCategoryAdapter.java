/*
 * Shows each daily test category as one text item whose selected state mirrors the bean's isSelect
 * flag. Item views are recycled, and their text view is kept in a holder stored in the view's tag.
 */
package cn.valtetia.test.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.DailyTestCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class DailyTestCategoryAdapter extends BaseAdapter {
    public List<DailyTestCategoryBean> categories = new ArrayList<DailyTestCategoryBean>();

    public Activity activity = null;

    public DailyTestCategoryAdapter(Activity activity, List _categories) {
        this.activity = activity;

        categories = _categories;
    }

    @Override
    public int getCount() {
        // A null list yields zero items, and an empty list also gives zero through size().
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder;

        DailyTestCategoryBean category = categories.get(position);
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_daily_test_category, null);

            viewHolder = new CategoryViewHolder();
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.adapter_daily_test_category);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(category.category_name);
        // Setting the selected state on every bind, not only when the row is inflated, stops a
        // recycled view from keeping the previous category's selection.
        viewHolder.nameText.setSelected(category.isSelect);

        return convertView;
    }

    public class CategoryViewHolder {
        public TextView nameText;
    }
}
