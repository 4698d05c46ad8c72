package cn.valtetia.test.home;

import android.view.View;
import android.widget.TextView;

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
    public void resultRowOpensQuestion() {
        TestQaSearchActivity s = QuestionSearchTest.openSearch();
        QuestionSearchTest.search(s, "偏差");
        waitFor(s::isFinishing);
        TestQaListActivity list = start(TestQaListActivity.class, nextStarted(s));
        list.listView.performItemClick(null, 0, 0);
        waitFor(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
        TestQaAnswerActivity one = start(TestQaAnswerActivity.class, nextStarted(list));
        View q = page(one, 0);
        assertEquals("1. 发现偏差后, 首先应当做什么?", ((TextView) q.findViewById(R.id.test_question)).getText().toString());
        assertEquals("A、立即关闭偏差", ((TextView) q.findViewById(R.id.test_question_choice_a)).getText().toString());
        assertEquals("D、销毁相关产品", ((TextView) q.findViewById(R.id.test_question_choice_d)).getText().toString());
        assertEquals(View.GONE, q.findViewById(R.id.test_question_choice_e).getVisibility());
        assertEquals("", ((TextView) q.findViewById(R.id.test_qa_answer)).getText().toString());
        assertEquals(View.GONE, q.findViewById(R.id.test_qa_answer_analysis).getVisibility());
    }
}
