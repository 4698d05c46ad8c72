/*
 * Covers the My tab and the screens it opens: tests, tasks, questions, answers and follows. call
 * posts a bean to the server and blocks for the reply; register and login create fresh accounts on
 * the server, and login also stores the user locally. until advances the main looper while polling
 * so delayed loads run. Each test seeds the data it needs through call, opens the screen, and
 * checks the rows it shows or the screen each row launches.
 */
package cn.valtetia.test.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.my.MyAnswerActivity;
import cn.valtetia.test.activity.my.MyFocusActivity;
import cn.valtetia.test.activity.my.MyQaActivity;
import cn.valtetia.test.activity.my.MyTaskActivity;
import cn.valtetia.test.activity.my.MyTestActivity;
import cn.valtetia.test.activity.my.UpdPersonInfoActivity;
import cn.valtetia.test.activity.square.QaDetailActivity;
import cn.valtetia.test.activity.square.ResponseDetailActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.home.EncQueryTestQasOrAnswers;
import cn.valtetia.test.bean.home.EncSubmitChoice;
import cn.valtetia.test.bean.home.TestQuestion;
import cn.valtetia.test.bean.my.EncMobile;
import cn.valtetia.test.bean.my.EncReg;
import cn.valtetia.test.bean.my.MyOtherInfoBean;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.square.EncAnswerQa;
import cn.valtetia.test.bean.square.EncFocusTopic;
import cn.valtetia.test.bean.square.EncPublishQa;
import cn.valtetia.test.bean.square.EncTopicAnswerIdKey;
import cn.valtetia.test.bean.util.BaseEncKey;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.my.MyFocusAnswerFragment;
import cn.valtetia.test.fragment.my.MyFocusQaFragment;
import cn.valtetia.test.fragment.my.MyFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.JsonUtils;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8–11: the My tab and the lists it opens. */
public class MyJobsTest extends AppTest {

