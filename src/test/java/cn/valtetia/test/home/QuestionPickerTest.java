/*
 * Checks the question picker on paper 3. After only question 1 is answered, the not-done picker
 * lists 2, 4 and 5 in the single grid and 3 in the multi grid. Choosing the multi cell jumps to
 * 3/5. After the rest are answered, choose-subject jumps to question 2; once that is answered too,
 * not-done only shows a toast. choose starts the picker from qa's queued intent, taps a cell and
 * hands the picker's result back through receiveResult.
 */
package cn.valtetia.test.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestQaChooseActivity;
import cn.valtetia.test.activity.home.TestQasActivity;

import static cn.valtetia.test.home.TakeTestTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuestionPickerTest extends AppTest {
    private static String numbers(GridView grid, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Labels are joined by spaces and trimmed, so three cells read "2 4 5".
            sb.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.choose_subject_btn)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /** 在选题页点 grid 的第 position 格, 把结果交回答题页 */
    private static void choose(TestQasActivity qa, int gridId, int position) {
        Intent intent = nextStarted(qa);
        TestQaChooseActivity choose = start(TestQaChooseActivity.class, intent);
        GridView grid = choose.findViewById(gridId);
        // A tap finishes the picker at once; no wait is needed.
        grid.performItemClick(null, position, position);
        assertTrue(choose.isFinishing());
        // The original intent is passed back so qa can match the result to its request.
        shadowOf(qa).receiveResult(intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    /** 试卷 3: 第 1、2、4、5 题单选 (C B - B B), 第 3 题多选 (ABCD) */
    @Test
    public void jumpsToChosenAndListsNotDone() throws Exception {
        loginNew(RuntimeEnvironment.getApplication());
        TestQasActivity qa = start(TestQasActivity.class, openPaper("3"));
        choice(qa, 0, 2).performClick();
        qa.onClickNotDoneTest(null);
        waitFor(() -> shadowOf(qa).peekNextStartedActivity() != null);
        // Peeking leaves the intent queued so choose below can take it with nextStarted.
        TestQaChooseActivity notDone = start(TestQaChooseActivity.class, shadowOf(qa).peekNextStartedActivity());
        assertEquals("2 4 5", numbers(notDone.findViewById(R.id.choose_subject_table_single), 3));
        assertEquals("3", numbers(notDone.findViewById(R.id.choose_subject_table_multi), 1));
        choose(qa, R.id.choose_subject_table_multi, 0);
        assertEquals("3/5", text(qa, R.id.test_num));

        pick(qa, 2, 0, 1, 2, 3);
        pick(qa, 3, 1);
        pick(qa, 4, 1);
        qa.onClickChooseSubject(null);
        // The single grid now lists questions 1, 2, 4 and 5, so cell 1 is question 2.
        choose(qa, R.id.choose_subject_table_single, 1);
        assertEquals("2/5", text(qa, R.id.test_num));
        // Answers question 2 with B, its key, leaving nothing undone.
        choice(qa, 1, 1).performClick();
        qa.onClickNotDoneTest(null);
        waitForToast("没有未做的题目");
        assertNull(nextStarted(qa));
    }
}
