/*
 * Answer sheet that pages through a paper's questions, one TestQaFragment per question, and syncs
 * answers with the server before any move. Every button and the back action call submitCurrent
 * with an action code. It posts the current question's selection only if it differs from the last
 * submitted state, then calls handleNavAction on success. handleNavAction moves between pages,
 * opens a chooser, submits the whole paper or exits. Each TestChoice carries isSelected (what the
 * UI shows) and isSubmit (what the server has), both seeded from user_answer in onCreate. finish
 * is overridden so every exit returns the paper to the caller.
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

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.home.EncKeyTestResultId;
import cn.valtetia.test.bean.home.EncQueryDailyTestQa;
import cn.valtetia.test.bean.home.EncSubmitChoice;
import cn.valtetia.test.bean.home.TestChoice;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.bean.home.TestResBean;
import cn.valtetia.test.fragment.home.TestQaFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页面：每题一页，切换题目前先提交当前题目的选择
 */
public class TestQasActivity extends BaseWithTranslucentActivity {

    /**
     * Shows the current position over the total, and updateIndicator refreshes it after every page
     * change.
     */
    private TextView numberText = null;
    /**
     * Parsed from the launch JSON. Its test_result_id goes with every per-question submit and with
     * the final paper submit.
     */
    private TestPaper paper = null;
    /**
     * Replaced in onCreate by the parsed list. Page index i is treated as question i and
     * question_no i + 1, both when fragments are built and when a chooser result is applied.
     */
    private List<TestQuestion> questions = new ArrayList<TestQuestion>();
    private ViewPager viewPager = null;
    /**
     * Built once in initPager, in the same order as questions.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter pagerAdapter;

    // 选择有变化时返回当前选中的选项，否则返回空字符串
    private String getSelectedOptions(final TestQuestion question) {
        // Example: choices A, B and C, with A submitted and now only B selected. A and B differ,
        // so the result is "B". With no differences the result is "", and submitCurrent then sends
        // nothing.
        boolean hasChange = false;
        for (TestChoice choice : question.choice_list) {
            if (choice.isSelected != choice.isSubmit) {
                hasChange = true;
            }
        }
        String selectedOptions = "";
        if (hasChange) {
            for (final TestChoice choice : question.choice_list) {
                if (choice.isSelected) {
                    // Selected option names are joined in choice_list order with no separator, for
                    // example "AC".
                    selectedOptions += choice.option_name;
                }
            }
        } else {
            return "";
        }
        return selectedOptions;
    }

    /**
     * The raw response JSON is passed as a string; onCreate parses the paper and its question_list
     * from it.
     */
    public static final void start(final Activity activity, final int requestCode, final String json) {
        Bundle extras = new Bundle();
        extras.putString("KEY_TEST_QUESTIONS", json);
        CommonUtil.startActivityForResult(activity, TestQasActivity.class, requestCode, extras);
    }

