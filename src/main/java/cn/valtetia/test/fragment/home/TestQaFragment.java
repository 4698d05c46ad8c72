/*
 * Interactive view of one question where the user picks choices. bindQuestion takes the question
 * from the hosting TestQasActivity by the "question_no" argument and maps its choices onto seven
 * fixed views. Each pick is written both to TestChoice.isSelected on the question object and to
 * the view's selected state, so the two stay in step. A single-answer question keeps at most one
 * pick, while a multi-answer question toggles each choice on its own.
 */
package cn.valtetia.test.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.bean.home.TestChoice;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.fragment.util.BaseFragment;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CountDownSpan;
import cn.valtetia.test.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试详情
 */
public class TestQaFragment extends BaseFragment {
    private TestQuestion question = null;
    private TextView typeView = null;
    private TextView questionView = null;

    private List<TextView> choiceViews = new ArrayList<>();
    /**
     * Views filled for this question; clearSelection walks these to reset their selected state.
     */
    private List<TextView> renderedChoiceViews = new ArrayList<>();

    private void bindQuestion() {
        // Requires a TestQasActivity host; any other activity makes the cast throw.
        question = ((TestQasActivity) getActivity()).findQuestionByNo(getArguments().getInt("question_no"));
        typeView.setText(question.type_name);

        CountDownSpan spanBuilder = new CountDownSpan(getActivity(), questionView);
        spanBuilder.prefix = question.question_no + ". ";
        spanBuilder.prefixColor = R.color.colorAppBlue;
        spanBuilder.prefixSize = (int) (CommonUtil.getDensity(getActivity()) * 15);
        spanBuilder.content = question.question;
        spanBuilder.contentColor = R.color.color56;
        spanBuilder.contentSize = (int) (CommonUtil.getDensity(getActivity()) * 15);
        spanBuilder.apply();

        int num = question.choice_list.size();
        for (int i = 0; i < num; i++) {
            final TestChoice choice = question.choice_list.get(i);
            final TextView textView = choiceViews.get(i);
            // Selection is restored from the model, so a recreated view shows earlier picks.
            textView.setSelected(choice.isSelected);
            textView.setVisibility(View.VISIBLE);
            textView.setTag(choice);
            textView.setText(choice.option_name + "、" + choice.content);
            renderedChoiceViews.add(textView);
            // Clicks go through SafeClickListener, and the selection logic runs in onSafeClick.
            textView.setOnClickListener(new SafeClickListener(100) {
                @Override
                public void onSafeClick(View view) {
                    // The target state is the opposite of what the view shows now.
                    boolean selected = !view.isSelected(); // 取反
                    if (question.isSingle()) { // 单选(就一个正确选项)

                        // In single mode a tap on the already chosen option does nothing; a tap on
                        // another clears everything first, e.g. with A chosen, tapping C leaves
                        // only C.
                        if (selected) {
                            clearSelection();
                            ((TestChoice) view.getTag()).isSelected = true;
                            view.setSelected(true);
                        }
                    } else {  // 多选

                        ((TestChoice) view.getTag()).isSelected = selected;
                        // In multi mode each tap flips just this choice, in both the model and the
                        // view.
                        view.setSelected(selected);
                    }
                }
            });
        }
    }

    /**
     * Resets every choice in the model, including any without a view, and then every rendered
     * view.
     */
    private void clearSelection() {
        for (TestChoice choice : question.choice_list) {
            choice.isSelected = false;
        }
        for (TextView view : renderedChoiceViews) {
            view.setSelected(false);
        }
    }

    /**
     * onCreateView may run again on the same instance, so stale references and views are dropped
     * before the lookups.
     */
    private void findViews(View view) {
        question = null;
        questionView = null;
        choiceViews.clear();
        renderedChoiceViews.clear();

        typeView = (TextView) view.findViewById(R.id.qa_type);
        questionView = (TextView) view.findViewById(R.id.test_question);

        // The order here sets the mapping from choice_list index to option view, A first.
        choiceViews.add((TextView) view.findViewById(R.id.test_question_choice_a));
        choiceViews.add((TextView) view.findViewById(R.id.test_question_choice_b));
        choiceViews.add((TextView) view.findViewById(R.id.test_question_choice_c));
        choiceViews.add((TextView) view.findViewById(R.id.test_question_choice_d));
        choiceViews.add((TextView) view.findViewById(R.id.test_question_choice_e));
        choiceViews.add((TextView) view.findViewById(R.id.test_question_choice_f));
        choiceViews.add((TextView) view.findViewById(R.id.test_question_choice_g));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_test_qa, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound after the activity is created because bindQuestion casts getActivity() and needs
        // the views from onCreateView.
        bindQuestion();
    }
}
