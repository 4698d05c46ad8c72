/*
 * Shows the details of one test paper and lets the user start it. fetchPaper posts the paper id,
 * wrapped in EncTestId, to the test-info endpoint. On success it parses a TestPaper and launches
 * this screen for a result, with the paper serialized under KEY_TEST_PAPER. onCreate sets the
 * layout and nav bar, then showPaper reads that extra into testPaper, which onRightClick later
 * uses to load the questions.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.adapter.TestPaperTagAdapter;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.home.EncTestId;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.home.TestPaperTagBean;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.request.RequestUtils;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

public class TestPaperDetailActivity extends BaseWithTranslucentActivity {

	/**
	 * Set only in showPaper; onRightClick reads its test_id, so it is null until onCreate has run
	 * showPaper.
	 */
	private TestPaper testPaper = null;
	
	/**
	 * Checks the network first, and dismisses the progress dialog in both callbacks before
	 * handling the result. A failed JSON status shows the server message instead of opening the
	 * screen. requestCode is passed through so the caller receives this activity's result.
	 */
	public static final void fetchPaper(final Activity activity, final int requestCode, String paperId) {
		if (CommonUtils.checkNetworkWithToast(activity)) {
			ACApplication.showDialog(activity);

			String path = "https://www.quizhost.example/api.php?c=test&m=get_test_info";
			HttpLoader.post(path, JsonUtils.buildParams(new EncTestId(paperId)), new HttpLoader.ResultCallback() {
				@Override
				public void onSuccess(String url, JSONObject result) {
					ACApplication.dismissDialog();
					if (JsonUtils.isSuccess(result)) {
						TestPaper paper = JsonUtils.parseData(result, TestPaper.class);
						launch(activity, requestCode, paper);
					} else {
						ToastUtils.showJsonMessage(result);
					}
				}

				@Override
				public void onError(String url, VolleyError error) {
					ACApplication.dismissDialog();
					JsonUtils.handleError(url, error);
				}
			});
		}
	}

	private static final void launch(Activity from, int requestCode, TestPaper paper) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("KEY_TEST_PAPER", paper);
		CommonUtil.startActivityForResult(from, TestPaperDetailActivity.class, requestCode, bundle);
	}
	
	private void showPaper() {
		// The paper must be in the extras that launch puts there.
		testPaper = (TestPaper) getIntent().getExtras().getSerializable("KEY_TEST_PAPER");
		
		TextView name = (TextView) findViewById(R.id.test_paper_detail_name);
		name.setText(testPaper.test_name);

		ImageView cover = (ImageView) findViewById(R.id.title_img);
		String coverUrl = CommonUtils.buildUrl(testPaper.cover_url);
		CommonUtils.loadDetailImage(activity, coverUrl, cover);

		TextView qasCount = (TextView) findViewById(R.id.test_question_num);
		qasCount.setText(testPaper.question_count);

		TextView difficulty = (TextView) findViewById(R.id.difficulty);
		difficulty.setText(testPaper.difficulty);

		TextView userCountView = (TextView) findViewById(R.id.user_count);
		userCountView.setText(testPaper.user_count);

		TextView passRate = (TextView) findViewById(R.id.pass_rate);
		passRate.setText(testPaper.pass_rate);

		TextView descriptionView = (TextView) findViewById(R.id.title_detail_description);
		descriptionView.setText(testPaper.description);
		
		List<TestPaperTagBean> tags = testPaper.tag_list;
		// The tag grid is made visible only when the paper has tags; otherwise it keeps the
		// visibility set in the layout.
		if (CommonUtil.hasItems(tags)) {
			GridView tagGrid = (GridView) findViewById(R.id.title_detail_tag);
			tagGrid.setVisibility(View.VISIBLE);
			final TestPaperTagAdapter adapter = new TestPaperTagAdapter(activity, tags);
			tagGrid.setAdapter(adapter);
		}
		
		descriptionView.setText(testPaper.description);
	}

	@Override
	public void onRightClick() {
		// The right nav icon set in onCreate triggers loading this paper's questions through
		// RequestUtils.
		RequestUtils.loadTestQuestions(activity, -1, testPaper.test_id, "", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_paper_detail);
		// The third argument supplies the right button that onRightClick handles. showPaper has to
		// follow setContentView because it looks up views in that layout.
		setNavBar("试卷详情", R.mipmap.ic_nav_back, R.mipmap.ic_test_now);
		showPaper();
	}
}
