/*
 * Adds WeChat and QQ login to the activities that extend it. Subclasses start a flow with
 * startWeixinLogin or startQqLogin and get the parsed user through the onWxUserInfo or
 * onQqUserInfo hooks, which are empty here. For WeChat, a broadcast receiver is registered and an
 * auth request is sent. When the broadcast arrives, its code is exchanged for an access token,
 * refreshed if it is about to expire, and then used to fetch the user info. For QQ, login results
 * come back through onActivityResult to qqLoginListener, which saves the token into mTencent
 * before user info is read. Every path that ends a flow dismisses the shared loading dialog.
 */
package cn.valtetia.test.activity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.QqUser;
import cn.valtetia.test.bean.my.WxUser;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class BaseThirdPartLoginActivity extends BaseWithTranslucentActivity {
    /**
     * Created on the first WeChat login and reused after that, so the app is registered with the
     * WeChat API only once per activity.
     */
    protected IWXAPI in_wxapi = null;//微信的登录
    /**
     * Handles one broadcast per registration: it unregisters itself before doing any work, so a
     * second login attempt must register it again, which startWeixinLogin does.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterLoginReceiver();
            if (intent.getAction().equals("actionWeixinLogin")) {
                Bundle bundle = intent.getExtras();
                // Requires the broadcast to carry extras; the error code and auth code from them
                // decide whether the token request is made.
                requestWxAccessToken(bundle.getInt("KEY_ERR_CODE"), bundle.getString("KEY_CODE"));
            }
        }
    };//微信登录广播
    private Tencent mTencent = null;
    private UserInfo mUserInfo = null;
    /**
     * The same listener is given to mTencent.login and to Tencent.onActivityResultData, so results
     * from both routes end up in these callbacks.
     */
    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o == null) {
                Logger.e("返回为空:QQ登录失败");
                ACApplication.dismissDialog();
                return;
            }
            JSONObject jsonResponse = (JSONObject) o;
            // An empty JSON object counts as a failure, just like a null result, and ends the flow
            // with the dialog dismissed.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Logger.e("返回为空:QQ登录失败");
                ACApplication.dismissDialog();
                return;
            }
            Logger.e("QQ登录成功");
            // The token has to be stored first, because fetchQqUserInfo gives up unless mTencent
            // reports a valid session.
            saveQqToken(jsonResponse);//保存 Token

            //读取用户信息
            fetchQqUserInfo();
        }

        @Override
        public void onError(UiError uiError) {
            ACApplication.dismissDialog();
            Logger.e("onError: " + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            ACApplication.dismissDialog();
            Logger.e("用户取消 QQ 登录");
        }
    };

    /***********************************************微信登录******************************************************/
    private void fetchWxUserInfo(String access_token, String openid) {
        // With no network the dialog that requestWxAccessToken showed is dismissed here, since no
        // callback will follow.
        if (CommonUtils.checkNetworkWithToast(activity)) {
            String url = String.format("https://api.weixin.qq.com/sns/userinfo?lang=zh_CN&access_token=%s&openid=%s", access_token, openid);
            HttpLoader.get(url, new HttpLoader.ResultCallback() {
                @Override
                public void onError(String url, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(url, error);
                }

                @Override
                public void onSuccess(String url, JSONObject response) {
                    String resultString = response.toString();
                    try {
                        // Takes the response text as ISO-8859-1 bytes and decodes those bytes as
                        // UTF-8; if either charset were unsupported, the unconverted text is kept.
                        resultString = new String(response.toString().getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ACApplication.dismissDialog();
                    // The dialog is closed before the parsed WxUser is handed to the subclass
                    // hook.
                    onWxUserInfo(new Gson().fromJson(resultString, WxUser.class));
                }
            });
        } else {
            ACApplication.dismissDialog();
        }
    }

    /**
     * 注册微信登录广播
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("actionWeixinLogin");
        // Registered again on every startWeixinLogin; it is unregistered either in onReceive or in
        // onDestroy.
        registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }

    /**
     * 用微信授权 code 换取 access_token
     */
    public void requestWxAccessToken(int errCode, String code) {
        // Only a successful auth with a non-empty code and a working network goes on. Otherwise
        // the method returns without showing the dialog, so a cancelled or denied login ends
        // silently.
        if (errCode == BaseResp.ErrCode.ERR_OK && CommonUtil.isNotEmpty(code) && checkNetwork(true)) {
            ACApplication.showDialog(activity);
            String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code);
            HttpLoader.get(url, new HttpLoader.ResultCallback() {
                @Override
                public void onError(String url, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(url, error);
                }

                @Override
                public void onSuccess(String url, JSONObject response) {
                    // All four fields must be present. If any one is empty, a busy error toast is
                    // shown and the flow stops.
                    if (!CommonUtil.isNotEmpty(response.optString("access_token", ""))
                            || !CommonUtil.isNotEmpty(response.optString("refresh_token", ""))
                            || !CommonUtil.isNotEmpty(response.optString("openid", ""))
                            || !CommonUtil.isNotEmpty(response.optString("unionid", ""))) {
                        Logger.e("获取获取access_token失败,返回内容:" + response.toString());
                        ACApplication.dismissDialog();
                        ToastUtils.showBusyError();
                        return;
                    }
                    // A missing expires_in reads as 0, so the token is refreshed. For example,
                    // 7200 skips straight to fetchWxUserInfo, while 60 sends the refresh request
                    // first.
                    int expires_in = response.optInt("expires_in", 0);
                    if (expires_in < 100) {
                        //access_token 即将过期，需重新请求刷新
                        String refresh_url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", "YOUR_WX_APP_ID", response.optString("refresh_token", ""));
                        if (checkNetwork(true)) {
                            HttpLoader.get(refresh_url, new HttpLoader.ResultCallback() {
                                @Override
                                public void onError(String url, VolleyError error) {
                                    ACApplication.dismissDialog();
                                    JsonUtils.handleError(url, error);
                                }

                                @Override
                                public void onSuccess(String url, JSONObject response) {
                                    // Fetches the user info with the token and openid taken from
                                    // the refresh response, not from the first response.
                                    fetchWxUserInfo(response.optString("access_token", ""), response.optString("openid", ""));
                                }
                            });
                        } else {
                            ACApplication.dismissDialog();
                        }
                    } else {
                        fetchWxUserInfo(response.optString("access_token", ""), response.optString("openid", ""));
                    }
                }
            });
        }
    }

    /**
     * Empty hook; subclasses override it to act on the WeChat user. The dialog is already
     * dismissed when it is called.
     */
    public void onWxUserInfo(WxUser user) {
    }

    /**
     * 启动微信登陆
     */
    protected void startWeixinLogin() {
        // The install check comes first, so the receiver is registered only once both this check
        // and the network check pass.
        if (!CommonUtil.isWeixinInstalled(activity)) {
            ToastUtils.showMessage("请先安装微信");
        } else if (CommonUtils.checkNetworkWithToast(activity)) {
            registerLoginReceiver();
            if (in_wxapi == null) {
                in_wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                in_wxapi.registerApp("YOUR_WX_APP_ID");
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // This fixed state value is sent with the auth request.
            req.state = "cn.valtetia.test";
            in_wxapi.sendReq(req);
        }
    }

    /**
     * Empty hook; it receives the parsed QQ user together with the openid saved in mTencent.
     */
    public void onQqUserInfo(QqUser user, String openId) {
    }

    /**
     * 保存 QQ 登录 token
     */
    public void saveQqToken(JSONObject jsonResponse) {
        // getString throws when a key is missing. The exception is only logged, which leaves
        // mTencent without a token, so fetchQqUserInfo then fails its session check and dismisses
        // the dialog.
        try {
            String access_token = jsonResponse.getString("access_token");//accesstoken
            String expires_in = jsonResponse.getString("expires_in");//accesstoken的失效时间
            String openID = jsonResponse.getString("openid");
            if (CommonUtil.isNotEmpty(access_token) && CommonUtil.isNotEmpty(expires_in) && CommonUtil.isNotEmpty(openID)) {
                mTencent.setAccessToken(access_token, expires_in);
                mTencent.setOpenId(openID);
            }
        } catch (Exception e) {
            Logger.e(e, "");
        }
    }

    private void fetchQqUserInfo() {
        // mTencent stays null until startQqLogin has run, so this check also covers a call made
        // before any login.
        if (null == mTencent || !mTencent.isSessionValid() || !CommonUtils.checkNetworkWithToast(activity)) {
            ACApplication.dismissDialog();
            Logger.e("与 QQ 的 session 无效,无法获取用户信息");
            return;
        }
        IUiListener userInfoListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ACApplication.dismissDialog();
                // The openid comes from mTencent, where saveQqToken stored it.
                onQqUserInfo(new Gson().fromJson(o.toString(), QqUser.class), mTencent.getOpenId());
            }

            @Override
            public void onError(UiError uiError) {
                ACApplication.dismissDialog();
            }

            @Override
            public void onCancel() {
                ACApplication.dismissDialog();
            }
        };
        // 这样可以直接获得用户信息
        mUserInfo = new UserInfo(this, mTencent.getQQToken());
        mUserInfo.getUserInfo(userInfoListener);
    }

    /**
     * QQ登录
     */
    protected void startQqLogin() {
        if (!CommonUtils.checkNetworkWithToast(activity)) {
            return;
        }
        // Shown before login starts; every qqLoginListener and user-info callback path dismisses
        // it.
        ACApplication.showDialog(activity);
        //这里APP_ID从开发者平台获取
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mTencent.login(BaseThirdPartLoginActivity.this, "all", qqLoginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // QQ 登录的请求码
        if (requestCode == 11101) {
            // Passes the login result to qqLoginListener so that onComplete, onError or onCancel
            // fires.
            Tencent.onActivityResultData(requestCode, resultCode, intent, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 微信登录广播未收到时页面已关闭, 注销它; 没有注册过或 onReceive 已注销时会抛出异常
        try {
            unregisterLoginReceiver();
        } catch (IllegalArgumentException e) {
            Logger.e(e, "");
        }
    }
}