    /**
     * Needs a network connection and a logged-in user. It fetches the daily questions for a
     * category and count, then opens this screen with request code -1.
     */
    public static final void startDaily(final Activity activity, final String categoryId, final String questionCount) {
        if (CommonUtils.checkNetworkWithToast(activity) && CommonUtils.requireLogin(activity)) {
            ACApplication.showDialog(activity);
            HttpLoader.post("https://www.quiz.example/api.php?c=test&m=get_daily_question", JsonUtils.buildParams(new EncQueryDailyTestQa(categoryId, questionCount)), new HttpLoader.ResultCallback() {
                @Override
                public void onError(String requestUrl, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(requestUrl, error);
                }

                @Override
                public void onSuccess(String requestUrl, JSONObject jsonObject) {
                    ACApplication.dismissDialog();
                    if (JsonUtils.isSuccess(jsonObject)) {
                        TestQasActivity.start(activity, -1, jsonObject.toString());
                    } else {
                        ToastUtils.showJsonMessage(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Runs before every action, so a changed choice is saved before the page changes. With no
     * network, or when the submit fails, nextAction does not run and the user stays on the current
     * question.
     */
    private void submitCurrent(final int nextAction) {
        // The pager position indexes questions directly.
        final TestQuestion current = questions.get(viewPager.getCurrentItem());
        String selectedCollection = getSelectedOptions(current);
        // An empty string means nothing changed since the last submit, so the action runs at once
        // without a request.
        if (CommonUtil.isNotEmpty(selectedCollection)) {
            if (CommonUtils.checkNetworkWithToast(activity)) {
                ACApplication.showDialog(activity);
                HttpLoader.post("https://www.quiz.example/api.php?c=test&m=submit_question", JsonUtils.buildParams(new EncSubmitChoice(paper.test_result_id, current.question_id, selectedCollection)), new HttpLoader.ResultCallback() {
                    @Override
                    public void onError(String requestUrl, VolleyError error) {
                        ACApplication.dismissDialog();
                        JsonUtils.handleError(requestUrl, error);
                    }

                    @Override
                    public void onSuccess(String requestUrl, JSONObject jsonObject) {
                        ACApplication.dismissDialog();
                        if (JsonUtils.isSuccess(jsonObject)) {
                            // Copying isSelected into isSubmit marks the question as in sync, so
                            // leaving it again sends nothing.
                            for (TestChoice choice : current.choice_list) {
                                if (choice.isSelected != choice.isSubmit) {
                                    choice.isSubmit = choice.isSelected;
                                }
                            }
                            handleNavAction(nextAction);
                        } else {
                            ACApplication.dismissDialog();
                            ToastUtils.showJsonMessage(jsonObject);
                        }
                    }
                });
            }
        } else {
            handleNavAction(nextAction);
        }
    }

    /**
     * Action codes: 1000 previous, 1008 next, 1002 chooser of unanswered questions, 1006 chooser
     * of all questions, 1004 submit the paper, 1009 exit. Any other code does nothing.
     */
    private void handleNavAction(final int action) {
        if (action == 1000) {
            if (viewPager.getCurrentItem() == 0) {
                ToastUtils.showMessage("已经是第一题");
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
            updateIndicator();
        } else if (action == 1008) {
            if (viewPager.getCurrentItem() == questions.size() - 1) {
                ToastUtils.showMessage("已经是最后一题");
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            updateIndicator();
        } else if (action == 1002) {
            ACApplication.showDialog(activity);
            List<TestQuestion> notDoneTests = new ArrayList<TestQuestion>();
            // A question counts as done when any choice has isSubmit set. The current page was
            // submitted just before, so its state is up to date here.
            for (int i = 0, size = questions.size(); i < size; i++) {
                final TestQuestion test = questions.get(i);
                final List<TestChoice> choices = test.choice_list;
                boolean isDone = false;
                for (final TestChoice choice : choices) {
                    if (choice.isSubmit) {
                        isDone = true;
                        break;
                    }
                }
                if (!isDone) {
                    notDoneTests.add(test);
                }
            }
            ACApplication.dismissDialog();
            if (CommonUtil.isEmpty(notDoneTests)) {
                ToastUtils.showMessage("没有未做的题目");
            } else {
                // Both chooser actions use request code 1002, and onActivityResult accepts either
                // 1002 or 1006.
                TestQaChooseActivity.start(activity, 1002, notDoneTests);
            }
        } else if (action == 1006) {
            TestQaChooseActivity.start(activity, 1002, questions);
        } else if (action == 1004) {
            // After a successful final submit the result screen opens and this screen finishes,
            // which also returns the paper through the finish override.
            if (FormValidator.checkAllQuestionsDone(activity, questions) && CommonUtils.checkNetworkWithToast(activity)) {
                ACApplication.showDialog(activity);
                HttpLoader.post("https://www.quiz.example/api.php?c=test&m=submit", JsonUtils.buildParams(new EncKeyTestResultId(paper.test_result_id)), new HttpLoader.ResultCallback() {
                    @Override
                    public void onError(String requestUrl, VolleyError error) {
                        ACApplication.dismissDialog();
                        JsonUtils.handleError(requestUrl, error);
                    }

                    @Override
                    public void onSuccess(String requestUrl, JSONObject jsonObject) {
                        ACApplication.dismissDialog();
                        if (JsonUtils.isSuccess(jsonObject)) {
                            TestResActivity.start(activity, JsonUtils.parseData(jsonObject, TestResBean.class));
                            finish();
                        } else {
                            ToastUtils.showJsonMessage(jsonObject);
                        }
                    }
                });
            }
        } else if (action == 1009) {
            finish();
        }
    }

    private void submitAndExit() {
        submitCurrent(1009);
    }

    private void updateIndicator() {
        // Example: page index 2 of 10 questions shows 3/10.
        numberText.setText((viewPager.getCurrentItem() + 1) + "/" + questions.size());
    }

    @Override
    public void goBack() {
        submitAndExit();
    }

    /**
     * Linear search by question_no; returns null when no question matches.
     */
    public TestQuestion findQuestionByNo(final int questionNo) {
        for (final TestQuestion test : questions) {
            if (test.question_no == questionNo) {
                return test;
            }
        }
        return null;
    }

    @Override
    public void finish() {
        // Every exit path ends here, including back navigation and the final submit, so the caller
        // always receives RESULT_OK with the paper under KEY_TEST_PAPER.
        Intent data = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("KEY_TEST_PAPER", paper);
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        super.finish();
    }

    public void initPager() {
        // Each fragment only gets its 1-based question_no as an argument, so position i maps to
        // number i + 1.
        for (int i = 0, size = questions.size(); i < size; i++) {
            Bundle extras = new Bundle();
            extras.putInt("question_no", (i + 1));
            TestQaFragment fragment = new TestQaFragment();
            fragment.setArguments(extras);
            fragments.add(fragment);
        }
        numberText = (TextView) findViewById(R.id.test_num);
        viewPager = (ViewPager) findViewById(R.id.title_vp);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The indicator needs numberText and viewPager, which are assigned just above.
        viewPager.setCurrentItem(0);
        updateIndicator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002 || requestCode == 1006) {
                // question_no minus 1 gives the page index; question 5 opens page 4. This relies
                // on questions being numbered from 1 in list order.
                viewPager.setCurrentItem(((TestQuestion)data.getExtras().getSerializable("KEY_CHOOSEN_TEST_QA")).question_no - 1);
                updateIndicator();
            }
        }
    }

    @Override
    public void onBackPressed() {
        submitAndExit();
    }

    public void onClickChooseSubject(final View view) {
        submitCurrent(1006);
    }

    public void onClickNextSubject(final View view) {
        submitCurrent(1008);
    }

    public void onClickNotDoneTest(final View view) {
        submitCurrent(1002);
    }

    public void onClickPreviousSubject(final View view) {
        submitCurrent(1000);
    }

    public void onClickSubmit(final View view) {
        submitCurrent(1004);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_qa);
        try {
            // The JSON must contain the paper data and a question_list array parsed from the same
            // object.
            JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("KEY_TEST_QUESTIONS"));
            paper = JsonUtils.parseData(jsonObject, TestPaper.class);
            questions = JsonUtils.parseNestedList(jsonObject, "question_list", TestQuestion.class);
            for (TestQuestion question : questions) {
                if (CommonUtil.isNotEmpty(question.user_answer)) {
                    for (TestChoice choice : question.choice_list) {
                        // A choice is pre-marked when user_answer contains its option_name. With
                        // user_answer "AC", both A and C start selected and submitted, so no
                        // resubmit happens until the user changes them.
                        if (question.user_answer.contains(choice.option_name)) {
                            choice.isSelected = true;
                            choice.isSubmit = true;
                        }
                    }
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        // The paper's test_name becomes the title, and initPager builds the pages only after
        // questions is filled.
        setNavBar(paper.test_name, R.mipmap.ic_nav_back, -1);
        initPager();
    }
}
