/*
 * Covers password reset in two steps. Step one takes a mobile number, asks the server for a code
 * and starts step two for a result. Step two takes that code and a new password; its result code
 * is then handed back to step one, which finishes. The first test proves that only the new
 * password logs in afterwards. The second test checks the local form checks and the server's
 * refusals.
 */
package cn.valtetia.test.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.ForgetPwdInputMobileActivity;
import cn.valtetia.test.activity.my.ForgetPwdResetPwdActivity;
import cn.valtetia.test.activity.my.LoginActivity;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPwdTest extends AppTest {
    @Test
    public void resetPasswordThenLogin() {
        // RegTest supplies the number and the registration, so the account exists with password
        // oldpwd1 before the reset.
        String mobile = RegTest.newMobile();
        RegTest.register(mobile, "忘记密码", "oldpwd1");
        LoginActivity login = start(LoginActivity.class, null);
        login.onClickForget(null);
        ForgetPwdInputMobileActivity step1 = start(ForgetPwdInputMobileActivity.class, nextStarted(login));
        RegTest.set(step1, R.id.mobile, mobile);
        while (shadowOf(step1).getNextStartedActivityForResult() != null) ;
        step1.onClickNext(null);
        waitForToast("验证码已发送");
        ShadowActivity.IntentForResult next = shadowOf(step1).getNextStartedActivityForResult();
        assertEquals(ForgetPwdResetPwdActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(mobile, next.intent.getStringExtra("KEY_MOBILE"));
        ForgetPwdResetPwdActivity step2 = start(ForgetPwdResetPwdActivity.class, next.intent);
        // Step two opens with the resend button already disabled, because a code was just sent in
        // step one.
        assertFalse(((Button) step2.findViewById(R.id.get_validate_code)).isEnabled());
        // The real code is read from StubServer.lastCode for this mobile.
        RegTest.set(step2, R.id.validate_code, StubServer.lastCode(mobile));
        RegTest.set(step2, R.id.new_pwd, "newpwd1");
        step2.onClickFinish(null);
        waitFor(step2::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // Passes step two's result code back to step one, which must then finish itself.
        shadowOf(step1).receiveResult(next.intent, shadowOf(step2).getResultCode(), null);
        assertTrue(step1.isFinishing());

        // login returns null when refused, and the latest toast then carries the server's message.
        assertNull(LoginTest.login(mobile, "oldpwd1"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(LoginTest.login(mobile, "newpwd1"));
    }

    @Test
    public void refusals() {
        ForgetPwdInputMobileActivity step1 = start(ForgetPwdInputMobileActivity.class, null);
        step1.onClickNext(null);
        // An empty mobile is caught on the device with a dialog, and no request is sent.
        assertEquals("请输入手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A newly generated number has never been registered, so the server refuses it and step
        // two is not started.
        RegTest.set(step1, R.id.mobile, RegTest.newMobile());
        step1.onClickNext(null);
        waitForToast("该手机号未注册");
        assertNull(shadowOf(step1).getNextStartedActivityForResult());

        // An existing account whose password is 123456; the last line confirms the failed reset
        // left it unchanged.
        String mobile = "13800000002";
        ForgetPwdResetPwdActivity step2 = start(ForgetPwdResetPwdActivity.class, new Intent().putExtra("KEY_MOBILE", mobile));
        Button resend = (Button) step2.findViewById(R.id.get_validate_code);
        assertFalse(resend.isEnabled());
        // Idling the main looper 61 s runs the resend countdown out, after which the button is
        // re-enabled with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", resend.getText().toString());
        assertTrue(resend.isEnabled());
        resend.performClick();
        waitForToast("验证码已发送");
        assertFalse(resend.isEnabled());
        // Each row holds a code, a password and the dialog expected; a 3-character password fails
        // the six-character minimum.
        String[][] cases = {{"", "abcdef", "请输入短信验证码"}, {"1234", "abc", "密码长度要大于等于6"}};
        for (String[] c : cases) {
            RegTest.set(step2, R.id.validate_code, c[0]);
            RegTest.set(step2, R.id.new_pwd, c[1]);
            step2.onClickFinish(null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[2], shadowOf(d).getMessage().toString());
            d.dismiss();
        }
        // Prefixing "x" turns the real code into a wrong one, so the server answers with a code
        // error and step two stays open.
        RegTest.set(step2, R.id.validate_code, "x" + StubServer.lastCode(mobile));
        RegTest.set(step2, R.id.new_pwd, "abcdef");
        step2.onClickFinish(null);
        waitForToast("验证码错误");
        assertFalse(step2.isFinishing());
        assertNotNull(LoginTest.login(mobile, "123456"));
    }
}
