/*
 * WeChat SDK callback activity. onCreate and onNewIntent pass the launching Intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp turns an
 * authorization response into a broadcast carrying the error code and the code. Every path ends in
 * finish(), so the activity never stays on screen.
 */
package cn.valtetia.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：把授权登录的结果以广播 "actionWeixinLogin" 交给 BaseThirdPartLoginActivity，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new IWXAPI is created on every onCreate with the app id string; onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 不是微信的回调时直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matching the newest callback before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only authorization responses are forwarded; any other response closes without a
        // broadcast.
        if (resp instanceof SendAuth.Resp) {
            Intent intent = new Intent("actionWeixinLogin");
            intent.putExtra("KEY_ERR_CODE", resp.errCode);
            // code is the authorization code from the response; errCode 0 is the SDK's success
            // value.
            intent.putExtra("KEY_CODE", ((SendAuth.Resp) resp).code);
            sendBroadcast(intent);
        }
        finish();
    }
}
