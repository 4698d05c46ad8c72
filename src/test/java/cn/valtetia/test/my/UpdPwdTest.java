/*
 * Changes a password through UpdPwdActivity, reached from row 0 of the More screen. The server
 * result is checked by logging in with both the new and the old password. The second test runs the
 * local form rules in order, then a wrong old password that the server refuses.
 */
package cn.valtetia.test.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.MoreActivity;
import cn.valtetia.test.activity.my.UpdPwdActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdPwdTest extends AppTest {
    @Test
    public void changePasswordThenLogin() {
        String mobile = RegTest.newMobile();
        RegTest.register(mobile, "改密码", "oldpwd1");
        MoreActivity more = start(MoreActivity.class, null);
        ListView list = (ListView) more.findViewById(R.id.list_view);
        // The click passes the adapter's own item id for row 0, so the listener receives the same
        // id a real tap would.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent next = nextStarted(more);
        assertEquals(UpdPwdActivity.class.getName(), next.getComponent().getClassName());
        UpdPwdActivity a = start(UpdPwdActivity.class, next);
        RegTest.set(a, R.id.old_pwd, "oldpwd1");
        RegTest.set(a, R.id.new_pwd, "newpwd1");
        a.onRightClick();
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password logs in and the old one no longer does, which shows the change reached
        // the server.
        assertNotNull(LoginTest.login(mobile, "newpwd1"));
        assertNull(LoginTest.login(mobile, "oldpwd1"));
    }

    @Test
    public void formChecksAndWrongOldPassword() {
        // "13800000002" with "123456" is an existing account on the stub server; this test never
        // changes its password.
        LoginTest.login("13800000002", "123456");
        UpdPwdActivity a = start(UpdPwdActivity.class, null);
        // Each row holds the old password, the new password and the expected dialog text, and each
        // row breaks only the next rule in order.
        String[][] cases = {{"", "abcdef", "请输入旧密码"}, {"12345", "abcdef", "旧密码长度要大于等于6"}, {"123456", "", "请输入新密码"},
                {"123456", "abc", "新密码长度要大于等于6"}, {"123456", "123456", "旧密码和新密码不能相同"}};
        for (String[] c : cases) {
            RegTest.set(a, R.id.old_pwd, c[0]);
            RegTest.set(a, R.id.new_pwd, c[1]);
            a.onRightClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[2], shadowOf(d).getMessage().toString());
            d.dismiss();
        }
        // Both fields pass the local rules, so only the server can refuse the wrong old password.
        // The activity stays open and the original password still logs in.
        RegTest.set(a, R.id.old_pwd, "654321");
        RegTest.set(a, R.id.new_pwd, "abcdef");
        a.onRightClick();
        waitForToast("原密码错误");
        assertFalse(a.isFinishing());
        assertNotNull(LoginTest.login("13800000002", "123456"));
    }
}
