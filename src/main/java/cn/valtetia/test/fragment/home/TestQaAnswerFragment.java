/*
 * Read-only review of one answered question. onCreateView finds the views and onActivityCreated
 * then binds the question fetched from the hosting TestQaAnswerBaseActivity by the "question_no"
 * argument. Each choice is coloured and given an icon by testing whether its option name appears
 * in the question's answer and user_answer strings. Below the choices it shows the correct letters
 * and, when present, the analysis.
 */
package cn.valtetia.test.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.TestQaAnswerBaseActivity;
import cn.valtetia.test.bean.home.TestChoice;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.fragment.util.BaseFragment;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CountDownSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果展示
 */
public class TestQaAnswerFragment extends BaseFragment {
    private TestQuestion question = null;
    private TextView typeView = null;
    private TextView questionView = null;
    private TextView answerView = null;
    private TextView analysisView = null;
    private TextView analysisTitleView = null;

    /**
     * Seven fixed views for options A to G; a question with more than seven choices would make
     * choiceViews.get(i) throw.
     */
    private List<TextView> choiceViews = new ArrayList<>();
    /**
     * Collects only the views that were actually filled for the current question.
     */
    private List<TextView> renderedChoiceViews = new ArrayList<>();



    private void bindQuestion() {
        // The host must be a TestQaAnswerBaseActivity and the arguments must hold "question_no"; a
        // different host makes this cast throw.
        question = ((TestQaAnswerBaseActivity) getActivity()).getQuestionByNo(getArguments().getInt("question_no"));

        typeView.setText(question.type_name);

        CountDownSpan spanBuilder = new CountDownSpan(getActivity(), questionView);
        spanBuilder.prefix = question.question_no + ". ";
        spanBuilder.prefixColor = R.color.colorAppBlue;
        // The prefix and body are both 15 scaled by screen density, e.g. density 2.0 gives 30.
        spanBuilder.prefixSize = (int) (CommonUtil.getDensity(getActivity()) * 15);
        spanBuilder.content = question.question;
        spanBuilder.contentColor = R.color.color56;
        spanBuilder.contentSize = (int) (CommonUtil.getDensity(getActivity()) * 15);
        spanBuilder.apply();

        // Choices are matched to views by index, so choice 0 fills the A view.
        int num = question.choice_list.size();
        for (int i = 0; i < num; i++) {
            final TestChoice choice = question.choice_list.get(i);
            final TextView textView = choiceViews.get(i);
            textView.setVisibility(View.VISIBLE);
            textView.setTag(choice);
            textView.setText(choice.option_name + "、" + choice.content);

            // answer and user_answer hold option letters, so the check is simple membership; with
            // answer "AC" and user_answer "AB", A is green with the right icon, B is red with the
            // wrong icon, C is green with the unchecked icon, and D is grey.
            if (question.answer.contains(choice.option_name)) { // 正确答案
                textView.setTextColor(CommonUtil.getColor(activity, R.color.color06ea00));
                if (question.user_answer.contains(choice.option_name)) { // 正确答案&&自己选择了
                    textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_right_answer), null, null, null);
                } else { // 正确答案&&没有自己没有选择
                    textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_uncheck_white), null, null, null);//未选择 并且 未选中 白底圈圈
                }
            } else { // 选错的答案
                if (question.user_answer.contains(choice.option_name)) { // 不是正确答案&&但是自己选择了选项
                    textView.setTextColor(CommonUtil.getColor(activity, R.color.colorRed));
                    textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_wrong_answer), null, null, null);
                } else { // 本来是错误的答案，但是自己还是没有勾选它
                    textView.setTextColor(CommonUtil.getColor(activity, R.color.color56));
                    textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.ic_uncheck_white), null, null, null);
                }
            }
            renderedChoiceViews.add(textView);
        }

        // Turns each character of answer into a bracketed letter joined by "、", e.g. "AC" gives
        // "【A】、【C】".
        String answer = "";
        int length = question.answer.length();
        for (int i = 0; i < length; i++) {
            if (CommonUtil.isNotEmpty(answer)) {
                answer += "、";
            }
            answer += "【" + question.answer.substring(i, i + 1) + "】";
        }

        // The "答案：" prefix is added only when there is at least one letter, so an empty answer
        // shows empty text.
        if (CommonUtil.isNotEmpty(answer)) {
            answer = "答案：" + answer;
        }
        answerView.setText(answer);

        // 有些测试题目,没有答案解析
        if (CommonUtil.isEmpty(question.analysis)) {
            analysisTitleView.setVisibility(View.GONE);
            analysisView.setVisibility(View.GONE);
        } else {
            analysisTitleView.setVisibility(View.VISIBLE);
            analysisView.setVisibility(View.VISIBLE);
            analysisView.setText(question.analysis);
        }
    }

    /**
     * onCreateView can run again on the same instance, so old state is reset and the lists are
     * cleared, which stops stale views from piling up.
     */
    private void findViews(View view) {
        question = null;
        questionView = null;
        choiceViews.clear();
        renderedChoiceViews.clear();

        typeView = (TextView) view.findViewById(R.id.qa_type);
        questionView = (TextView) view.findViewById(R.id.test_question);
        answerView = (TextView) view.findViewById(R.id.test_qa_answer); // 答案
        analysisView = (TextView) view.findViewById(R.id.test_qa_answer_analysis); // 答案解析
        analysisTitleView = (TextView) view.findViewById(R.id.test_qa_answer_analysis_title);

        // Insertion order sets the index mapping used in bindQuestion: index 0 is A through index
        // 6 is G.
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
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_test_qa_answer, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bound here because the host activity and the views from onCreateView are both available
        // by now.
        bindQuestion();
    }
}
