/*
 * Shows one question followed by its answers in a pull-to-refresh list, paging answers from the
 * topic detail endpoint by the topic id passed in the start extras. The topics list mixes two
 * kinds of entry: on page 1 it is cleared and index 0 becomes the question itself (kind 0), and
 * each answer is appended as kind 1. onRefresh and onLoadMore both go through loadDetail, which
 * shares the page counter with the result handler. On finish the question at index 0 is handed
 * back as KEY_TOPIC, so a calling list can update its counts.
 */
package cn.valtetia.test.activity.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseRefreshListViewActivity;
import cn.valtetia.test.adapter.square.TopicDetailAdapter;
import cn.valtetia.test.bean.square.EncQaDetail;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.bean.square.TopicForQaDetail;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QaDetailActivity extends BaseRefreshListViewActivity {

	private TopicDetailAdapter adapter = null;

	/**
	 * Once a page-1 load has succeeded, index 0 holds the question and answers follow in the order
	 * received.
	 */
	private List<TopicForQaDetail> topics = new ArrayList<TopicForQaDetail>();

	/**
	 * Next page to request; set back to 1 by refresh and by some results, and advanced only in
	 * onSuccess.
	 */
	private int page = 1;

	private String topicId = "";

	/**
	 * The answer last opened from the list, kept so the counts returned from its detail screen can
	 * be written into the same object the adapter shows.
	 */
	private Topic selectedAnswer = null;

	/**
	 * All three overloads store the id under "topicId", the key setupList reads; the reqCode
	 * variants let the caller receive KEY_TOPIC from finish.
	 */
	public static final void start(Activity activity, int reqCode, String topicId) {
		Bundle data = new Bundle();
		data.putString("topicId", topicId);
		CommonUtil.startActivityForResult(activity, QaDetailActivity.class, reqCode, data);
	}

	public static final void start(Activity activity, String topicId) {
		Bundle data = new Bundle();
		data.putString("topicId", topicId);
		CommonUtil.startActivity(activity, QaDetailActivity.class, data);
	}

	public static final void start(Fragment fragment, int reqCode, String topicId) {
		Bundle data = new Bundle();
		data.putString("topicId", topicId);
		CommonUtil.startActivityForResult(fragment, QaDetailActivity.class, reqCode, data);
	}

	private void setupList() {
		// Read once before the first load; if the extra is absent, the empty default is what gets
		// sent.
		topicId = getIntent().getExtras().getString("topicId", "");
		super.initRefreshView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item id is used directly as an index into topics; index 0 is the question,
				// so only ids above zero open an answer.
				if (id > 0) {
					selectedAnswer = topics.get((int)id).topic;
					// Request code 1001 falls into the else branch of onActivityResult, which
					// expects KEY_TOPIC_QA and KEY_TOPIC_ANSWER back.
					ResponseDetailActivity.openAnswerDetail(activity,
									1001, selectedAnswer.topic_answer_id);
				}
			}
		});
		adapter = new TopicDetailAdapter(this, topics);
		listView.setAdapter(adapter);
		refreshView.autoRefresh();		// 自动调用刷新
	}

	private void loadDetail() {
		// Both the refresh and the load-more indicators are stopped on every exit, since either
		// one may have started this call.
		if (!checkNetwork(true)) {
			refreshView.stopRefresh();
			refreshView.stopLoadMore();
			return;
		}
		HttpLoader.post("https://www.qa-service.example/api.php?c=topic&m=get_detail", JsonUtils.buildParams(
				new EncQaDetail("" + topicId, page)),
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
						// Page 1 replaces everything and rebuilds the question entry from the
						// reply, so a refresh also picks up new question counts.
						if (page == 1) {
							topics.clear();
							topics.add(new TopicForQaDetail(0,
									JsonUtils.parseData(json, Topic.class)));
						}
						List<Topic> listData = JsonUtils.parseNestedList(json,
								"answer_list", Topic.class);
						// Page 1 always advances, even with no answers, because the question row
						// was still loaded. Example: page 1 with 3 answers gives [question, a1,
						// a2, a3] and page 2; an empty page 2 leaves page at 2, so the next
						// load-more asks for it again.
						if (CommonUtil.isNotEmpty(listData) || page == 1) {
							page++;
						}
						for (int i = 0, len = listData.size(); i < len; ++i) {
							topics.add(new TopicForQaDetail(1, listData.get(i)));
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void finish() {
		// A result is sent only once the question has loaded; otherwise the caller gets the
		// default canceled result.
		if (topics.size() > 0) {
			Topic toSend = topics.get(0).topic;
			Bundle data = new Bundle();
			data.putSerializable("KEY_TOPIC", toSend);
			Intent intent = new Intent();
			intent.putExtras(data);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	public void onRightClick() {
		// Request code 1000 makes onActivityResult reload from page 1 after an answer is posted.
		QaResponseActivity.start(activity, 1000, topicId);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadDetail();
	}

	@Override
	public void onLoadMore() {
		loadDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}

		// These codes trigger a full reload from page 1 instead of patching entries in place.
		if (requestCode == 1000 || requestCode == 1010 || requestCode == 1013) {
			// 刷新页面
			page = 1;
			loadDetail();
		} else {
			// Any other code is treated as the answer detail screen returning both the question
			// and the answer it showed.
			Topic mainTopic = topics.get(0).topic;
			boolean needUpdate = false;
			Bundle bundle = data.getExtras();
			Topic qaTopic = (Topic)bundle.getSerializable("KEY_TOPIC_QA");
			Topic answerTopic = (Topic)bundle.getSerializable("KEY_TOPIC_ANSWER");
			// A follow change also changes the follower total, which is taken from the server, so
			// besides copying the flag this reloads the page.
			if (mainTopic.followed != qaTopic.followed) {
				mainTopic.followed = qaTopic.followed;
				// 关注数以服务端为准, 刷新页面
				page = 1;
				loadDetail();
				needUpdate = true;
			}

			// 更新所选回答
			if (ObjectUtil.isNotEqual(selectedAnswer.getFollower_count(), answerTopic.getFollower_count())
					|| ObjectUtil.isNotEqual(selectedAnswer.getComment_count(), answerTopic.getComment_count())
					|| ObjectUtil.isNotEqual(selectedAnswer.getThumbup_count(), answerTopic.getThumbup_count())) {
				// All three counts are copied together once any one differs; because
				// selectedAnswer is the adapter's own object, this is enough for the list to show
				// them.
				selectedAnswer.setFollower_count(answerTopic.getFollower_count());
				selectedAnswer.setComment_count(answerTopic.getComment_count());
				selectedAnswer.setThumbup_count(answerTopic.getThumbup_count());
				needUpdate = true;
			}

			// One notify covers both updates; a reload started above notifies again when it
			// returns.
			if (needUpdate) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_view_with_title_nav);
		super.setNavBar("问题详情", R.mipmap.ic_nav_back, R.mipmap.ic_nav_response);

		setupList();
	}
}
