/*
 * Logs a user in in one of three ways: phone number and password, WeChat, or QQ. For the WeChat
 * and QQ paths, BaseThirdPartLoginActivity calls back into onWxUserInfo or onQqUserInfo with the
 * third-party profile. All three paths post to the server. On success each one parses the
 * user_info object into a User, attaches the separately returned key, stores the user through
 * UserDao, sets RESULT_OK, finishes and broadcasts actionLoginSuc. The register item on the nav
 * bar opens RegActivity with request code 1000. A successful registration also closes this screen
 * with RESULT_OK, so callers waiting for a login treat registration the same way.
 */
package cn.valtetia.test.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseThirdPartLoginActivity;
import cn.valtetia.test.bean.my.EncLogin;
import cn.valtetia.test.bean.my.EncLoginThird;
import cn.valtetia.test.bean.my.QqUser;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.my.WxUser;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.SafeClickListener;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class LoginActivity extends BaseThirdPartLoginActivity {
    /**
     * Plain start with no result. Use a requestCode overload when the caller needs to know that a
     * login happened.
     */
    public static final void start(Activity activity) {
        CommonUtil.startActivity(activity, LoginActivity.class);
    }

    public static final void start(Activity activity, int requestCode) {
        CommonUtil.startActivityForResult(activity, LoginActivity.class, requestCode);
    }

    /**
     * Overload for callers that are fragments. The request code is passed through unchanged.
     */
    public static final void start(Fragment fragment, int requestCode) {
        CommonUtil.startActivityForResult(fragment, LoginActivity.class, requestCode);
    }

    /**
     * Wires the WeChat and QQ buttons to the base class's login flows through SafeClickListener,
     * with a different argument for each.
     */
    private void bindThirdPartLoginButtons() {
        findViewById(R.id.login_with_weixin).setOnClickListener(new SafeClickListener(5000) {
            @Override
            public void onSafeClick(View v) {
                startWeixinLogin();
            }
        });
        findViewById(R.id.login_with_qq).setOnClickListener(new SafeClickListener(3000) {
            @Override
            public void onSafeClick(View v) {
                startQqLogin();
            }
        });
    }

    @Override
    public void onQqUserInfo(QqUser qqUser, String openID) {
        // Runs after QQ authorization. The network check comes first, so no dialog is shown while
        // offline.
        if (!checkNetwork(true)) {
            return;
        }
        ACApplication.showDialog(activity);

        // Built from the QQ profile, its openID and this activity, then turned into the request
        // parameters.
        EncLoginThird encLoginThird = new EncLoginThird(qqUser, openID, activity);
        JSONObject param = JsonUtils.buildParams(encLoginThird);
        HttpLoader.post("https://www.service.example/api.php?c=user&m=loginx", param, new HttpLoader.ResultCallback() {
            @Override
            public void onError(String requestUrl, VolleyError error) {
                ACApplication.dismissDialog();
                JsonUtils.handleError(requestUrl, error);
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject responseJSON) {
                ACApplication.dismissDialog();
                if (JsonUtils.isSuccess(responseJSON)) {
                    showToast("登录成功");
                    // The user object and the key sit at different paths in the response, so the
                    // key is read separately and set on the parsed User before it is stored.
                    User tempUser = JsonUtils.parseNestedData(responseJSON, "user_info", User.class);
                    tempUser.key = JsonUtils.getNestedString(responseJSON, "key");
                    UserDao userDao = new UserDao(activity);
                    // Saved before finish and the broadcast, so the user is already stored by the
                    // time actionLoginSuc goes out.
                    userDao.insertUser(tempUser);
                    setResult(RESULT_OK);
                    // finish only schedules the close, so the broadcast on the following lines is
                    // still sent from this activity.
                    finish();
                    // 发送广播
                    Intent intent = new Intent("actionLoginSuc");
                    sendBroadcast(intent);
                } else {
                    ToastUtils.showJsonMessage(responseJSON);
                }
            }
        });
    }

    @Override
    public void onWxUserInfo(WxUser wxUser) {
        // WeChat counterpart of onQqUserInfo. The only difference is how EncLoginThird is built,
        // since no separate openID is passed.
        if (!checkNetwork(true)) {
            return;
        }
        ACApplication.showDialog(activity);

        EncLoginThird encLoginThird = new EncLoginThird(wxUser, activity);
        JSONObject param = JsonUtils.buildParams(encLoginThird);
        HttpLoader.post("https://www.service.example/api.php?c=user&m=loginx", param, new HttpLoader.ResultCallback() {
            @Override
            public void onError(String requestUrl, VolleyError error) {
                ACApplication.dismissDialog();
                JsonUtils.handleError(requestUrl, error);
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject responseJSON) {
                ACApplication.dismissDialog();
                if (JsonUtils.isSuccess(responseJSON)) {
                    showToast("登录成功");
                    User tempUser = JsonUtils.parseNestedData(responseJSON, "user_info", User.class);
                    tempUser.key = JsonUtils.getNestedString(responseJSON, "key");
                    UserDao userDao = new UserDao(activity);
                    userDao.insertUser(tempUser);
                    setResult(RESULT_OK);
                    finish();
                    // 发送广播
                    Intent intent = new Intent("actionLoginSuc");
                    sendBroadcast(intent);
                } else {
                    ToastUtils.showJsonMessage(responseJSON);
                }
            }
        });
    }

    @Override
    public void onRightClick() {
        // The right nav item, labelled for registration in onCreate, opens RegActivity with the
        // request code 1000 that onActivityResult checks.
        RegActivity.startRegActivity(activity, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration counts as a login: RESULT_OK is passed back and this screen
        // closes. Other request codes and cancellations are ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onClickForget(View v) {
        // Not started for result, so finishing a reset returns to this login screen instead of
        // closing it.
        CommonUtil.startActivity(activity, ForgetPwdInputMobileActivity.class);
    }

    public void onClickLogin(View v) {
        // Checks the network first, then the phone and the password, and shows the dialog only
        // after all three pass.
        if (!checkNetwork(true)) {
            return;
        }
        final EditText loginMobileText = (EditText) findViewById(R.id.login_mobile);
        final EditText loginPwdText = (EditText) findViewById(R.id.login_pwd);
        if (!FormValidator.checkPhone(activity, loginMobileText)) {
            return;
        }
        if (!FormValidator.checkPassword(activity, loginPwdText)) {
            return;
        }
        ACApplication.showDialog(activity);

        EncLogin encLogin = new EncLogin();
        encLogin.username = CommonUtil.getText(loginMobileText);
        encLogin.password = CommonUtil.getText(loginPwdText);
        // The JPush registration ID, read at login time, is sent along with the credentials.
        encLogin.jiguang_id = JPushInterface.getRegistrationID(activity);

        JSONObject param = JsonUtils.buildParams(encLogin);
        HttpLoader.post("https://www.service.example/api.php?c=user&m=login", param, new HttpLoader.ResultCallback() {
            @Override
            public void onError(String requestUrl, VolleyError error) {
                ACApplication.dismissDialog();
                JsonUtils.handleError(requestUrl, error);
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject responseJSON) {
                ACApplication.dismissDialog();
                if (JsonUtils.isSuccess(responseJSON)) {
                    showToast("登录成功");
                    User tempUser = JsonUtils.parseNestedData(responseJSON, "user_info", User.class);
                    tempUser.key = JsonUtils.getNestedString(responseJSON, "key");
                    UserDao userDao = new UserDao(activity);
                    userDao.insertUser(tempUser);
                    setResult(RESULT_OK);
                    finish();
                    // 发送广播
                    Intent intent = new Intent("actionLoginSuc");
                    sendBroadcast(intent);
                } else {
                    ToastUtils.showJsonMessage(responseJSON);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The last argument labels the right-hand item that onRightClick handles.
        setNavBarFull("用户登录", R.mipmap.ic_nav_back, "", -1, "注册");
        bindThirdPartLoginButtons();
    }
}
