package cn.valtetia.test.my;

import android.widget.EditText;

import org.junit.Test;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;

import static org.junit.Assert.*;

public class LoginTest extends AppTest {
    @Test
    public void loginStoresUser() {
        LoginActivity a = start(LoginActivity.class, null);
        ((EditText) a.findViewById(R.id.login_mobile)).setText("13800000001");
        ((EditText) a.findViewById(R.id.login_pwd)).setText("123456");
        a.onClickLogin(a.findViewById(R.id.login_mobile));
        waitFor(a::isFinishing);
        User user = new UserDao(a).getFirstUser();
        assertNotNull(user);
        assertFalse(user.key.isEmpty());
    }
}
