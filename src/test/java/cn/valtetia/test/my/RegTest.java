/*
 * Drives registration against the stub server: RegActivity is opened from LoginActivity, an SMS
 * code is requested, then the form is filled and confirmed. Other tests reuse open, fill, getCode
 * and register to create a fresh logged-in account. register reads the code the stub server last
 * issued for the number, so getCode must run before fill. The tests check that a successful
 * registration logs the user in, and that every form rule and every server refusal leaves the
 * activity open with nothing stored.
 */
package cn.valtetia.test.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.activity.my.RegActivity;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegTest extends AppTest {
    static String newMobile() {
        // Pads a random value from 0 to 99,999,999 to eight digits, so the number always has 11
        // digits; for example, 42 gives "13900000042".
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** RegActivity as LoginActivity's "注册" opens it, with the mobile filled in. */
    static RegActivity open(String mobile) {
        LoginActivity login = start(LoginActivity.class, null);
        // The right button of LoginActivity's title bar starts RegActivity. Passing that intent on
        // gives RegActivity the same extras.
        login.onRightClick();
        Intent next = nextStarted(login);
        RegActivity a = start(RegActivity.class, next);
        set(a, R.id.reg_mobile, mobile);
        return a;
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void fill(RegActivity a, String code, String name, String pwd, String confirm) {
        set(a, R.id.reg_vali_code, code);
        set(a, R.id.reg_name, name);
        set(a, R.id.reg_pwd, pwd);
        set(a, R.id.reg_confirm_pwd, confirm);
    }

    static void getCode(RegActivity a, String toast) {
        // Resetting the toast record means the awaited toast must come from this click, not an
        // earlier one.
        ShadowToast.reset();
        // Advancing the clock one second gives each click a later time than the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(a, R.id.get_validate_code);
        waitForToast(toast);
    }

    /** Registers a new user through RegActivity, who is then logged in; returns the stored user. */
    static User register(String mobile, String name, String pwd) {
        RegActivity a = open(mobile);
        getCode(a, "验证码已发送");
        // The code comes from the stub server's record for this number, so it exists only after
        // getCode has succeeded.
        fill(a, StubServer.lastCode(mobile), name, pwd, pwd);
        click(a, R.id.reg_agree_protocol);
        a.onClickRegConfirm(null);
        // A success ends in finish() with RESULT_OK, and both are checked before the stored user
        // is read.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return new UserDao(a).getFirstUser();
    }

    @Test
    public void registerLogsIn() {
        String mobile = newMobile();
        RegActivity a = open(mobile);
        Button timer = (Button) a.findViewById(R.id.get_validate_code);
        getCode(a, "验证码已发送");
        // Once the code is sent, the button becomes a disabled countdown whose label contains
        // "60秒". The label text doubles as the failure message.
        assertFalse(timer.isEnabled());
        assertTrue(timer.getText().toString(), timer.getText().toString().contains("60秒"));
        fill(a, StubServer.lastCode(mobile), "新用户", "abcdef", "abcdef");
        click(a, R.id.reg_agree_protocol);
        a.onClickRegConfirm(null);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        User user = new UserDao(a).getFirstUser();
        assertEquals("新用户", user.username);
        // A non-empty key and a later login with the same password show that the server kept the
        // account.
        assertFalse(user.key.isEmpty());
        assertNotNull(LoginTest.login(mobile, "abcdef"));
    }

    @Test
    public void formChecksAndRefusals() {
        // Logging out first means the final assertNull on UserDao depends on this test alone.
        LoginTest.logout();
        String mobile = newMobile();
        RegActivity a = open("13800000001");
        // "13800000001" is already registered on the stub server. After that refusal the code
        // button stays enabled, so no countdown started.
        getCode(a, "该手机号已注册");
        assertTrue(a.findViewById(R.id.get_validate_code).isEnabled());
        // Each row holds mobile, code, nickname, password, confirmation and the expected dialog
        // text. Each row breaks only the next rule in order, and the last row is valid except that
        // the agreement box is not yet ticked.
        String[][] cases = {
                {"", "1234", "用户", "abcdef", "abcdef", "请输入手机号"},
                {mobile, "", "用户", "abcdef", "abcdef", "请输入短信验证码"},
                {mobile, "1234", "用", "abcdef", "abcdef", "昵称长度要大于等于2"},
                {mobile, "1234", "用户", "abc", "abc", "密码长度要大于等于6"},
                {mobile, "1234", "用户", "abcdef", "abcdeg", "密码和确认密码要相同"},
                {mobile, "1234", "用户", "abcdef", "abcdef", "请同意用户协议"}};
        for (String[] c : cases) {
            set(a, R.id.reg_mobile, c[0]);
            fill(a, c[1], c[2], c[3], c[4]);
            a.onClickRegConfirm(null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[5], shadowOf(d).getMessage().toString());
            // Dismissing each dialog keeps only one open, so getLatestAlertDialog reads the next
            // row's message.
            d.dismiss();
        }
        set(a, R.id.reg_mobile, mobile);
        getCode(a, "验证码已发送");
        // The "x" prefix gives a code the server rejects while every local check passes. The
        // activity stays open and no user is stored.
        fill(a, "x" + StubServer.lastCode(mobile), "用户", "abcdef", "abcdef");
        click(a, R.id.reg_agree_protocol);
        a.onClickRegConfirm(null);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        assertNull(new UserDao(a).getFirstUser());
    }
}
