/*
 * Follows a keyword search to its result list, taps the first row and checks the single-question
 * page: a numbered stem, four choices with E hidden, an empty answer line and hidden analysis. It
 * then edits question_no in the JSON reply carried by the intent and restarts the page, expecting
 * the number prefix to follow it.
 */
package cn.valtetia.test.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestQaAnswerActivity;
import cn.valtetia.test.activity.home.TestQaListActivity;
import cn.valtetia.test.activity.home.TestQaSearchActivity;

import static cn.valtetia.test.home.TakeTestTest.page;
import static org.junit.Assert.*;

public class OneQuestionTest extends AppTest {
    @Test
    public void resultRowOpensQuestion() throws Exception {
        TestQaSearchActivity s = QuestionSearchTest.openSearch();
        QuestionSearchTest.search(s, "偏差");
        // Searching finishes the search page once it has launched the result list.
        waitFor(s::isFinishing);
        TestQaListActivity list = start(TestQaListActivity.class, nextStarted(s));
        list.listView.performItemClick(null, 0, 0);
        // Peeking leaves the intent queued so nextStarted below can still take it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
        Intent opened = nextStarted(list);
        TestQaAnswerActivity one = start(TestQaAnswerActivity.class, opened);
        View q = page(one, 0);
        assertEquals("1. 发现偏差后, 首先应当做什么?", ((TextView) q.findViewById(R.id.test_question)).getText().toString());
        assertEquals("A、立即关闭偏差", ((TextView) q.findViewById(R.id.test_question_choice_a)).getText().toString());
        assertEquals("D、销毁相关产品", ((TextView) q.findViewById(R.id.test_question_choice_d)).getText().toString());
        assertEquals(View.GONE, q.findViewById(R.id.test_question_choice_e).getVisibility());
        assertEquals("", ((TextView) q.findViewById(R.id.test_qa_answer)).getText().toString());
        assertEquals(View.GONE, q.findViewById(R.id.test_qa_answer_analysis).getVisibility());

        // 同一题在它的试卷里是第 3 题
        JSONObject reply = new JSONObject(opened.getStringExtra("KEY_TEST_QUESTION"));
        // The copied intent keeps all other extras and replaces only the reply, whose
        // data.question_no is now 3.
        reply.getJSONObject("data").put("question_no", 3);
        TestQaAnswerActivity third = start(TestQaAnswerActivity.class, new Intent(opened).putExtra("KEY_TEST_QUESTION", reply.toString()));
        // The prefix comes from question_no, giving "3." where the first page showed "1.".
        assertEquals("3. 发现偏差后, 首先应当做什么?", ((TextView) page(third, 0).findViewById(R.id.test_question)).getText().toString());
    }
}
