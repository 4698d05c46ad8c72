/*
 * Handles the first step of password recovery: it validates the phone number the user typed, asks
 * the server to send a verification code to it and, if the server reports success, opens
 * ForgetPwdResetPwdActivity for a result with request code 1000, passing that number. A progress
 * dialog is shown before the request, and both callbacks dismiss it before doing anything else.
 * When the reset screen comes back with RESULT_OK under code 1000, onActivityResult closes this
 * screen as well, so a finished reset skips past both steps.
 */
package cn.valtetia.test.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.my.EncMobile;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ForgetPwdInputMobileActivity extends BaseWithTranslucentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the reset screen, which onClickNext starts with 1000,
        // closes this screen. A cancel or back press leaves the user here to try another number.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                finish();
            }
        }
    }

    public void onClickNext(View v) {
        final EditText mobileText = (EditText) findViewById(R.id.mobile);
        if (!FormValidator.checkPhone(activity, mobileText)) {
            return;
        }
        // Validation runs before the dialog is shown, so a rejected number returns early and no
        // dialog is left open.
        ACApplication.showDialog(activity);

        // Final because the success callback captures it and hands it to the reset screen.
        final String mobile = CommonUtil.getText(mobileText);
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
                // On a server-side failure the response message is shown and the user stays on
                // this screen to correct the number.
                if (JsonUtils.isSuccess(responseJSON)) {
                    ToastUtils.showMessage(activity.getResources().getString(R.string.vali_code_has_send));
                    ForgetPwdResetPwdActivity.startForResult(activity, 1000, mobile);
                } else {
                    ForgetPwdInputMobileActivity.super.showJsonMessage(responseJSON);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_input_mobile);
        setNavBar("重置密码", R.mipmap.ic_nav_back, -1);
    }
}
