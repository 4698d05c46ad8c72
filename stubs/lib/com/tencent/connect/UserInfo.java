// Stand-in for the QQ Connect SDK: the QQ profile of the local test identity, answered on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any openid other than Tencent.LOCAL_OPENID gets error 100030 here, while the
                // real SDK asks the QQ server for that user's profile.
                if (!token.isSessionValid() || !Tencent.LOCAL_OPENID.equals(token.getOpenId())) {
                    listener.onError(new UiError(100030, "token invalid", "no valid QQ session for " + token.getOpenId()));
                    return;
                }
                JSONObject user = new JSONObject();
                try {
                    user.put("ret", 0);
                    user.put("msg", "");
                    user.put("nickname", "QQ测试用户");
                    user.put("gender", "男");
                    user.put("figureurl_qq_2", "http://127.0.0.1/qq/avatar.png");
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), e.toString()));
                    return;
                }
                listener.onComplete(user);
            }
        });
    }
}
