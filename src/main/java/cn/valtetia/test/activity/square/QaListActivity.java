/*
 * Lists questions matching a search keyword, paged from the topic list endpoint, and keeps the
 * keyword in step with the search bar. The keyword comes from the start extras, or later from
 * SearchQaActivity when the title is tapped; a new keyword replaces the bar text and reloads the
 * list. Tapping a row opens its detail screen for a result. The question returned as KEY_TOPIC is
 * merged into the tapped row when its counts or follow flag differ.
 */
package cn.valtetia.test.activity.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseRefreshListViewActivity;
import cn.valtetia.test.adapter.square.TopicAdapter;
import cn.valtetia.test.bean.square.EncPageKeywork;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 问题搜索结果列表
 */
public class QaListActivity extends BaseRefreshListViewActivity {

	private TopicAdapter adapter = null;

	private List<Topic> topics = new ArrayList<Topic>();

	/**
	 * Empty when started without extras; passed unchanged to every page request.
	 */
	private String keyword = "";

	private int page = 1;

	/**
	 * The row last opened, the same object the adapter holds, so returned values can be written
	 * into it in place.
	 */
	private Topic selectedTopic = null;

	public static final void start(Activity activity) {
		CommonUtil.startActivity(activity, QaListActivity.class);
	}

	public static final void start(Activity activity, String param) {
		Bundle data = new Bundle();
		data.putString("KEY_SEARCH_PARAM", param);
		CommonUtil.startActivity(activity, QaListActivity.class, data);
	}

	/**
	 * The keyword is passed in rather than read from the field, but both callers pass the current
	 * keyword.
	 */
	private void loadTopics(final String key) {
		if (!checkNetwork(true)) {
			refreshView.stopRefresh();
			refreshView.stopLoadMore();
			return;
		}

		HttpLoader.post("https://www.qa-service.example/api.php?c=topic&m=list_topic", JsonUtils.buildParams(
				new EncPageKeywork(page, key)),
				new HttpLoader.ResultCallback() {
					@Override
					public void onError(String url, VolleyError error) {
						refreshView.stopRefresh();
						refreshView.stopLoadMore();
						JsonUtils.handleError(url, error);
					}

					@Override
					public void onSuccess(String url, JSONObject json) {
						refreshView.stopRefresh();
						refreshView.stopLoadMore();
						if (!JsonUtils.isSuccess(json)) {
							ToastUtils.showJsonMessage(json);
							return;
						}

						// Page 1 clears before appending, so results for a new keyword replace the
						// old ones.
						if (page == 1) {
							topics.clear();
						}

						List<Topic> listData = JsonUtils.parseNestedList(json, "topic_list", Topic.class);
						// The page advances only when rows arrive. After page 2 returns 10 topics,
						// page becomes 3; an empty page 3 leaves it at 3 for the next load-more.
						if (CommonUtil.isNotEmpty(listData)) {
							++page;
						}
						topics.addAll(listData);
						adapter.notifyDataSetChanged();
					}
				});
	}

	// 初始化主页面
	private void setupList() {
		super.initRefreshView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item id is used as the index into topics.
				selectedTopic = topics.get((int)id);
				// Code 1001 is matched in onActivityResult, which reads the KEY_TOPIC that
				// QaDetailActivity.finish sets.
				QaDetailActivity.start(activity, 1001, selectedTopic.topic_id);
			}
		});
		adapter = new TopicAdapter(activity, topics);
		listView.setAdapter(adapter);
		refreshView.autoRefresh();		// 自动调用刷新
	}

	public void setNavTitleText(String title) {
		// Called at start and after each search result, so the bar shows the keyword in use.
		super.setNavBarWithHint(title, "搜索问题", R.mipmap.ic_nav_back, "", -1, "");
	}

	@Override
	public boolean onTitleClick() {
		// Returning true reports the tap as handled; the current keyword is passed along, and the
		// new one comes back under request code 1000.
		SearchQaActivity.openSearchForResult(activity, 1000, keyword);
		return true;
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadTopics(keyword);
	}

	@Override
	public void onLoadMore() {
		loadTopics(keyword);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1000) {
			// The search result carries the new keyword under the same key the start extras use.
			keyword = data.getExtras().getString("KEY_SEARCH_PARAM");
			setNavTitleText(keyword);
			refreshView.autoRefresh();
		} else if (requestCode == 1001
				&& data.getExtras().containsKey("KEY_TOPIC")
				&& CommonUtil.isNotNull(selectedTopic)) {
			// 问题详情页面返回
			Topic topic = (Topic)data.getExtras().getSerializable("KEY_TOPIC");
			// Merged only when the ids match, so a result for another question is ignored, and
			// only when the follower count, answer count or follow flag differs.
			if (ObjectUtil.isEqual(topic.topic_id, selectedTopic.topic_id)
					&& (ObjectUtil.isNotEqual(topic.getFollower_count(), selectedTopic.getFollower_count())
					|| ObjectUtil.isNotEqual(topic.getAnswer_count(), selectedTopic.getAnswer_count())
					|| CommonUtil.isNotEqual(selectedTopic.followed, topic.followed))) {
				// topic_id相等，但是数据有区别，自动更新页面
				selectedTopic.followed = topic.followed;
				selectedTopic.setFollower_count(topic.getFollower_count());
				selectedTopic.setAnswer_count(topic.getAnswer_count());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_view_with_search_nav);
		
		// The one-argument start passes no extras, so this check leaves the keyword empty in that
		// case.
		if (CommonUtil.isNotNull(getIntent().getExtras())) {
			keyword = getIntent().getExtras().getString("KEY_SEARCH_PARAM", "");
		}
		setNavTitleText(keyword);		// 设置搜索栏内容

		setupList();
	}
}
