/*
 * Hands in paper 4 with question 5 still unanswered and checks that the alert names question 5 and
 * the activity stays open. It then answers C and checks the result page filled from the server
 * reply: the pass text, a time in minutes and seconds, and the course name.
 */
package cn.valtetia.test.home;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.activity.home.TestResActivity;

import static cn.valtetia.test.home.TakeTestTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HandInTest extends AppTest {
    /** 试卷 4: A, B, ABC (多选), B, C */
    @Test
    public void unansweredBlocksThenServerResultShows() throws Exception {
        loginNew(RuntimeEnvironment.getApplication());
        TestQasActivity qa = start(TestQasActivity.class, openPaper("4"));
        pick(qa, 0, 0);
        pick(qa, 1, 1);
        pick(qa, 2, 0, 1, 2);
        pick(qa, 3, 1);
        qa.onClickSubmit(null);
        assertEquals("题目5尚未完成,无法交卷", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(qa.isFinishing());

        // Question index 4, choice 2, is C, its key.
        choice(qa, 4, 2).performClick();
        qa.onClickSubmit(null);
        waitFor(qa::isFinishing);
        TestResActivity res = start(TestResActivity.class, nextStarted(qa));
        assertEquals("恭喜您", text(res, R.id.test_res_desc));
        assertEquals("合格", text(res, R.id.test_res_is_pass));
        // Only the shape of the elapsed time is checked, for example "0分12秒", since the real
        // duration varies.
        assertTrue(text(res, R.id.test_res_time).matches("\\d+分\\d+秒"));
        assertEquals("生产过程管理", text(res, R.id.test_res_course));
    }
}
