/*
 * Provides static helpers shared by the square tests on top of AppTest. They drive the app on the
 * main looper and create server data with the app's own HttpLoader and JSON params. Rows are read
 * by building them from the adapter rather than from the screen.
 */
package cn.valtetia.test.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.square.QaDetailActivity;
import cn.valtetia.test.activity.square.ResponseDetailActivity;
import cn.valtetia.test.bean.square.EncAnswerQa;
import cn.valtetia.test.bean.square.EncPublishQa;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.JsonUtils;

import static org.robolectric.Shadows.shadowOf;

/** 广场测试共用: 登录, 等过刷新的 500 ms, 用应用自己的请求造问题和回答, 读列表行 */
public abstract class SquareTest extends AppTest {
    static final String MOBILE = "13800000002";

    /** 在登录页 (caller 打开的, 或新开的) 用演示账号登录 */
    static LoginActivity login(Intent intent) {
        // With a null intent a fresh login page is started. The page finishing is taken as a
        // successful login.
        LoginActivity a = start(LoginActivity.class, intent);
        ((EditText) a.findViewById(R.id.login_mobile)).setText(MOBILE);
        ((EditText) a.findViewById(R.id.login_pwd)).setText("123456");
        a.onClickLogin(null);
        waitFor(a::isFinishing);
        return a;
    }

    /** 数据库帮手是静态的, 上一个测试登录的用户还在 */
    static void logout() {
        new UserDao(RuntimeEnvironment.getApplication()).deleteAll();
    }

    /**
     * A bare activity to launch from, so nextStarted on it sees only the intents the test made it
     * queue.
     */
    static Activity from() {
        return Robolectric.setupActivity(Activity.class);
    }

    /** XRefreshView 的监听过 500 ms 才加载, SafeClickListener 也按 500 ms 计 */
    static void pass() {
        // 600 ms clears the 500 ms delay with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static JSONObject api(String m, Object enc) {
        // The reply is kept in a one-element array because the anonymous callback can only capture
        // effectively final locals. Only onSuccess fills it, so an error leaves the wait unmet.
        JSONObject[] reply = {null};
        HttpLoader.post("http://www.qa-service.example/api.php?c=topic&m=" + m, JsonUtils.buildParams(enc), new HttpLoader.ResultCallback() {
            @Override
            public void onSuccess(String url, JSONObject json) {
                reply[0] = json;
            }

            @Override
            public void onError(String url, VolleyError error) {
            }
        });
        waitFor(() -> reply[0] != null);
        // Returns the reply's data object, or null when it has none.
        return reply[0].optJSONObject("data");
    }

    static String newTopic(String content) {
        // The fixed hint 提示 is 2 characters, the length the publish form also requires.
        return api("add", new EncPublishQa(content, "提示")).optString("topic_id");
    }

    static String newAnswer(String topicId, String answer) {
        return api("add_answer", new EncAnswerQa(topicId, answer)).optString("topic_answer_id");
    }

    static QaDetailActivity openQuestion(String topicId) {
        QaDetailActivity a = start(QaDetailActivity.class, new Intent().putExtra("topicId", topicId));
        pass();
        waitFor(() -> a.listView.getCount() > 0);
        return a;
    }

    static ResponseDetailActivity openAnswer(Activity from, String answerId) {
        // The page is started later rather than at once, so the helper waits for the queued
        // intent.
        ResponseDetailActivity.openAnswerDetail(from, 1001, answerId);
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(ResponseDetailActivity.class, nextStarted(from));
    }

    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row from its current data, not the row
        // on screen, so repeated reads see updates.
        return list.getAdapter().getView(i, null, list);
    }

    static void clickRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
