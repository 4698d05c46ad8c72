/*
 * Covers the branches the square tasks depend on by driving real activities and reading what they
 * show or queue. Each queued intent is started by hand, and results reach the opener only through
 * receiveResult with the child's result code, so each test controls when a page learns of the
 * outcome. Login state is set explicitly where a branch depends on it. The two helpers shorten the
 * most common reads: the next started class and the latest alert message.
 */
package cn.valtetia.test.square;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.square.PublishQaActivity;
import cn.valtetia.test.activity.square.QaDetailActivity;
import cn.valtetia.test.activity.square.QaListActivity;
import cn.valtetia.test.activity.square.QaResponseActivity;
import cn.valtetia.test.activity.square.ResponseCommentActivity;
import cn.valtetia.test.activity.square.ResponseDetailActivity;
import cn.valtetia.test.activity.square.SearchQaActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.square.EncTopicAnswerIdKey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 广场任务依靠的规则和分支: 登录后接着做, 服务端的失败提示, 表单规则, 页面间带回的数据 */
public class SquareRulesTest extends SquareTest {

    /**
     * Takes the intent the activity queued next and returns its class name, for comparing with
     * Class.getName().
     */
    static String started(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    /**
     * Gives the message of the most recent alert dialog, which is where the forms report a broken
     * rule.
     */
    static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginFirstThenTheActionGoesOn() {
        // 发布问题: 未登录先去登录, 登录回来打开发布页
        logout();
        MainActivity main = start(MainActivity.class, null);
        SquareJobsTest.square(main).getView().findViewById(R.id.layout_nav_bar_right_item).performClick();
        Intent toLogin = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity l = login(toLogin);
        // Only after the login page's result code is handed back does the main page go on and
        // start the publish page it was asked for.
        shadowOf(main).receiveResult(toLogin, shadowOf(l).getResultCode(), null);
        assertEquals(PublishQaActivity.class.getName(), started(main));

        // 看评论: 未登录先去登录, 登录回来打开评论页
        String aid = newAnswer(newTopic("洁净区地漏要怎样管理?"), "地漏要有水封并定期消毒。");
        // The seeding above still runs logged in from the first half. Logging out afterwards makes
        // the reply button meet the login branch.
        logout();
        ResponseDetailActivity d = openAnswer(from(), aid);
        click(d, R.id.qa_answer_reply);
        toLogin = nextStarted(d);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        l = login(toLogin);
        shadowOf(d).receiveResult(toLogin, shadowOf(l).getResultCode(), null);
        Intent comments = nextStarted(d);
        assertEquals(ResponseCommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comments page receives the answer id under the extra topic_answer_id.
        assertEquals(aid, comments.getStringExtra("topic_answer_id"));
    }

    @Test
    public void serverFailuresAreShown() {
        logout();
        Activity from = from();
        // The answer id "0" gets the server's error as a toast, and no page is started, so
        // nextStarted must find nothing.
        ResponseDetailActivity.openAnswerDetail(from, -1, "0");
        waitForToast("回答不存在");
        assertNull(nextStarted(from));
        QaDetailActivity d = start(QaDetailActivity.class, new Intent().putExtra("topicId", "0"));
        pass();
        waitForToast("问题不存在");
        // A missing question leaves the detail list empty.
        assertEquals(0, d.listView.getCount());
        // 回答页不查登录, 空 key 由服务端拒绝
        QaResponseActivity r = start(QaResponseActivity.class, new Intent().putExtra("KEY_TOPIC_ID", "3"));
        type(r, R.id.qa_response_cont, "未登录时写的一段回答");
        r.onClickSubmit(null);
        waitForToast("请先登录");
        // On a refused answer the form stays open.
        assertFalse(r.isFinishing());
    }

    @Test
    public void formRulesStopShortInput() {
        QaResponseActivity r = start(QaResponseActivity.class, new Intent().putExtra("KEY_TOPIC_ID", "3"));
        // This answer is 8 characters, under the minimum of 10.
        type(r, R.id.qa_response_cont, "只有九个字的回答");
        r.onClickSubmit(null);
        assertEquals("回答内容长度要大于等于10", dialog());
        PublishQaActivity p = start(PublishQaActivity.class, null);
        // Untrimmed this is 16 characters, but trimmed it is 5, so the rejection shows the length
        // is measured after trimming. The hint " 水 " likewise trims to 1, under 2.
        type(p, R.id.qa_cont, "   短的问题?        ");
        p.onClickSubmit(null);
        assertEquals("问题内容长度要大于等于10", dialog());
        type(p, R.id.qa_cont, "这个问题够十个字了吗?");
        type(p, R.id.publish_qa_hint, " 水 ");
        p.onClickSubmit(null);
        assertEquals("问题提示长度要大于等于2", dialog());
        assertFalse(p.isFinishing());
    }

    @Test
    public void listSearchesAgainFromItsTitle() {
        Activity from = from();
        QaListActivity.start(from);
        QaListActivity qa = start(QaListActivity.class, nextStarted(from));
        // Clicking the title of the list page opens a new search from it.
        click(qa, R.id.layout_nav_bar_title);
        Intent open = nextStarted(qa);
        SearchQaActivity search = start(SearchQaActivity.class, open);
        waitFor(() -> search.hotWords.contains("偏差"));
        // Row 0 of the search list is the hot heading, so hot word k sits at row k + 1. For "偏差"
        // at index 2, that is row 3.
        clickRow(search.listView, 1 + search.hotWords.indexOf("偏差"));
        assertTrue(search.isFinishing());
        // The chosen word comes back in the result intent. The list page shows it as its title and
        // reloads its questions for it.
        shadowOf(qa).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("偏差", text(qa, R.id.layout_nav_bar_title));
        pass();
        waitFor(() -> qa.listView.getCount() > 0);
        assertTrue(text(row(qa.listView, 0), R.id.qa_answer_qa).contains("偏差"));
    }

    @Test
    public void followCountsComeBackToTheQuestion() {
        login(null);
        // Unique content makes the list search for it return exactly one question.
        String content = "空调净化系统停机后怎样恢复?" + System.nanoTime();
        String id = newTopic(content);
        String aid = newAnswer(id, "恢复后先自净再监测, 合格后才生产。");
        // Following the answer through the API gives its page a follow count of 1.
        api("follow_answer", new EncTopicAnswerIdKey(aid));
        Activity from = from();
        QaListActivity.start(from, content);
        QaListActivity qa = start(QaListActivity.class, nextStarted(from));
        pass();
        waitFor(() -> qa.listView.getCount() == 1);
        clickRow(qa.listView, 0);
        Intent toDetail = nextStarted(qa);
        QaDetailActivity detail = start(QaDetailActivity.class, toDetail);
        pass();
        ListView list = detail.listView;
        waitFor(() -> list.getCount() == 2);
        clickRow(list, 1);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent toAnswer = nextStarted(detail);
        ResponseDetailActivity answer = start(ResponseDetailActivity.class, toAnswer);
        assertEquals("1", text(answer, R.id.qa_answer_focus_answer));
        click(answer, R.id.response_detail_focus_qa);
        waitForToast("关注成功");
        answer.finish();
        // The item shown before the result is kept, so the wait can tell by identity when the
        // adapter holds a reloaded item.
        Object shown = list.getAdapter().getItem(0);
        shadowOf(detail).receiveResult(toAnswer, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        // 问题的关注数是问题自己的, 不是回答的, 按服务端重新加载
        waitFor(() -> list.getAdapter().getItem(0) != shown);
        assertEquals("1", text(row(list, 0), R.id.qa_answer_qa_focus_num));
        assertEquals("-关注", text(row(list, 0), R.id.qa_answer_qa_focus_btn));
        detail.finish();
        shadowOf(qa).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The list page takes the count from the detail page's result and shows it with no wait.
        assertEquals("1", text(row(qa.listView, 0), R.id.focus_num));

        // 未登录打开已关注的问题, 在回答页登录后回来: 关注数仍是服务端的 1
        logout();
        QaDetailActivity again = openQuestion(id);
        ListView rows = again.listView;
        waitFor(() -> rows.getCount() == 2);
        assertEquals("+关注", text(row(rows, 0), R.id.qa_answer_qa_focus_btn));
        clickRow(rows, 1);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent toAnswerAgain = nextStarted(again);
        ResponseDetailActivity answerAgain = start(ResponseDetailActivity.class, toAnswerAgain);
        click(answerAgain, R.id.response_detail_focus_qa);
        Intent toLogin = nextStarted(answerAgain);
        LoginActivity l = login(toLogin);
        shadowOf(answerAgain).receiveResult(toLogin, shadowOf(l).getResultCode(), null);
        // Once login's result is handed back, the answer page shows the question as followed.
        waitFor(() -> "-关注".equals(text(answerAgain, R.id.response_detail_focus_qa)));
        answerAgain.finish();
        Object before = rows.getAdapter().getItem(0);
        shadowOf(again).receiveResult(toAnswerAgain, shadowOf(answerAgain).getResultCode(), shadowOf(answerAgain).getResultIntent());
        waitFor(() -> rows.getAdapter().getItem(0) != before);
        assertEquals("1", text(row(rows, 0), R.id.qa_answer_qa_focus_num));
        assertEquals("-关注", text(row(rows, 0), R.id.qa_answer_qa_focus_btn));
    }
}