    /** Posts a bean to the stand-in through the app's HttpLoader and waits for the reply. */
    static JSONObject call(String cm, Object bean) {
        // The same blocking pattern as elsewhere: the callback fills a one-element array and an
        // error becomes an empty JSONObject, so the result is never null.
        JSONObject[] reply = new JSONObject[1];
        // cm is the query string that picks controller and method, and the bean is turned into
        // request parameters by JsonUtils.buildParams.
        HttpLoader.post("http://www.service.example/api.php?" + cm, JsonUtils.buildParams(bean), new HttpLoader.ResultCallback() {
            public void onSuccess(String url, JSONObject json) { reply[0] = json; }
            public void onError(String url, com.android.volley.VolleyError e) { reply[0] = new JSONObject(); }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Registers a new mobile (password 123456) on the stand-in, as RegActivity does; returns the reply. */
    static JSONObject register(String mobile) {
        // The code request's reply is not checked; a failure would only surface as a register
        // refusal.
        call("c=user&m=get_mobile_code", new EncMobile(mobile, "1"));
        EncReg reg = new EncReg();
        reg.mobile = mobile;
        reg.code = StubServer.lastCode(mobile);
        // substring(7) keeps the last four of the 11 digits.
        reg.username = "用户" + mobile.substring(7);
        reg.password = "123456";
        return call("c=user&m=register", reg);
    }

    static String newMobile() {
        // Suffix 10000000..99999998 keeps the number at 11 digits.
        return "139" + (10000000 + new Random().nextInt(89999999));
    }

    /** A new user, stored locally the way RegActivity stores it. */
    static User login() {
        JSONObject json = register(newMobile());
        User u = JsonUtils.parseNestedData(json, "user_info", User.class);
        // The key is a sibling of user_info in the reply, so it is copied on before storing.
        u.key = JsonUtils.getNestedString(json, "key");
        new UserDao(ACApplication.appContext).insertUser(u);
        return u;
    }

    /** Idles the main looper in 100 ms steps (XRefreshView loads after 500 ms) until cond holds. */
    static void until(BooleanSupplier cond) {
        // Unlike a plain waitFor, every poll moves simulated time forward, so delayed posts get to
        // run while the condition is being polled.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    static String text(ListView list, int row, int id) {
        // A fresh row is inflated each time, so the text reflects the adapter's current data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Returns the first fragment of the class, already cast, or fails naming the class.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getSimpleName());
    }

    static String started(Activity a) {
        Intent i = nextStarted(a);
        // Consumes the next started intent, so successive calls each see one launch; null when
        // nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void myTabShowsUserAndOpensRows() {
        String mobile = newMobile();
        register(mobile);
        // The user is registered on the server but not stored locally, so the tab opens logged
        // out.
        new UserDao(ACApplication.appContext).deleteAll(); // the DB helper outlives a test
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        click(main, R.id.main_tab_two);
        ListView list = fragment(main, MyFragment.class).getView().findViewById(R.id.list_view);
        assertEquals("请登录", text(list, 0, R.id.name));
        View header = list.getAdapter().getView(0, null, list);

        // Row 1 while logged out leads to login; after the login result comes back, main continues
        // to the screen that row opens.
        list.performItemClick(null, 1, 1);
        Intent toLogin = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.onClickLogin(null);
        waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(MyTestActivity.class.getName(), started(main));

        // One question published and one paper requested are what make the question and paper
        // counts read "1" below.
        call("c=topic&m=add", new EncPublishQa("我的第一个问题", ""));
        call("c=test&m=get_question_list", new EncQueryTestQasOrAnswers("2", ""));
        // Pause and resume is what makes the tab reload the counts.
        c.pause().resume();
        waitFor(() -> "1".equals(text(list, 0, R.id.my_info_qa_num)));
        assertEquals("用户" + mobile.substring(7), text(list, 0, R.id.name));
        assertEquals("1", text(list, 0, R.id.my_info_test_paper_num));
        assertEquals("0", text(list, 0, R.id.my_info_response_num));
        // The last row of the list is the G-coin entry.
        assertEquals("我的G币", ((MyOtherInfoBean) list.getItemAtPosition(list.getCount() - 1)).title);
        // The header view is reused as convertView, so the picture button clicked is bound to the
        // current header data.
        list.getAdapter().getView(0, header, list).findViewById(R.id.chg_pic).performClick();
        assertEquals(UpdPersonInfoActivity.class.getName(), started(main));

        Class<?>[] screens = {MyTestActivity.class, MyTaskActivity.class, MyQaActivity.class, MyAnswerActivity.class, MyFocusActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows 1 to 5 open, in order, tests, tasks, questions, answers and follows.
            list.performItemClick(null, i + 1, i + 1);
            assertEquals(screens[i].getName(), started(main));
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.name).performClick();
        assertEquals(UpdPersonInfoActivity.class.getName(), started(main));
    }

    @Test
    public void myTestsAndTasksOpenAndRefreshRow() throws Exception {
        login();
        // Requesting paper 1's question list is what puts that paper on My tests.
        call("c=test&m=get_question_list", new EncQueryTestQasOrAnswers("1", ""));
        MyTestActivity tests = start(MyTestActivity.class, null);
        until(() -> tests.testPapers.size() == 1);
        assertEquals("GMP基础知识测试", text(tests.listView, 0, R.id.title_info_title));
        assertEquals("(已完成0%)", text(tests.listView, 0, R.id.progress));

        tests.listView.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(tests).peekNextStartedActivity() != null);
        Intent answering = nextStarted(tests);
        assertEquals(TestQasActivity.class.getName(), answering.getComponent().getClassName());
        TestQasActivity qas = start(TestQasActivity.class, answering);
        // The first question's id is read from the JSON that the list put into the answering
        // intent.
        String first = JsonUtils.parseNestedList(new JSONObject(answering.getStringExtra("KEY_TEST_QUESTIONS")), "question_list", TestQuestion.class).get(0).question_id;
        // Answering one question moves the row to 14%, consistent with one of seven questions (1 /
        // 7 ≈ 14.3).
        call("c=test&m=submit_question", new EncSubmitChoice(tests.selectedPaper.test_result_id, first, "A"));
        qas.finish();
        // The refresh only happens once the answering screen's result reaches the list.
        shadowOf(tests).receiveResult(answering, Activity.RESULT_OK, shadowOf(qas).getResultIntent());
        waitFor(() -> "(已完成14%)".equals(text(tests.listView, 0, R.id.progress)));

        MyTaskActivity tasks = start(MyTaskActivity.class, null);
        until(() -> tasks.testPapers.size() == 2);
        // Tasks are seeded by the server, two papers in this order.
        assertEquals("新员工入职综合测试", text(tasks.listView, 0, R.id.title_info_title));
        assertEquals("年度GMP综合考核", text(tasks.listView, 1, R.id.title_info_title));
    }

    @Test
    public void myQuestionsAndAnswersList() {
        login();
        // The new question's topic_id is taken from the reply's data object and used to post the
        // answer.
        String topicId = call("c=topic&m=add", new EncPublishQa("我发布的问题", "")).optJSONObject("data").optString("topic_id");
        call("c=topic&m=add_answer", new EncAnswerQa(topicId, "我写的回答"));

        MyQaActivity qa = start(MyQaActivity.class, null);
        ListView qaList = qa.findViewById(R.id.list_view);
        until(() -> qaList.getAdapter().getCount() == 1);
        assertEquals("我发布的问题", text(qaList, 0, R.id.qa_answer_qa));
        assertEquals("我写的回答", text(qaList, 0, R.id.qa_answer_answer));

        MyAnswerActivity answers = start(MyAnswerActivity.class, null);
        ListView answerList = answers.findViewById(R.id.list_view);
        until(() -> answerList.getAdapter().getCount() == 1);
        assertEquals("我发布的问题", text(answerList, 0, R.id.qa_answer_qa));
        assertEquals("我写的回答", text(answerList, 0, R.id.qa_answer_answer));

        // 重建 (如旋转屏幕) 后只有恢复的那一个列表
        for (Class<? extends FragmentActivity> cls : new Class[]{MyQaActivity.class, MyAnswerActivity.class}) {
            // Recreating each screen, as rotation would, must still leave just one fragment.
            FragmentActivity a = Robolectric.buildActivity(cls).setup().recreate().get();
            assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void myFollowsDropRowUnfollowedInDetail() {
        login();
        // The first answer in the home feed supplies both the topic and the answer to follow.
        JSONObject answer = call("c=topic&m=get_home", new BaseEncKey()).optJSONObject("data").optJSONArray("answer_list").optJSONObject(0);
        call("c=topic&m=follow", new EncFocusTopic(answer.optString("topic_id")));
        call("c=topic&m=follow_answer", new EncTopicAnswerIdKey(answer.optString("topic_answer_id")));

        MyFocusActivity focus = start(MyFocusActivity.class, null);
        MyFocusQaFragment qaTab = fragment(focus, MyFocusQaFragment.class);
        until(() -> qaTab.questions.size() == 1);
        qaTab.listView.performItemClick(null, 0, 0);
        Intent toDetail = nextStarted(focus);
        QaDetailActivity detail = start(QaDetailActivity.class, toDetail);
        until(() -> detail.listView.getAdapter().getCount() > 0);
        // Unfollowing in the detail screen and returning its result must drop the row from the
        // follow list.
        detail.listView.getAdapter().getView(0, null, detail.listView).findViewById(R.id.qa_answer_qa_focus_btn).performClick();
        waitForToast("取消关注成功");
        detail.finish();
        shadowOf(focus).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(qaTab.questions.isEmpty());

        click(focus, R.id.my_focus_response);
        MyFocusAnswerFragment answerTab = fragment(focus, MyFocusAnswerFragment.class);
        until(() -> answerTab.answers.size() == 1);
        assertEquals(answer.optString("answer_content"), text(answerTab.listView, 0, R.id.qa_answer_answer));
        answerTab.listView.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(focus).peekNextStartedActivity() != null);
        Intent toAnswer = nextStarted(focus);
        ResponseDetailActivity answerDetail = start(ResponseDetailActivity.class, toAnswer);
        // Cleared because the earlier unfollow toast has the same text and would end the wait at
        // once.
        ShadowToast.reset();
        answerDetail.findViewById(R.id.qa_answer_focus_answer).performClick();
        waitForToast("取消关注成功");
        answerDetail.finish();
        shadowOf(focus).receiveResult(toAnswer, shadowOf(answerDetail).getResultCode(), shadowOf(answerDetail).getResultIntent());
        // As with questions, returning from the answer detail removes the unfollowed answer from
        // the list.
        assertTrue(answerTab.answers.isEmpty());
    }
}
