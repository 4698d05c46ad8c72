/*
 * Splash screen that waits briefly and then opens MainActivity. If it was launched from a push
 * whose extra JSON carries a test_id, and the network is up, it first loads that test's questions
 * with request code 1000. The main screen is opened only once that request's result comes back.
 */
package cn.valtetia.test.activity.util;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.valtetia.test.R;
import cn.valtetia.test.request.RequestUtils;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes on to the main screen for request code 1000 whatever the result code is, so backing
        // out of the test still lands on MainActivity.
        if (requestCode == 1000) {
            goToMain();
        }
    }

    private void goToMain() {
        //show for a while
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.start(activity);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CommonUtil.setStatusBarMode(activity, true);
        }
        setContentView(R.layout.activity_loading);
        Bundle bundle = getIntent().getExtras();
        if (CommonUtil.isNotNull(bundle) && CommonUtils.isNetworkConnected(activity)) {
            String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
            if (CommonUtil.isNotEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Malformed JSON leaves the empty object, so testId is empty and the code
                    // falls through to goToMain.
                    jsonObject = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String testId = jsonObject.optString("test_id", "");
                if (CommonUtil.isNotEmpty(testId)) {
                    RequestUtils.loadTestQuestions(activity, 1000, testId, "", false);
                    // Returns without calling goToMain; onActivityResult calls it when the test
                    // screen finishes.
                    return;
                }
            }
        }
        goToMain();
    }
}
