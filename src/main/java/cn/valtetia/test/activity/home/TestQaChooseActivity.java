/*
 * Lets the user jump to a question. The list arrives as a Gson JSON string and is split into
 * single-choice and other questions. Each group fills its own grid under its own title, and an
 * empty group hides both title and grid. Tapping a cell finishes with RESULT_OK and the tapped
 * TestQuestion stored under KEY_CHOOSEN_TEST_QA, which the caller turns into a page. onCreate must
 * set the layout before loadQuestions, because the init methods look up their views.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.adapter.ChooseSubjectAdapter;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.util.CommonUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TestQaChooseActivity extends BaseWithTranslucentActivity {

    private TextView singleTitle = null;
    private GridView singleGrid = null;
    /**
     * Filled by loadQuestions; initSingleSection then assigns the same list back to this field.
     */
    private List<TestQuestion> singleQuestions = new ArrayList<TestQuestion>();

    private TextView multiTitle = null;
    private GridView multiGrid = null;
    private List<TestQuestion> multiQuestions = new ArrayList<TestQuestion>();

    /**
     * When the list is empty, hides the section and returns, so no adapter or listener is set.
     */
    private void initSingleSection(List<TestQuestion> data) {
        singleQuestions = data;
        singleTitle = (TextView) findViewById(R.id.single_select_title);
        singleGrid = (GridView) findViewById(R.id.choose_subject_table_single);
        if (CommonUtil.isEmpty(singleQuestions)) {
            singleTitle.setVisibility(View.GONE);
            singleGrid.setVisibility(View.GONE);

            return;
        }
        // The horizontal margin is the screen width less 8dp, then one sixteenth of that plus the
        // remainder. On a 1080px screen where 8dp is 24px, 1056 / 16 = 66 with remainder 0, giving
        // 66px. If 8dp were 22px, 1058 would give 66 + 2 = 68px.
        int margin = CommonUtil.getScreenWidth(activity) - CommonUtil.dp2px(activity, 8f);
        margin = margin / 16 + margin % 16;

        // The cast requires the grid's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singleGrid.getLayoutParams();
        params.setMargins(margin, params.topMargin, margin, params.bottomMargin);
        singleGrid.setLayoutParams(params);
        ChooseSubjectAdapter singleSubjectAdapter = new ChooseSubjectAdapter(activity, singleQuestions);
        singleGrid.requestFocusFromTouch();
        singleGrid.setAdapter(singleSubjectAdapter);
        singleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click id is used as an index into this group's own list; the bounds check
                // skips any id outside it.
                if (id < singleQuestions.size()) {
                    TestQuestion question = singleQuestions.get((int) id);
                    Bundle bundle = new Bundle();
                    // putSerializable accepts the question only because TestQuestion is
                    // Serializable; the caller reads it back under the same key.
                    bundle.putSerializable("KEY_CHOOSEN_TEST_QA", question);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The title gets only the left margin, so it lines up with the grid's left edge; its right
        // margin is kept.
        params = (LinearLayout.LayoutParams) singleTitle.getLayoutParams();
        params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
        singleTitle.setLayoutParams(params);
    }

    /**
     * Same steps as initSingleSection, for the second group; its clicks return a question from
     * multiQuestions.
     */
    private void initMultiSection(List<TestQuestion> data) {
        multiQuestions = data;
        multiTitle = (TextView) findViewById(R.id.multi_select_title);
        multiGrid = (GridView) findViewById(R.id.choose_subject_table_multi);
        if (CommonUtil.isEmpty(multiQuestions)) {
            multiTitle.setVisibility(View.GONE);
            multiGrid.setVisibility(View.GONE);

            return;
        }
        int margin = CommonUtil.getScreenWidth(activity) - CommonUtil.dp2px(activity, 8f);
        margin = margin / 16 + margin % 16;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) multiGrid.getLayoutParams();
        params.setMargins(margin, params.topMargin, margin, params.bottomMargin);
        multiGrid.setLayoutParams(params);
        ChooseSubjectAdapter multiSubjectAdapter = new ChooseSubjectAdapter(activity, multiQuestions);
        multiGrid.requestFocusFromTouch();
        multiGrid.setAdapter(multiSubjectAdapter);
        multiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id < multiQuestions.size()) {
                    TestQuestion question = multiQuestions.get((int) id);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_CHOOSEN_TEST_QA", question);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        params = (LinearLayout.LayoutParams) multiTitle.getLayoutParams();
        params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
        multiTitle.setLayoutParams(params);
    }


    public static final void start(Activity activity, int requestCode, List<TestQuestion> questions) {
        Bundle bundle = new Bundle();
        // The list travels as a JSON string rather than as objects; loadQuestions rebuilds it.
        bundle.putString("KEY_WILL_CHOOSE_SUBJECT", new Gson().toJson(questions));
        CommonUtil.startActivityForResult(activity, TestQaChooseActivity.class, requestCode, bundle);
    }

    public void loadQuestions() {
        String json = getIntent().getExtras().getString("KEY_WILL_CHOOSE_SUBJECT");
        // The TypeToken supplies the generic List<TestQuestion> type, which a plain class literal
        // cannot carry because of erasure.
        List<TestQuestion> questions = new Gson().fromJson(json, new TypeToken<List<TestQuestion>>() {
        }.getType());

        int i = 0;
        int size = questions.size();
        while (i < size) {
            TestQuestion question = questions.get(i);
            // 按单选题和多选题分组
            if (question.isSingle()) {
                singleQuestions.add(question);
            } else {
                // Every question for which isSingle is false lands here, not only multiple-choice
                // ones.
                multiQuestions.add(question);
            }
            i++;
        }
        // Each call reassigns its field to the list just filled, so in effect these calls only set
        // up the views.
        initSingleSection(singleQuestions);
        initMultiSection(multiQuestions);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_subject);
        setNavBar("选题", R.mipmap.ic_nav_back, -1);
        loadQuestions();

    }
}
