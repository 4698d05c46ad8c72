/*
 * Shows a finished test's result, read as a TestResBean from the launch extras: a pass or fail
 * greeting, the result text, time used and test name. A button reloads the paper's questions
 * through RequestUtils, using the ids from that result.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.home.TestResBean;
import cn.valtetia.test.request.RequestUtils;
import cn.valtetia.test.util.CommonUtil;

/**
 * 考试结果
 */
public class TestResActivity extends BaseWithTranslucentActivity {

    /**
     * Filled by showResult. onClickLookAnswer reads its test_id and test_result_id, so showResult
     * must run first, as onCreate does.
     */
    TestResBean result = null;

    public static final void start(final Activity activity, final TestResBean bean) {
        Bundle extras = new Bundle();
        extras.putSerializable("KEY_TEST_RES", bean);
        CommonUtil.startActivity(activity, TestResActivity.class, extras);
    }

    public void showResult() {
        result = (TestResBean)(getIntent().getExtras().getSerializable("KEY_TEST_RES"));

        ImageView resImage = (ImageView) findViewById(R.id.test_res_bg);
        ViewGroup.LayoutParams layoutParams = resImage.getLayoutParams();
        // Height follows the screen width; a 1080-pixel-wide screen gives (int)(1080 × 1.067) =
        // 1152 pixels.
        layoutParams.height = (int)(CommonUtil.getScreenWidth(activity) * 1.067);
        resImage.setLayoutParams(layoutParams);

        // The greeting depends on an exact match of test_result against the pass text, and the
        // same test_result string is shown as the verdict below.
        if (CommonUtil.isEqual(result.test_result, "合格")) {
            ((TextView) findViewById(R.id.test_res_desc)).setText("恭喜您");
        } else {
            ((TextView) findViewById(R.id.test_res_desc)).setText("很遗憾");
        }
        ((TextView) findViewById(R.id.test_res_is_pass)).setText(result.test_result);
        ((TextView) findViewById(R.id.test_res_time)).setText(result.time_used);
        ((TextView) findViewById(R.id.test_res_course)).setText(result.test_name);
    }

    public void onClickLookAnswer(final View view) {
        // Passes the shown result's test and result ids, so the questions loaded are the ones for
        // this paper.
        RequestUtils.loadTestQuestions(activity, -1, result.test_id, result.test_result_id, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_res);
        setNavBar("考试结果", R.mipmap.ic_nav_back, -1);
        showResult();
    }
}
