/*
 * Shows short toasts through the application context. A static Toast reference lets each new
 * message cancel the one before it. showJsonMessage reads msg through JsonUtils. The singleton and
 * ToastBuilder only pass their text on to the static showMessage.
 */
package cn.valtetia.test.util;

import android.widget.Toast;

import cn.valtetia.test.Application.ACApplication;

import org.json.JSONObject;

/**
 * 不需要 Context 的提示。与 BaseActivity.showToast 一样共用一个 Toast，新消息取代旧消息。
 */
public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();
    /**
     * Static and shared by all callers; it keeps the last Toast so that the next message can
     * cancel it.
     */
    private static Toast toast = null;

    public static ToastUtils getInstance() {
        return instance;
    }

    public static void showMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used, so the toast keeps no Activity.
        toast = Toast.makeText(ACApplication.appContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /***
     * 显示请求返回的信息
     */
    public static void showJsonMessage(JSONObject json) {
        String msg = JsonUtils.getMsg(json);
        // An empty or missing msg shows nothing.
        if (ObjectUtil.isNotEmpty(msg))
            showMessage(msg);
    }

    public static void showBusyError() {
        showMessage("服务器繁忙，请稍后再试");
    }

    public void display(ToastBuilder builder) {
        // Goes through the same static path, so builder toasts also replace the current one.
        showMessage(builder.text);
    }

    public static class ToastBuilder {
        /**
         * Starts as "", so display without setText shows an empty toast.
         */
        private String text = "";

        public ToastBuilder setText(String text) {
            this.text = text;
            return this;
        }
    }
}
