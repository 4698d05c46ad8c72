/*
 * Handles the second step of password recovery. It receives the phone number in the KEY_MOBILE
 * extra, takes the SMS code and a new password, and posts all three to the reset endpoint.
 * startForResult is how callers open it. onCreate stores the number in the mobile field, which
 * both the resend button and onClickFinish read. The countdown starts at once because the previous
 * screen has just sent a code. Tapping the button requests a new code for the same number and
 * restarts the countdown only on success. A successful reset sets RESULT_OK and finishes, and the
 * caller uses that result to close itself too.
 */
package cn.valtetia.test.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.my.EncMobile;
import cn.valtetia.test.bean.my.EncResetPwd;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;
import cn.valtetia.test.widget.BtnWithTimerFirst;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ForgetPwdResetPwdActivity extends BaseWithTranslucentActivity {
    /**
     * Puts the number under KEY_MOBILE, the same key onCreate reads, and starts for result so the
     * caller learns when a reset has succeeded.
     */
    public static final void startForResult(Activity activity, int requestCode, String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_MOBILE", mobile);
        CommonUtil.startActivityForResult(activity, ForgetPwdResetPwdActivity.class, requestCode, bundle);
    }

    /**
     * Starts empty and is replaced in onCreate. onClickFinish sends whatever this field holds at
     * that moment.
     */
    private String mobile = "";

    public void onClickFinish(View v) {
        final EditText vliCodeText = (EditText) findViewById(R.id.validate_code);
        final EditText newPwdText = (EditText) findViewById(R.id.new_pwd);
        // The code is checked before the password, so if both are invalid only the code's error
        // appears. No dialog or request starts until both checks pass.
        if (!FormValidator.checkSmsCode(activity, vliCodeText)) {
            return;
        }
        if (!FormValidator.checkPassword(activity, newPwdText)) {
            return;
        }
        ACApplication.showDialog(activity);

        // The number is the one passed in, not anything typed on this screen.
        EncResetPwd encResetPwd = new EncResetPwd(mobile, CommonUtil.getText(vliCodeText), CommonUtil.getText(newPwdText));
        JSONObject param = JsonUtils.buildParams(encResetPwd);
        HttpLoader.post("https://www.service.example/api.php?c=user&m=reset_password", param, new HttpLoader.ResultCallback() {
            @Override
            public void onError(String requestUrl, VolleyError error) {
                ACApplication.dismissDialog();
                JsonUtils.handleError(requestUrl, error);
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject responseJSON) {
                ACApplication.dismissDialog();
                if (JsonUtils.isSuccess(responseJSON)) {
                    ToastUtils.showMessage("密码重置成功");
                    // RESULT_OK has to be set before finish so that the caller's onActivityResult
                    // sees it and closes as well.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ForgetPwdResetPwdActivity.super.showJsonMessage(responseJSON);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_reset_pwd);
        setNavBar("重置密码", R.mipmap.ic_nav_back, -1);
        // Precondition: the screen is opened through startForResult, which always supplies
        // KEY_MOBILE.
        mobile = getIntent().getExtras().getString("KEY_MOBILE");
        final BtnWithTimerFirst timerButton = (BtnWithTimerFirst) findViewById(R.id.get_validate_code);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ACApplication.showDialog(activity);

                // The resend goes to the stored number, so the number cannot be changed from this
                // screen.
                EncMobile encMobile = new EncMobile(mobile, "0");
                JSONObject param = JsonUtils.buildParams(encMobile);
                HttpLoader.post("https://www.service.example/api.php?c=user&m=get_mobile_code", param, new HttpLoader.ResultCallback() {
                    @Override
                    public void onError(String requestUrl, VolleyError error) {
                        ACApplication.dismissDialog();
                        JsonUtils.handleError(requestUrl, error);
                    }

                    @Override
                    public void onSuccess(String requestUrl, JSONObject responseJSON) {
                        ACApplication.dismissDialog();
                        if (JsonUtils.isSuccess(responseJSON)) {
                            // The countdown restarts only after the server confirms the send. On
                            // an error or a failed response no countdown is started.
                            timerButton.startCountDown();
                            ToastUtils.showMessage(activity.getResources().getString(R.string.vali_code_has_send));
                        } else {
                            ForgetPwdResetPwdActivity.super.showJsonMessage(responseJSON);
                        }
                    }
                });
            }
        });
        // Started immediately because the previous screen has just requested a code for this
        // number.
        timerButton.startCountDown();
    }

}
