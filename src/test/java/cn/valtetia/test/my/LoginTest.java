/*
 * Covers login. login fills the form, clicks, and returns the stored user or null when refused.
 * logout empties the local user table, which persists across tests. fragment and hasTaskRow
 * inspect the home list. The tests check that a login stores the user and adds the task-reminder
 * row to home, and that the form and the server refuse bad input.
 */
package cn.valtetia.test.my;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.TitleSubtitle;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.home.HomeFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /** Logs in through LoginActivity; the stored user, or null when refused (its msg is then the latest toast). */
    static User login(String mobile, String pwd) {
        LoginActivity a = start(LoginActivity.class, null);
        ((EditText) a.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.login_pwd)).setText(pwd);
        // Clearing toasts first keeps a message from an earlier login from ending the wait below.
        ShadowToast.reset();
        a.onClickLogin(a.findViewById(R.id.login_mobile));
        // Ends when the screen finishes, which is success, or when a toast other than the success
        // message appears while the screen is still open, which is refusal.
        waitFor(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null && !a.isFinishing() && !"登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success is read back from the database, not from the screen, so the returned user is
        // what the app actually stored.
        return a.isFinishing() ? new UserDao(a).getFirstUser() : null;
    }

    /** The app's database helper is one per JVM, so a user stored by an earlier test is still there. */
    static void logout() {
        new UserDao(RuntimeEnvironment.getApplication()).deleteAll();
    }

    static Fragment fragment(MainActivity main, Class<?> cls) {
        // Returns the first fragment of the requested class, or fails with an AssertionError
        // naming the class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        throw new AssertionError(cls.getSimpleName());
    }

    static boolean hasTaskRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A row counts only if it is a TitleSubtitle whose title is the task-reminder text.
            if (item instanceof TitleSubtitle && "任务提醒".equals(((TitleSubtitle) item).title)) return true;
        }
        return false;
    }

    @Test
    public void loginStoresUserAndRefreshesHome() {
        logout();
        MainActivity main = start(MainActivity.class, null);
        ListView home = (ListView) fragment(main, HomeFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> home.getAdapter().getCount() > 2);
        // While logged out, home has no task-reminder row.
        assertFalse(hasTaskRow(home));
        User user = login("13800000001", "123456");
        assertNotNull(user);
        assertFalse(user.key.isEmpty());
        assertEquals("质量小王", user.username);
        // After login the home list refreshes by itself and gains the task-reminder row.
        waitFor(() -> hasTaskRow(home));
    }

    @Test
    public void formChecksAndRefusals() {
        logout();
        LoginActivity a = start(LoginActivity.class, null);
        EditText mobile = (EditText) a.findViewById(R.id.login_mobile), pwd = (EditText) a.findViewById(R.id.login_pwd);
        // Each row holds a mobile, a password and the expected dialog; "12345" is one character
        // short of the six-character minimum.
        String[][] cases = {{"", "123456", "请输入手机号"}, {"13800000001", "", "请输入密码"}, {"13800000001", "12345", "密码长度要大于等于6"}};
        for (String[] c : cases) {
            mobile.setText(c[0]);
            pwd.setText(c[1]);
            a.onClickLogin(mobile);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[2], shadowOf(d).getMessage().toString());
            d.dismiss();
        }
        assertNull(login("13800000001", "654321"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the local user table empty.
        assertNull(new UserDao(a).getFirstUser());
    }
}
