/*
 * Drives answering a paper against the server through the app's own screens. loginNew registers a
 * fresh mobile and stores the returned user locally, and openPaper opens the paper detail screen
 * and returns the intent it launches. The page, choice and text helpers then read widgets inside
 * the pager's question fragments. The one test answers paper 2 in part and leaves with back, then
 * reopens the paper and checks that every selection comes back, so each step waits for its server
 * round trip before the next begins.
 */
package cn.valtetia.test.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.VolleyError;

import java.time.Duration;

import java.util.Random;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestPaperDetailActivity;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.JsonUtils;
import stubserver.StubServer;

import static org.junit.Assert.*;

public class TakeTestTest extends AppTest {
    /** 一个新注册的用户 (服务端状态在各测试间共享), 像 RegActivity 一样存入本地 */
    static void loginNew(Context context) throws Exception {
        // nextInt(89999999) yields 0..89999998, so the suffix spans 10000000..99999998 and the
        // number is always 11 digits (for example 139 + 10000000 gives 13910000000); it is random
        // because server state is shared between tests.
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        JSONObject code = call("get_mobile_code", new JSONObject().put("mobile", mobile).put("type", "1"));
        assertTrue(JsonUtils.isSuccess(code));
        // The code is read back from StubServer.lastCode for the same mobile, so get_mobile_code
        // must have succeeded first; substring(7) keeps the last four of the 11 digits for the
        // username.
        JSONObject reg = call("register", new JSONObject().put("mobile", mobile).put("code", StubServer.lastCode(mobile))
                .put("username", "答题" + mobile.substring(7)).put("password", "123456"));
        // The key sits beside user_info in the reply rather than inside it, so it is copied onto
        // the parsed user before storing; without it the stored user would carry no key.
        User user = JsonUtils.parseNestedData(reg, "user_info", User.class);
        user.key = JsonUtils.getNestedString(reg, "key");
        new UserDao(context).insertUser(user);
    }

    /**
     * Turns HttpLoader's callback into a blocking call. The one-element array is a slot the
     * anonymous callback can write, and waitFor polls until it is filled. An error stores an empty
     * JSONObject, so the result is never null and a failure only shows up as a failed success
     * check.
     */
    private static JSONObject call(String m, JSONObject params) {
        JSONObject[] reply = new JSONObject[1];
        HttpLoader.post("http://www.exam-app.example/api.php?c=user&m=" + m, params, new HttpLoader.ResultCallback() {
            public void onSuccess(String url, JSONObject response) { reply[0] = response; }
            public void onError(String url, VolleyError error) { reply[0] = new JSONObject(); }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** 试卷详情页 (像 fetchPaper 打开的那样), 右上角 "立即测试" */
    static Intent openPaper(String testId) {
        TestPaper paper = new TestPaper();
        paper.test_id = testId;
        Intent intent = new Intent().putExtra("KEY_TEST_PAPER", paper);
        // onRightClick is expected to finish the detail screen after launching the next one, so
        // waiting for isFinishing makes sure nextStarted has something to return.
        TestPaperDetailActivity detail = start(TestPaperDetailActivity.class, intent);
        detail.onRightClick();
        waitFor(detail::isFinishing);
        return nextStarted(detail);
    }

    /**
     * Pager fragments are tagged "android:switcher:<pager id>:<position>", so the page is found by
     * rebuilding that tag for title_vp; position is zero-based.
     */
    static View page(Activity a, int position) {
        return ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.title_vp + ":" + position).getView();
    }

    static View choice(Activity a, int position, int index) {
        // index 0..3 maps to choices A..D; any other index throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.test_question_choice_a, R.id.test_question_choice_b, R.id.test_question_choice_c, R.id.test_question_choice_d};
        return page(a, position).findViewById(ids[index]);
    }

    /** 在第 position 页选这些项, 点 "下一题", 等服务端保存后翻页 (最后一页是提示) */
    static void pick(TestQasActivity qa, int position, int... choices) {
        // Choices are clicked in the order given, so on a single-choice question the last index is
        // the one that stays selected.
        for (int i : choices) choice(qa, position, i).performClick();
        // Cleared so that a toast left over from an earlier step cannot satisfy the last-question
        // check below.
        ShadowToast.reset();
        qa.onClickNextSubject(null);
        // Keeps only the total after the slash, e.g. "3/6" becomes "6".
        String n = text(qa, R.id.test_num).replaceAll(".*/", "");
        // Page position p is shown as "p+1/n", so moving on means the counter reads p+2 (position
        // 0 waits for "2/6"); on the last page the counter cannot advance and the last-question
        // toast ends the wait instead.
        waitFor(() -> text(qa, R.id.test_num).equals((position + 2) + "/" + n) || "已经是最后一题".equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 试卷 2: 第 1、2 题单选, 第 3 题多选 */
    @Test
    public void answersAreSavedAndResumed() throws Exception {
        loginNew(RuntimeEnvironment.getApplication());
        Intent intent = openPaper("2");
        assertEquals(TestQasActivity.class.getName(), intent.getComponent().getClassName());
        TestQasActivity qa = start(TestQasActivity.class, intent);
        assertEquals("质量保证体系专项", text(qa, R.id.layout_nav_bar_title));
        assertEquals("1/6", text(qa, R.id.test_num));
        // Choice index 1 is labelled with the "B、" prefix, confirming the A..D id order used by
        // choice.
        assertTrue(((TextView) choice(qa, 0, 1)).getText().toString().startsWith("B、"));
        choice(qa, 0, 1).performClick();
        qa.onClickNextSubject(null);
        waitFor(() -> "2/6".equals(text(qa, R.id.test_num)));
        // Question 2 is single choice, so clicking B after A must leave only B selected.
        choice(qa, 1, 0).performClick();
        choice(qa, 1, 1).performClick();
        assertFalse(choice(qa, 1, 0).isSelected());
        assertTrue(choice(qa, 1, 1).isSelected());
        qa.onClickNextSubject(null);
        waitFor(() -> "3/6".equals(text(qa, R.id.test_num)));
        // Question 3 is multiple choice, so A and C both stay selected.
        choice(qa, 2, 0).performClick();
        choice(qa, 2, 2).performClick();
        qa.onClickPreviousSubject(null);
        waitFor(() -> "2/6".equals(text(qa, R.id.test_num)));
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // Changes question 2 back to A; the reopened paper must show this latest answer, not B.
        choice(qa, 1, 0).performClick();
        qa.onBackPressed();
        waitFor(qa::isFinishing);

        // A brand-new activity holds none of the earlier selections, so anything selected here has
        // to come from the answers the server saved.
        TestQasActivity again = start(TestQasActivity.class, openPaper("2"));
        assertTrue(choice(again, 0, 1).isSelected());
        assertTrue(choice(again, 1, 0).isSelected());
        assertFalse(choice(again, 1, 1).isSelected());
        again.onClickNextSubject(null);
        // The second click is sent without waiting after the first; the counter must still settle
        // on "3/6".
        again.onClickNextSubject(null);
        waitFor(() -> "3/6".equals(text(again, R.id.test_num)));
        assertTrue(choice(again, 2, 0).isSelected());
        assertFalse(choice(again, 2, 1).isSelected());
        assertTrue(choice(again, 2, 2).isSelected());
    }
}
