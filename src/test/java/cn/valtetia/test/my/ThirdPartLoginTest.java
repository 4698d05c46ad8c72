/*
 * Covers the two third-party logins. While WeChat is absent, its button only shows an install
 * toast, and QQ logs in at once. Once a package is registered under the WeChat name, the button
 * starts an auth flow that completes when WXEntryActivity receives a successful response.
 */
package cn.valtetia.test.my;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.wxapi.WXEntryActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ThirdPartLoginTest extends AppTest {
    @Test
    public void qqAndWeixinLogin() {
        LoginTest.logout();
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.login_with_weixin);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        click(a, R.id.login_with_qq);
        waitFor(a::isFinishing);
        User qq = new UserDao(a).getFirstUser();
        assertEquals("QQ测试用户", qq.username);

        // Registering a package named "com.tencent.mm" means the WeChat button no longer stops at
        // the install toast.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        LoginActivity b = start(LoginActivity.class, null);
        click(b, R.id.login_with_weixin);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-auth-code";
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        // errCode 0 with an auth code reaches the entry activity as a success. The entry activity
        // finishes, and LoginActivity b finishes once the login is done.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        waitFor(b::isFinishing);
        User user = new UserDao(b).getFirstUser();
        assertEquals("微信测试用户", user.username);
        // Different keys show that the WeChat login replaced the stored QQ user instead of reusing
        // it.
        assertNotEquals(qq.key, user.key);
    }
}
