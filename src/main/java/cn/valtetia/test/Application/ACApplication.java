/*
 * Sets up process-wide services when the app starts and watches for the app coming back to the
 * foreground. Once per calendar day, it broadcasts an event and asks the server for upgrade info.
 * onCreate stores the application context in a static field, turns logging off, starts push and
 * registers lifecycle callbacks. The resume and stop callbacks flip the shared isInBackground
 * flag, so the daily check runs only on a return from the background. One static loading dialog is
 * shared by every caller of showDialog and dismissDialog.
 */
package cn.valtetia.test.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.valtetia.test.bean.home.EncVersion;
import cn.valtetia.test.bean.util.DecUpgrade;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ListCacheManager;
import cn.valtetia.test.widget.LoadingDialog;

import com.android.volley.VolleyError;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.util.Date;

import org.json.JSONObject;

public class ACApplication extends Application {
    /**
     * Starts true, so the first activity resume after launch counts as entering the foreground and
     * runs the daily check.
     */
    public static boolean isInBackground = true;
    /**
     * Set in onCreate and read by the lifecycle callbacks; it is null until onCreate runs.
     */
    public static Context appContext = null;

    /**
     * 服务端推荐升级信息
     */
    public static DecUpgrade upgradeInfo = null;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        // LogLevel.NONE turns Logger output off, so the Logger.e calls in this class print
        // nothing.
        Logger.init().logLevel(LogLevel.NONE);

        //初始化推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only acts while the flag says background and isAppInForeground returns true. Clearing the
                // flag makes later resumes skip this block until onActivityStopped sets it back.
                if (isInBackground && CommonUtil.isAppInForeground(appContext)) {
                    isInBackground = false;

                    // 每天第一次回到前台时发送广播并检查升级
                    Date lastFirstDate = ListCacheManager.getInstance().getDate("KEY_ENTER_FRONT_FIRST_DATE");
                    Date today = new Date();
                    // Compares the calendar day by year, month and day of month in the default
                    // time zone, and a null stored date counts as a new day. Example: stored 23:50
                    // yesterday and now 00:10 today; the day of month differs, so the block runs.
                    if (CommonUtil.isNull(lastFirstDate) || lastFirstDate.getYear() != today.getYear()
                            || lastFirstDate.getMonth() != today.getMonth() || lastFirstDate.getDate() != today.getDate()) {
                        // The date is saved before the request is sent, so a failed or skipped
                        // request is not tried again on a later resume the same day.
                        ListCacheManager.getInstance().putDate("KEY_ENTER_FRONT_FIRST_DATE", today);

                        sendBroadcast(new Intent("actionEnterFrontFirst"));

                        // When the network check fails, the broadcast has already been sent and
                        // the date saved, and no upgrade request is made.
                        if (CommonUtils.checkNetworkWithToast(appContext)) {
                            HttpLoader.post("https://www.server.example/api.php/?c=system&m=update_app", JsonUtils.buildParams(new EncVersion(CommonUtil.getAppVersion(appContext))),
                                    new HttpLoader.ResultCallback() {
                                        @Override
                                        public void onError(String url, VolleyError error) {
                                            Logger.e(error, "");
                                        }

                                        @Override
                                        public void onSuccess(String url, JSONObject response) {
                                            // Only a response that isSuccess accepts replaces
                                            // upgradeInfo; any other response leaves the previous
                                            // value in place.
                                            if (JsonUtils.isSuccess(response)) {
                                                upgradeInfo = JsonUtils.parseData(response, DecUpgrade.class);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The flag returns to true here only when isAppInForeground returns false. Otherwise it
                // stays false and the resume block keeps skipping.
                if (!isInBackground && !CommonUtil.isAppInForeground(appContext)) {
                    isInBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static LoadingDialog loadingDialog = null;

    /**
     * Clears the reference only when the dialog is showing. A dialog that exists but is not
     * showing keeps its reference until showDialog replaces it.
     */
    public static final void dismissDialog() {
        if (CommonUtil.isNotNull(loadingDialog) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Any exception from creating or showing is logged and swallowed. If show() throws,
     * loadingDialog still points at the dialog that was never shown.
     */
    public static final void showDialog(Context context) {
        try {
            // Dismisses any earlier dialog first, so the static field tracks at most one dialog
            // that was shown.
            dismissDialog();
            loadingDialog = LoadingDialog.create(new LoadingDialog.Builder(context));
            loadingDialog.show();
        } catch (Exception e) {
            Logger.e(e, "");
        }
    }
}
