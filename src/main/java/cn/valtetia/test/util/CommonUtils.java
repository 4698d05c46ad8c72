/*
 * Helpers that combine system services with app classes. They read network state from
 * ConnectivityManager and login state from the first user stored in UserDao, and launch
 * LoginActivity when a screen needs a user. They also normalise counts and server paths for
 * display, resolve a cache directory through ACApplication.appContext, and load list images with
 * Glide's default options. Every requireLogin variant returns true at once when a user is logged
 * in. Callers can therefore return early on false and go on only when a valid user exists.
 */
package cn.valtetia.test.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.activity.my.LoginActivity;
import cn.valtetia.test.database.UserDao;

import com.bumptech.glide.Glide;

/**
 * 网络、登录、计数显示、临时目录和列表图片
 */
public class CommonUtils {

    /**
     * 与 BaseActivity.checkNetwork 相同：当前网络存在、可用且已连接
     */
    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; any failing check gives false.
        if (CommonUtil.isNotNull(ni) && ni.isAvailable() && ni.isConnected()) {
            return true;
        }
        if (showToast) {
            // The toast is shown only when the caller asks for it, so isNetworkConnected checks
            // silently.
            ToastUtils.showMessage("您的网络不给力呀");
        }
        return false;
    }

    public static boolean checkNetworkWithToast(Context context) {
        return isNetworkAvailable(context, true);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context, false);
    }

    /* ---------- 登录 ---------- */
    public static boolean isLoggedIn(Context context) {
        // Reads the database on every call, so a logout is seen at once. A stored user with an
        // empty key counts as logged out.
        return CommonUtil.isValidUser(new UserDao(context).getFirstUser());
    }

    /**
     * 已登录返回 true；否则打开登录页并返回 false
     */
    public static boolean requireLogin(Activity activity) {
        if (isLoggedIn(activity)) {
            return true;
        }
        // Launches without a request code, so the caller is not told when login finishes.
        LoginActivity.start(activity);
        return false;
    }

    /**
     * 登录成功后 requestCode 以 RESULT_OK 回到 activity
     */
    public static boolean requireLogin(Activity activity, int requestCode) {
        if (isLoggedIn(activity)) {
            return true;
        }
        LoginActivity.start(activity, requestCode);
        return false;
    }

    /**
     * 登录结果回到 fragment 自己的 onActivityResult
     */
    public static boolean requireLogin(Fragment fragment, int requestCode) {
        if (isLoggedIn(fragment.getActivity())) {
            return true;
        }
        LoginActivity.start(fragment, requestCode);
        return false;
    }

    /* ---------- 显示 ---------- */

    /**
     * 没有数值时显示 "0"
     */
    public static String formatCount(String count) {
        // Only null and "" become "0"; a string such as " " is returned unchanged.
        return CommonUtil.isEmpty(count) ? "0" : count;
    }

    public static String formatCount(int count) {
        return String.valueOf(count);
    }

    /**
     * 服务端给的相对路径补上试卷接口的主机名，完整地址原样返回
     */
    public static String buildUrl(String path) {
        // null, "" and any path starting with "http" (which includes "https") are returned as they
        // are. Anything else gets the fixed host prefix, so "/img/a.png" becomes that host
        // followed by "/img/a.png".
        if (CommonUtil.isEmpty(path) || path.startsWith("http")) {
            return path;
        }
        return "http://www.quizhost.example" + path;
    }

    /**
     * 拍照和裁剪的临时目录，在外部存储上，相机和裁剪程序可以写入
     */
    public static String getTempDir() {
        return ACApplication.appContext.getExternalCacheDir().getAbsolutePath();
    }

    public static void loadListImage(Context context, String url, ImageView imageView) {
        // Uses no placeholder and no dontAnimate, unlike CommonUtil.loadImage.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadDetailImage(Context context, String url, ImageView imageView) {
        // Makes the same request as loadListImage; detail images are not treated differently.
        loadListImage(context, url, imageView);
    }
}
