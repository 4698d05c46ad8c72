/*
 * Answer rules for paper 7, plus what happens when an unknown paper is opened. The first test
 * opens the same paper in two activities. It checks that question 1 cannot go back and that a save
 * failing with no network keeps question 1. It also checks that a later second tap clears a
 * multi-choice option and that, once one activity hands in, the other's save is refused and it
 * stays on question 1. The second test starts the detail page for paper 999 and expects the
 * server's message with nothing launched.
 */
package cn.valtetia.test.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestPaperDetailActivity;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.bean.home.TestPaper;

import static cn.valtetia.test.home.TakeTestTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AnswerRulesTest extends AppTest {
    /** 试卷 7: B, ABCD (多选), B, B, ABCD (多选). 保存不成时留在本题 */
    @Test
    public void unsavedAnswerKeepsTheQuestion() throws Exception {
        loginNew(RuntimeEnvironment.getApplication());
        TestQasActivity qa = start(TestQasActivity.class, openPaper("7"));
        // The second activity stays idle until the first has submitted; it then checks that the
        // server rejects saves for a handed-in paper.
        TestQasActivity other = start(TestQasActivity.class, openPaper("7"));
        qa.onClickPreviousSubject(null);
        waitForToast("已经是第一题");

        choice(qa, 0, 1).performClick();
        ConnectivityManager cm = (ConnectivityManager) qa.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the original info is kept so it
        // can be restored after the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        qa.onClickNextSubject(null);
        waitForToast("您的网络不给力呀");
        assertEquals("1/5", text(qa, R.id.test_num));
        shadowOf(cm).setActiveNetworkInfo(online);

        pick(qa, 0);
        choice(qa, 1, 0).performClick();
        choice(qa, 1, 2).performClick();
        // With 200 ms of clock between the taps, the second tap on C must clear it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        choice(qa, 1, 2).performClick();
        assertFalse(choice(qa, 1, 2).isSelected());
        // A is still selected from above, so adding B, C and D gives ABCD, the key for question 2.
        pick(qa, 1, 1, 2, 3);
        pick(qa, 2, 1);
        pick(qa, 3, 1);
        pick(qa, 4, 0, 1, 2, 3);
        qa.onClickSubmit(null);
        waitFor(qa::isFinishing);

        choice(other, 0, 1).performClick();
        other.onClickNextSubject(null);
        waitForToast("试卷已提交");
        assertEquals("1/5", text(other, R.id.test_num));
    }

    /** 打开不存在的试卷: 显示服务端的 msg, 详情页留着 */
    @Test
    public void unknownPaperShowsServerMsg() throws Exception {
        loginNew(RuntimeEnvironment.getApplication());
        TestPaper paper = new TestPaper();
        paper.test_id = "999";
        // The paper object carries only test_id "999", which the stub server does not know.
        TestPaperDetailActivity detail = start(TestPaperDetailActivity.class, new Intent().putExtra("KEY_TEST_PAPER", paper));
        detail.onRightClick();
        waitForToast("试卷不存在");
        assertFalse(detail.isFinishing());
        // A null next start shows the error did not lead anywhere.
        assertNull(nextStarted(detail));
    }
}
