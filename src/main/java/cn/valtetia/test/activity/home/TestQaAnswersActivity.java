/*
 * Pages through every question of a test paper, with a "current/total" counter and previous, next
 * and jump-to controls. start passes the paper as JSON; onCreate reads the paper and its
 * question_list, and initPager builds one fragment per question. Fragment arguments use 1-based
 * positions. The jump result from TestQaChooseActivity (request code 1006) becomes a page through
 * question_no - 1, so each question's question_no must equal its position in the list.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.TestQaAnswerBaseActivity;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.fragment.home.TestQaAnswerFragment;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestQaAnswersActivity extends TestQaAnswerBaseActivity {

    private FragmentPagerAdapter pagerAdapter;
    private TextView testNumberView = null;
    private TestPaper testPaper = null;

    private ViewPager viewPager = null;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    private void initPager() {
        int count = questions.size();
        for (int i = 0; i < count; i++) {
            Bundle bundle = new Bundle();
            // Here the number given to the fragment is the 1-based position, not the question's
            // own question_no.
            bundle.putInt("question_no", i + 1);
            TestQaAnswerFragment fragment = new TestQaAnswerFragment();
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        testNumberView = (TextView) findViewById(R.id.test_num);
        viewPager = (ViewPager) findViewById(R.id.title_vp);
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
        // The counter is set here once; after that, only the button handlers and onActivityResult
        // refresh it.
        updateNumberText();
    }

    /**
     * The pager index is 0-based, so the third page of ten shows "3/10".
     */
    private void updateNumberText() {
        testNumberView.setText((viewPager.getCurrentItem() + 1) + "/" + questions.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1006 matches the request code used in onClickChooseSubject; a cancelled pick fails the
        // RESULT_OK test and is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1006) {
            Bundle bundle = data.getExtras();
            TestQuestion question = (TestQuestion) bundle.getSerializable("KEY_CHOOSEN_TEST_QA");
            // A chosen question with question_no 5 moves the pager to index 4.
            viewPager.setCurrentItem(question.question_no - 1);
            updateNumberText();
        }
    }

    public static final void start(Activity activity, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TEST_QA_ANSWERS", json);
        CommonUtil.startActivity(activity, TestQaAnswersActivity.class, bundle);

    }

    public void onClickChooseSubject(View view) {
        TestQaChooseActivity.start(activity, 1006, questions);
    }

    public void onClickNextSubject(View view) {
        // On the last page the index stays put and a toast is shown; the counter is refreshed in
        // both branches.
        if (viewPager.getCurrentItem() == questions.size() - 1) {
            ToastUtils.showMessage("已经是最后一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
        updateNumberText();
    }

    public void onClickPreviousSubject(View view) {
        if (viewPager.getCurrentItem() == 0) {
            ToastUtils.showMessage("已经是第一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
        updateNumberText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_qa_answer);
        try {
            JSONObject json = new JSONObject(getIntent().getExtras().getString("KEY_TEST_QA_ANSWERS"));
            testPaper = JsonUtils.parseData(json, TestPaper.class);
            // Replaces the inherited questions list with the parsed question_list.
            questions = JsonUtils.parseNestedList(json, "question_list", TestQuestion.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNavBar(testPaper.test_name, R.mipmap.ic_nav_back, -1);
        initPager();

    }
}
