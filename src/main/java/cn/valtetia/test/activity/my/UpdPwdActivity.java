/*
 * Changes the account password. initViews binds the old and new password fields and a toggle that
 * shows or hides the new password. The save action, onRightClick, checks the network and both
 * fields, posts the old and new values, and closes the screen when the server reports success. The
 * shared progress dialog is shown for the request and dismissed in both callbacks.
 */
package cn.valtetia.test.activity.my;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.my.EncUpdPwd;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdPwdActivity extends BaseWithTranslucentActivity {
    private EditText oldPwdInput = null;
    private EditText newPwdInput = null;
    /**
     * Its selected state decides whether the new password is shown as plain text.
     */
    private ImageButton secureToggleButton = null;

    @Override
    public void onRightClick() {
        // Nothing is sent when offline or when checkNewPassword rejects the pair, because && stops
        // at the first false.
        if (checkNetwork(true) && FormValidator.checkNewPassword(activity, oldPwdInput, newPwdInput)) {
            ACApplication.showDialog(activity);
            HttpLoader.post("https://www.exam-app.example/api.php?c=user&m=change_password", JsonUtils.buildParams(new EncUpdPwd(CommonUtil.getText(oldPwdInput), CommonUtil.getText(newPwdInput))), new HttpLoader.ResultCallback() {
                @Override
                public void onError(String url, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(url, error);
                }

                @Override
                public void onSuccess(String url, JSONObject json) {
                    ACApplication.dismissDialog();

                    if (JsonUtils.isSuccess(json)) {
                        showToast("密码修改成功");
                        // The screen closes only on success. Otherwise the fields stay filled and
                        // the server message is shown.
                        finish();
                    }
                    else {
                        ToastUtils.showJsonMessage(json);
                    }
                }
            });
        }
    }

    public void initViews() {
        oldPwdInput = (EditText)findViewById(R.id.old_pwd);
        newPwdInput = (EditText)findViewById(R.id.new_pwd);
        secureToggleButton = (ImageButton)findViewById(R.id.is_secure_pwd);

        secureToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, so the branch below applies the new state. Only the
                // new-password field is affected.
                v.setSelected(!v.isSelected());

                /* selected is true -> show password | false -> hide password */
                if (v.isSelected()) {
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }

                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                CommonUtil.moveCursorToEnd(newPwdInput);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upd_pwd);
        setNavBarFull("修改密码", R.mipmap.ic_nav_back, "", -1, "保存");
        initViews();
    }
}
