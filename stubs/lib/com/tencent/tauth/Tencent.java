// Stand-in for the QQ Connect SDK: no QQ app here; login signs in the one local test identity
// (LOCAL_OPENID) with a new access token and answers on the main thread, without an activity result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    public static final String LOCAL_OPENID = "qq-local-openid";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("openid", LOCAL_OPENID);
                    response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                    response.put("expires_in", "7776000");
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), e.toString()));
                    return;
                }
                listener.onComplete(response);
            }
        });
        // Always 0, and the activity and scope are ignored; the real SDK starts its authorization
        // from the given activity and asks for the given scope.
        return 0;
    }

    /** login answers its listener itself, so there is never a login result to route here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }
}
