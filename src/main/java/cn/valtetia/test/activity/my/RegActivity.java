/*
 * Registers a new account in two network steps. First, the validation-code button posts the phone
 * number and starts its countdown once the server accepts it. Second, the confirm action validates
 * every field, posts them, stores the returned user locally through UserDao, and returns RESULT_OK
 * to the caller. The agreement flag is the selected state of agreeProtocolButton, which its own
 * click listener toggles and the confirm action reads. Each request shows the shared progress
 * dialog and dismisses it in both callbacks.
 */
package cn.valtetia.test.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.activity.util.WebViewActivity;
import cn.valtetia.test.bean.my.EncMobile;
import cn.valtetia.test.bean.my.EncReg;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.SafeClickListener;
import cn.valtetia.test.util.ToastUtils;
import cn.valtetia.test.widget.BtnWithTimerFirst;
import cn.valtetia.test.widget.EditTextWithClear;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegActivity extends BaseWithTranslucentActivity {
    /**
     * Its selected state is the only record of whether the user accepted the agreement.
     */
    private Button agreeProtocolButton = null;
    private EditTextWithClear mobileInput = null;

    /**
     * The requestCode is passed through, so the caller gets RESULT_OK for that code when
     * registration succeeds.
     */
    public static final void startRegActivity(Activity activity, int requestCode) {
        CommonUtil.startActivityForResult(activity, RegActivity.class, requestCode);
    }

    /**
     * initViews looks views up in activity_reg, so it must run after setContentView, as onCreate
     * does.
     */
    public void initViews() {
        mobileInput = (EditTextWithClear) findViewById(R.id.reg_mobile);
        agreeProtocolButton = (Button) findViewById(R.id.reg_agree_protocol);

        agreeProtocolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selected state. FormValidator.checkAgreement reads that state
                // at submit time.
                v.setSelected(!v.isSelected());
            }
        });

        findViewById(R.id.reg_read_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(activity, "", "http://www.exam-app.example/agreement.html");
            }
        });

        findViewById(R.id.get_validate_code).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The view with this id must be a BtnWithTimerFirst, or this cast throws.
                final BtnWithTimerFirst timerButton = (BtnWithTimerFirst) v;

                // The && chain stops at the first failure, so no request is sent when the app is
                // offline or the phone number is rejected.
                if (checkNetwork(true) && FormValidator.checkPhone(activity, mobileInput)) {
                    ACApplication.showDialog(activity);
                    HttpLoader.post("https://www.exam-app.example/api.php?c=user&m=get_mobile_code",
                            JsonUtils.buildParams(new EncMobile(CommonUtil.getText(mobileInput), "1")),
                            new HttpLoader.ResultCallback() {
                                @Override
                                public void onError(String url, VolleyError error) {
                                    ACApplication.dismissDialog();
                                    JsonUtils.handleError(url, error);
                                }

                                @Override
                                public void onSuccess(String url, JSONObject json) {
                                    ACApplication.dismissDialog();
                                    // The countdown starts only on success, so after a failure the
                                    // button can be pressed again at once. The server message is
                                    // shown in both cases.
                                    if (JsonUtils.isSuccess(json))
                                        timerButton.startCountDown();

                                    RegActivity.super.showJsonMessage(json);
                                }
                            });
                }
            }
        });
    }

    /**
     * 阅读用户协议
     */
    public void onClickReadProtocol(View v) {
        WebViewActivity.start(activity, "用户协议", "");
    }

    /**
     * 注册
     */
    public void onClickRegConfirm(View v) {
        EditTextWithClear validationCodeInput = (EditTextWithClear) findViewById(R.id.reg_vali_code);
        EditTextWithClear regNameInput = (EditTextWithClear) findViewById(R.id.reg_name);
        EditTextWithClear regPwdInput = (EditTextWithClear) findViewById(R.id.reg_pwd);
        EditTextWithClear confirmRegPwdInput = (EditTextWithClear) findViewById(R.id.reg_confirm_pwd);

        // The checks run in order: network, phone, SMS code, nickname, password pair, then
        // agreement. The first failing check stops the rest and no request is sent.
        if (checkNetwork(true) && FormValidator.checkPhone(activity, mobileInput) && FormValidator.checkSmsCode(activity, validationCodeInput) && FormValidator.checkNickname(activity, regNameInput) && FormValidator.checkPasswordConfirm(activity, regPwdInput, confirmRegPwdInput) && FormValidator.checkAgreement(activity, agreeProtocolButton.isSelected())) {
            ACApplication.showDialog(activity);

            EncReg encRegParam = new EncReg();
            encRegParam.mobile = CommonUtil.getText(mobileInput);
            encRegParam.code = CommonUtil.getText(validationCodeInput);
            encRegParam.username = CommonUtil.getText(regNameInput);
            // Only the first password field is sent. The confirm field is used only by
            // checkPasswordConfirm.
            encRegParam.password = CommonUtil.getText(regPwdInput);

            HttpLoader.post("https://www.exam-app.example/api.php?c=user&m=register", JsonUtils.buildParams(encRegParam),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onError(String url, VolleyError error) {
                            ACApplication.dismissDialog();
                            JsonUtils.handleError(url, error);
                        }

                        @Override
                        public void onSuccess(String url, JSONObject json) {
                            ACApplication.dismissDialog();

                            if (JsonUtils.isSuccess(json)) {
                                showToast("注册成功");

                                User newUser = JsonUtils.parseNestedData(json, "user_info", User.class);
                                // The session key is stored beside user_info in the response, so
                                // it is copied onto the parsed User before that User is saved.
                                newUser.key = JsonUtils.getNestedString(json, "key");

                                UserDao userDao = new UserDao(activity);
                                userDao.insertUser(newUser);

                                // The result is set before finish, so the caller that used
                                // startRegActivity receives RESULT_OK.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.showJsonMessage(json);
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        setNavBarFull("用户注册", R.mipmap.ic_nav_back, "", -1, "");
        initViews();
    }
}
