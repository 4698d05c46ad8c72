/*
 * Shows MyOtherInfoBean entries as icon, title and subtitle rows built from the
 * adapter_my_other_more layout. Rows are recycled through the inner ViewHolder kept in each view's
 * tag. Each bind sets the image resource, both texts and the subtitle colour from the bean at that
 * position.
 */
package cn.valtetia.test.adapter.my;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.my.MyOtherInfoBean;
import cn.valtetia.test.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他信息列表
 */
public class InfoListAdapter extends BaseAdapter {
    public List<MyOtherInfoBean> items = new ArrayList<>();
    public Activity activity = null;

    public InfoListAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Returns zero whenever CommonUtil.isEmpty reports the list empty, so getView is never
        // asked for rows in that case.
        return CommonUtil.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_my_other_more, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.my_other_img);
            holder.title = (TextView) convertView.findViewById(R.id.my_other_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.my_other_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bean is read after the holder is ready, so a recycled view is simply overwritten in
        // place.
        MyOtherInfoBean bean = items.get(position);
        // imgSrc is used as a drawable resource id, not as an image URL.
        holder.icon.setImageResource(bean.imgSrc);
        holder.title.setText(bean.title);
        holder.subtitle.setText(bean.subtitle);
        // The colour is reapplied on every bind, not only when the row is first inflated.
        holder.subtitle.setTextColor(activity.getResources().getColor(R.color.color89));
        return convertView;
    }

    /**
     * Caches the three child views, which are looked up once per inflated row.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
    }
}
