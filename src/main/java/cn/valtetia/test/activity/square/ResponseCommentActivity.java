/*
 * Shows the comments on one answer in a pull-to-refresh list and lets the user add a new one. The
 * answer id comes from the "topic_answer_id" extra and is used both to page the comment list and
 * to post. A successful post clears the input, marks commentPosted and starts a refresh. finish
 * then sets RESULT_OK, so the caller learns that at least one comment was added.
 */
package cn.valtetia.test.activity.square;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseRefreshListViewActivity;
import cn.valtetia.test.adapter.square.AnswerCommentAdapter;
import cn.valtetia.test.bean.square.AnswerComment;
import cn.valtetia.test.bean.square.EncPublishAnswerComment;
import cn.valtetia.test.bean.square.EncQueryTopicAnswerComment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 回答评论页面
 */
public class ResponseCommentActivity extends BaseRefreshListViewActivity {

	/**
	 * Stays true once any post succeeds, no matter how many follow; read only in finish.
	 */
	private boolean commentPosted = false;

	private String answerId = "";

	private AnswerCommentAdapter adapter = null;

	private List<AnswerComment> comments = new ArrayList<AnswerComment>();

	/**
	 * Next page to load; set back to 1 by refresh and advanced only after a non-empty page.
	 */
	private int page = 1;


	public static final void start(Activity activity, int reqCode, String answerId) {
		Bundle data = new Bundle();
		data.putString("topic_answer_id", answerId);
		CommonUtil.startActivityForResult(activity, ResponseCommentActivity.class, reqCode, data);
	}

	/**
	 * needShowDialog goes straight to checkNetwork; both callers pass true.
	 */
	private void loadComments(boolean needShowDialog) {
		if (!checkNetwork(needShowDialog)) {
			refreshView.stopRefresh();
			refreshView.stopLoadMore();
			return;
		}

		HttpLoader.post("https://www.qa-service.example/api.php?c=topic&m=list_answer_comment", JsonUtils.buildParams(
				new EncQueryTopicAnswerComment(page, answerId)),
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

						// Page 1 clears first, so the refresh after a new comment rebuilds the
						// whole list from the reply.
						if (page == 1) {
							comments.clear();
						}

						List<AnswerComment> listData = JsonUtils.parseNestedList(json, "answer_comment_list", AnswerComment.class);
						// Example: page 1 with 20 comments sets page to 2; an empty page 2 keeps
						// it at 2, so the next load-more asks again.
						if (CommonUtil.isNotEmpty(listData)) {
							++page;
						}

						comments.addAll(listData);
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void setupList() {
		// Read before the first load, so that loadComments and onClickComment both see it.
		answerId = getIntent().getExtras().getString("topic_answer_id");
		super.initRefreshView();

		adapter = new AnswerCommentAdapter(activity, comments);
		listView.setAdapter(adapter);

		refreshView.autoRefresh();		// 自动调用刷新
	}

	@Override
	public void finish() {
		// Without a successful post no result is set, and the caller sees the default canceled
		// result.
		if (commentPosted) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadComments(true);
	}

	@Override
	public void onLoadMore() {
		loadComments(true);
	}

	public void onClickComment(View v) {
		// Final so that the callback can clear it after a successful post.
		final EditText input = (EditText) findViewById(R.id.response_comment_cont);
		if (!checkNetwork(true)) {
			return;
		}
		if (!FormValidator.checkComment(activity, input)) {
			return;
		}
		// Opened only after both checks pass, so each dismissal below matches it.
		ACApplication.showDialog(activity);
		HttpLoader.post("https://www.qa-service.example/api.php?c=topic&m=add_answer_comment", JsonUtils.buildParams(
				new EncPublishAnswerComment(answerId, CommonUtil.getText(input))),
				new HttpLoader.ResultCallback() {
					@Override
					public void onError(String url, VolleyError error) {
						ACApplication.dismissDialog();
						JsonUtils.handleError(url, error);
					}

					@Override
					public void onSuccess(String url, JSONObject json) {
						ACApplication.dismissDialog();
						if (!JsonUtils.isSuccess(json)) {
							ToastUtils.showJsonMessage(json);
							return;
						}
						input.setText("");
						ToastUtils.getInstance().showMessage("评论成功");
						commentPosted = true;
						// The input was cleared above; a refresh is started so the list reloads
						// with the new comment.
						refreshView.autoRefresh();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_response_comment);
		super.setNavBar("回答评论", R.mipmap.ic_nav_back, -1);

		setupList();
	}
}
