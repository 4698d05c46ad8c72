/*
 * Submits paper 5 with questions 2 and 4 wrong and question 3 missing C, and expects the failing
 * result text. It then opens the answer review from the results and checks the marking by text
 * colour: a chosen wrong option red, the key green, the rest grey. It also checks the answer line
 * lists the key and the analysis is shown. color reads the current text colour of a choice view.
 */
package cn.valtetia.test.home;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestQaAnswersActivity;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.activity.home.TestResActivity;

import static cn.valtetia.test.home.TakeTestTest.*;
import static org.junit.Assert.*;

public class ReviewAnswersTest extends AppTest {
    private static int color(View v) {
        return ((TextView) v).getCurrentTextColor();
    }

    /** 试卷 5: C, B, ABC (多选), B, A — 第 2、4 题答错, 第 3 题少选 */
    @Test
    public void answersMarkedWithAnalysis() throws Exception {
        loginNew(RuntimeEnvironment.getApplication());
        TestQasActivity qa = start(TestQasActivity.class, openPaper("5"));
        pick(qa, 0, 2);
        pick(qa, 1, 0);
        // Only A and B against a key of ABC makes an incomplete answer.
        pick(qa, 2, 0, 1);
        pick(qa, 3, 0);
        pick(qa, 4, 0);
        qa.onClickSubmit(null);
        waitFor(qa::isFinishing);
        TestResActivity res = start(TestResActivity.class, nextStarted(qa));
        assertEquals("很遗憾", text(res, R.id.test_res_desc));
        res.onClickLookAnswer(null);
        waitFor(res::isFinishing);
        TestQaAnswersActivity answers = start(TestQaAnswersActivity.class, nextStarted(res));
        // Review opens on question 1 even though question 2's page is checked next.
        assertEquals("1/5", text(answers, R.id.test_num));
        int green = answers.getResources().getColor(R.color.color06ea00), red = answers.getResources().getColor(R.color.colorRed),
                grey = answers.getResources().getColor(R.color.color56);
        // Page 1 is question 2: A was chosen, B is the key.
        View wrong = page(answers, 1);
        assertEquals(red, color(wrong.findViewById(R.id.test_question_choice_a)));
        assertEquals(green, color(wrong.findViewById(R.id.test_question_choice_b)));
        assertEquals(grey, color(wrong.findViewById(R.id.test_question_choice_c)));
        assertEquals("答案：【B】", ((TextView) wrong.findViewById(R.id.test_qa_answer)).getText().toString());
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.test_qa_answer_analysis).getVisibility());
        assertFalse(((TextView) wrong.findViewById(R.id.test_qa_answer_analysis)).getText().toString().isEmpty());

        answers.onClickNextSubject(null);
        assertEquals("2/5", text(answers, R.id.test_num));
        // page reads views by index, so question 3 is checked even though the counter shows 2/5.
        View partial = page(answers, 2);
        assertEquals("答案：【A】、【B】、【C】", ((TextView) partial.findViewById(R.id.test_qa_answer)).getText().toString());
        // C was not chosen but is in the key, so it is green; D was neither chosen nor correct, so
        // it is grey.
        assertEquals(green, color(partial.findViewById(R.id.test_question_choice_c)));
        assertEquals(grey, color(partial.findViewById(R.id.test_question_choice_d)));
    }
}
