/*
 * Walks each Q&A square task through the real activities under Robolectric, from the page a user
 * enters to what is finally shown. Tests log in and seed questions and answers through the app's
 * own requests. They then start each next page by hand from the intent its opener queued. Results
 * flow back only when a test passes the child's result code to receiveResult. List loads sit
 * behind a delay that pass() covers before waitFor checks the rows.
 */
package cn.valtetia.test.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.MyQaActivity;
import cn.valtetia.test.activity.square.PublishQaActivity;
import cn.valtetia.test.activity.square.QaDetailActivity;
import cn.valtetia.test.activity.square.QaListActivity;
import cn.valtetia.test.activity.square.QaResponseActivity;
import cn.valtetia.test.activity.square.ResponseCommentActivity;
import cn.valtetia.test.activity.square.ResponseDetailActivity;
import cn.valtetia.test.activity.square.SearchQaActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.square.EncPublishAnswerComment;
import cn.valtetia.test.bean.square.TopicForSquare;
import cn.valtetia.test.fragment.my.MyQaFragment;
import cn.valtetia.test.fragment.square.SquareFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 问答广场的七个任务, 每个一条, 从用户进入的页面走到结果 */
public class SquareJobsTest extends SquareTest {

    /**
     * Switches to the first main tab and returns the attached SquareFragment; SquareRulesTest
     * reuses it. If none is attached, the AssertionError stops the test here instead of leaving a
     * null to fail later.
     */
    static SquareFragment square(MainActivity main) {
        click(main, R.id.main_tab_one);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment) return (SquareFragment) f;
        }
        throw new AssertionError("no square");
    }

    @Test
    public void feedShowsPinnedAndLatestAndOpensThem() {
        login(null);
        MainActivity main = start(MainActivity.class, null);
        SquareFragment square = square(main);
        ListView list = square.listView;
        pass();
        // More than two rows means the pinned question and a latest item have loaded. Row 0 is the
        // pinned question, and row 1 uses view type 1, unlike row 0.
        waitFor(() -> list.getCount() > 2);
        assertEquals("新版GMP对洁净区的压差有什么要求?", text(row(list, 0), R.id.square_top_qa));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        String topicId = ((TopicForSquare) list.getAdapter().getItem(0)).topic.topic_id;
        // The nanoTime suffix makes the answer unique, so the wait below only matches the answer
        // posted in this run.
        String answer = "压差计要每班记录" + System.nanoTime();
        newAnswer(topicId, answer);
        square.refreshView.startRefresh();
        pass();
        // The fresh answer is expected at row 2, the first latest item, with its question shown
        // above it.
        waitFor(() -> answer.equals(text(row(list, 2), R.id.qa_answer_answer)));
        assertEquals("新版GMP对洁净区的压差有什么要求?", text(row(list, 2), R.id.qa_answer_qa));

        clickRow(list, 0);
        // The pinned row starts QaDetailActivity at once, so its intent is read without waiting
        // and must carry the pinned topicId.
        Intent detail = nextStarted(main);
        assertEquals(QaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(topicId, detail.getStringExtra("topicId"));
        clickRow(list, 2);
        // An answer row starts its page only later, so the test waits for the intent first.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ResponseDetailActivity a = start(ResponseDetailActivity.class, nextStarted(main));
        assertEquals(answer, text(a, R.id.qa_answer_answer));
    }

    @Test
    public void searchListsMatchingQuestionsByPages() {
        login(null);
        String word = "批记录" + System.nanoTime() % 100000;
        // Eleven questions share a fresh word, one more than the page size of 10. Taking nanoTime
        // modulo 100000 keeps the word short and unlikely to match questions from earlier runs.
        for (int i = 0; i <= 10; i++) newTopic(word + "的第" + i + "个问题怎么归档?");
        Activity from = from();
        SearchQaActivity.openSearch(from);
        SearchQaActivity search = start(SearchQaActivity.class, nextStarted(from));
        waitFor(() -> search.hotWords.contains("洁净区"));
        assertEquals("热门搜搜", search.titles.get(0).title);
        EditText title = search.findViewById(R.id.layout_nav_bar_title);
        title.setText(word);
        title.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The IME search action closes the search page and queues QaListActivity from it.
        assertTrue(search.isFinishing());

        QaListActivity qa = start(QaListActivity.class, nextStarted(search));
        pass();
        waitFor(() -> qa.listView.getCount() == 10);
        // The list is newest first, so row 0 is question 10 of questions 0 to 10. One load-more
        // brings the 11th, and a refresh drops back to the first 10.
        assertEquals(word + "的第10个问题怎么归档?", text(row(qa.listView, 0), R.id.qa_answer_qa));
        qa.onLoadMore();
        waitFor(() -> qa.listView.getCount() == 11);
        qa.refreshView.startRefresh();
        pass();
        waitFor(() -> qa.listView.getCount() == 10);

        SearchQaActivity.openSearch(from);
        SearchQaActivity again = start(SearchQaActivity.class, nextStarted(from));
        // History entries end the titles list, so its size minus historyWords.size() is the index
        // of the newest history word, with its heading just before it. For example, with 10 titles
        // and 3 history words, index 6 is the heading and index 7 this search's word.
        int history = again.titles.size() - again.historyWords.size();
        assertEquals("历史搜搜", again.titles.get(history - 1).title);
        assertEquals(word, again.titles.get(history).title);
    }

    @Test
    public void questionDetailFollowsAndUnfollows() {
        login(null);
        String id = newTopic("洁净服多久更换一次比较合适?");
        newAnswer(id, "一般每班更换, 进入无菌区时每次更换。");
        // The detail list is the question as row 0 plus one row per answer, so one answer gives 2
        // rows.
        ListView list = openQuestion(id).listView;
        assertEquals(2, list.getCount());
        assertEquals("洁净服多久更换一次比较合适?", text(row(list, 0), R.id.qa_answer_qa));
        assertEquals("1", text(row(list, 0), R.id.qa_answer_qa_response_num));
        assertEquals("一般每班更换, 进入无菌区时每次更换。", text(row(list, 1), R.id.qa_detail_answer));

        // row() builds a fresh view from the adapter, so rows read after the toast show the new
        // data. A new topic has no followers, so the count goes to 1 and then back to 0.
        row(list, 0).findViewById(R.id.qa_answer_qa_focus_btn).performClick();
        waitForToast("关注成功");
        assertEquals("1", text(row(list, 0), R.id.qa_answer_qa_focus_num));
        assertEquals("-关注", text(row(list, 0), R.id.qa_answer_qa_focus_btn));
        row(list, 0).findViewById(R.id.qa_answer_qa_focus_btn).performClick();
        waitForToast("取消关注成功");
        assertEquals("0", text(row(list, 0), R.id.qa_answer_qa_focus_num));
        assertEquals("+关注", text(row(list, 0), R.id.qa_answer_qa_focus_btn));
    }

    @Test
    public void answerDetailFollowsAndLikes() {
        login(null);
        String id = newTopic("清场记录要保存多久?");
        String aid = newAnswer(id, "至少保存到产品有效期后一年。");
        ResponseDetailActivity a = openAnswer(from(), aid);
        assertEquals("清场记录要保存多久?", text(a, R.id.qa_answer_qa));
        assertEquals("至少保存到产品有效期后一年。", text(a, R.id.qa_answer_answer));

        // Each toggle is checked after its toast, and pass() lets 600 ms go by before the same
        // button is pressed again.
        click(a, R.id.response_detail_focus_qa);
        waitForToast("关注成功");
        assertEquals("-关注", text(a, R.id.response_detail_focus_qa));
        pass();
        click(a, R.id.response_detail_focus_qa);
        waitForToast("取消关注成功");
        assertEquals("+关注", text(a, R.id.response_detail_focus_qa));

        click(a, R.id.qa_answer_focus_answer);
        waitForToast("关注成功");
        assertEquals("1", text(a, R.id.qa_answer_focus_answer));
        pass();
        click(a, R.id.qa_answer_focus_answer);
        waitForToast("取消关注成功");
        assertEquals("0", text(a, R.id.qa_answer_focus_answer));

        // Liking is one way: the second press shows a refusal, read right after the click with no
        // wait, and the count stays 1.
        click(a, R.id.qa_answer_love);
        waitForToast("喜爱成功");
        assertEquals("1", text(a, R.id.qa_answer_love));
        pass();
        click(a, R.id.qa_answer_love);
        assertEquals("您已喜爱过该答案", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(a, R.id.qa_answer_love));
    }

    @Test
    public void commentsPageAndPost() {
        login(null);
        String aid = newAnswer(newTopic("称量间需要单独的排风吗?"), "粉尘大的称量要有捕尘和排风。");
        // Eleven comments, one more than a page of 10, are posted directly. The list is newest
        // first, so row 0 shows comment 11.
        for (int i = 1; i <= 11; i++) api("add_answer_comment", new EncPublishAnswerComment(aid, "第" + i + "条评论"));
        ResponseDetailActivity d = openAnswer(from(), aid);
        assertEquals("11", text(d, R.id.qa_answer_reply));
        click(d, R.id.qa_answer_reply);
        Intent open = nextStarted(d);
        ResponseCommentActivity c = start(ResponseCommentActivity.class, open);
        pass();
        waitFor(() -> c.listView.getCount() == 10);
        assertEquals("第11条评论", text(row(c.listView, 0), R.id.answer_comment));
        c.onLoadMore();
        waitFor(() -> c.listView.getCount() == 11);

        c.onClickComment(null);
        assertEquals("请输入评论内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(c, R.id.response_comment_cont, "说得对");
        c.onClickComment(null);
        waitForToast("评论成功");
        pass();
        waitFor(() -> "说得对".equals(text(row(c.listView, 0), R.id.answer_comment)));
        c.finish();
        // The result is handed back by hand; with it the answer page reloads and its count goes
        // from 11 to 12.
        shadowOf(d).receiveResult(open, shadowOf(c).getResultCode(), null);
        waitFor(() -> "12".equals(text(d, R.id.qa_answer_reply)));
    }

    @Test
    public void answeredQuestionShowsTheAnswer() {
        login(null);
        QaDetailActivity detail = openQuestion(newTopic("无菌灌装的培养基模拟多久做一次?"));
        assertEquals("0", text(row(detail.listView, 0), R.id.qa_answer_qa_response_num));
        click(detail, R.id.layout_nav_bar_right_item);
        Intent open = nextStarted(detail);
        QaResponseActivity r = start(QaResponseActivity.class, open);
        type(r, R.id.qa_response_cont, "每条生产线每半年至少做一次。");
        r.onClickSubmit(null);
        // A successful submit closes the form. Its result code, passed back, makes the question
        // page reload to 2 rows and a response count of 1.
        waitFor(r::isFinishing);
        assertEquals("回答问题成功", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).receiveResult(open, shadowOf(r).getResultCode(), null);
        waitFor(() -> detail.listView.getCount() == 2);
        assertEquals("1", text(row(detail.listView, 0), R.id.qa_answer_qa_response_num));
        assertEquals("每条生产线每半年至少做一次。", text(row(detail.listView, 1), R.id.qa_detail_answer));
    }

    @Test
    public void publishedQuestionIsListed() {
        login(null);
        MainActivity main = start(MainActivity.class, null);
        // While logged in, the square's right nav-bar item opens the publish page directly.
        square(main).getView().findViewById(R.id.layout_nav_bar_right_item).performClick();
        PublishQaActivity p = start(PublishQaActivity.class, nextStarted(main));
        // The content passes the form rules, and the nanoTime suffix lets this run's question be
        // told apart.
        String content = "纯化水的电导率多久检测一次?" + System.nanoTime();
        type(p, R.id.qa_cont, content);
        type(p, R.id.publish_qa_hint, "水系统");
        p.onClickSubmit(null);
        waitFor(p::isFinishing);
        assertEquals("问题发布成功", ShadowToast.getTextOfLatestToast());

        QaListActivity.start(main);
        // Both lists show newest first, so the new question must be row 0 of each.
        QaListActivity all = start(QaListActivity.class, nextStarted(main));
        pass();
        waitFor(() -> all.listView.getCount() > 0);
        assertEquals(content, text(row(all.listView, 0), R.id.qa_answer_qa));
        MyQaActivity my = start(MyQaActivity.class, null);
        MyQaFragment f = (MyQaFragment) my.getSupportFragmentManager().getFragments().get(0);
        pass();
        waitFor(() -> f.listView.getCount() > 0);
        assertEquals(content, text(row(f.listView, 0), R.id.qa_answer_qa));
    }
}
