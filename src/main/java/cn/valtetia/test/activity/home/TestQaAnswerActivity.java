/*
 * Shows one question, fetched from the server by id, in a single-page pager. fetchAndOpen posts
 * the id and, on a successful reply, starts this activity with the whole response as a JSON
 * string. onCreate parses that string into a TestQuestion, adds it to the inherited questions list
 * and builds one TestQaAnswerFragment per question. Each fragment is given the question's own
 * question_no, which getQuestionByNo maps back to the question.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.TestQaAnswerBaseActivity;
import cn.valtetia.test.bean.home.EncQuestionId;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.fragment.home.TestQaAnswerFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestQaAnswerActivity extends TestQaAnswerBaseActivity {
    private ViewPager viewPager = null;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private FragmentPagerAdapter pagerAdapter;

    /**
     * A linear search over questions; returns null when no question has that number.
     */
    @Override
    public TestQuestion getQuestionByNo(int no) {
        for (TestQuestion item : questions) {
            if (item.question_no == no) {
                return item;
            }
        }
        return null;
    }

    public void initPager() {
        int count = questions.size();
        for (int i = 0; i < count; i++) {
            Bundle bundle = new Bundle();
            // Each fragment receives its question's own question_no, which getQuestionByNo searches for.
            bundle.putInt("question_no", questions.get(i).question_no);
            TestQaAnswerFragment fragment = new TestQaAnswerFragment();
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        viewPager = (ViewPager) findViewById(R.id.title_vp);
        // The adapter hands out the prebuilt fragments by position, so the page count equals
        // questions.size(): one page here, or none if parsing failed.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    public static final void fetchAndOpen(final Activity activity, String id) {
        // Returns before any dialog or request when the network check fails.
        if (!CommonUtils.checkNetworkWithToast(activity)) {
            return;
        }
        ACApplication.showDialog(activity);
        String url = "https://www.quizhub.example/api.php?c=test&m=get_question";
        EncQuestionId item = new EncQuestionId(id);
        JSONObject requestParams = JsonUtils.buildParams(item);
        HttpLoader.post(url, requestParams, new HttpLoader.ResultCallback() {
            @Override
            public void onSuccess(String url, JSONObject jsonObject) {
                // The progress dialog is dismissed in every callback branch: success, rejected
                // reply and error.
                ACApplication.dismissDialog();
                if (JsonUtils.isSuccess(jsonObject)) {
                    // Passes the raw response on unchanged; onCreate parses it again.
                    TestQaAnswerActivity.start(activity, jsonObject.toString());
                } else {
                    ToastUtils.showJsonMessage(jsonObject);
                }
            }

            @Override
            public void onError(String url, VolleyError error) {
                ACApplication.dismissDialog();
                JsonUtils.handleError(url, error);
            }
        });
    }

    public static final void start(Activity activity, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TEST_QUESTION", json);
        CommonUtil.startActivity(activity, TestQaAnswerActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_qa_answer_one);
        TestQuestion data = null;
        try {
            // A JSON error leaves questions empty, so initPager builds a pager with no pages.
            JSONObject json = new JSONObject(getIntent().getExtras().getString("KEY_TEST_QUESTION"));
            data = JsonUtils.parseData(json, TestQuestion.class);
            // Blanks the answer, analysis and user answer on the parsed question before storing
            // it, so anything reading it through questions sees empty strings instead of the
            // server's values.
            data.analysis = "";
            data.answer = "";
            data.user_answer = "";
            questions.add(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNavBar("试题详情", R.mipmap.ic_nav_back, -1);
        initPager();
    }

}
