/*
 * Adapts a list of TitleType items to a list view with two row layouts: type 0 rows show a title,
 * and type 1 rows show content with a separator. Each row keeps a SearchViewHolder in its tag, so
 * recycled views skip the view lookups.
 */
package cn.valtetia.test.adapter.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.util.TitleType;

import java.util.ArrayList;
import java.util.List;

public class SearchTitleAdapter extends BaseAdapter {

	public List<TitleType> titles = new ArrayList<TitleType>();
	public Activity activity = null;

	public SearchTitleAdapter(Activity activity, List<TitleType> titles) {
		this.activity = activity;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int index) {
		return titles.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Item types must be 0 or 1. The list view recycles rows per type, so a convertView always
	 * comes from the same layout as the item it is reused for.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return titles.get(position).type;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		TitleType title = titles.get(index);
		if(getItemViewType(index) == 0){
			SearchViewHolder holder = null;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.adapter_search_title, null);
				holder = new SearchViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.search_title);
				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}

			holder.titleView.setText(title.title);
		}else{
			SearchViewHolder holder = null;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.adapter_search_cont, null);
				holder = new SearchViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.search_cont);
				holder.separator = convertView.findViewById(R.id.sep);
				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}

			holder.titleView.setText(title.title);
			// The separator shows only between two consecutive content rows. For types 0,1,1,0 it
			// shows on item 1 and is gone on items 2 and 3.
			boolean nextIsContent = index < titles.size() - 1 && titles.get(index + 1).type == 1;
			if (nextIsContent) {
				holder.separator.setVisibility(View.VISIBLE);
			}else{
				holder.separator.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class SearchViewHolder {
		public TextView titleView;
		public View separator;
	}
}
