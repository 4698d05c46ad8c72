/*
 * Stateless static helpers used across the app's screens. They check for null and empty values,
 * with String rules delegated to ObjectUtil, and drive the keyboard through the system
 * InputMethodManager. They also read display metrics, query the package manager, load images with
 * Glide, change status-bar window flags and launch Activities. Each method reads what it needs
 * from the Context, Activity or view passed in and keeps nothing between calls. Every launch
 * method builds its Intent through the private intent helper, so extras are attached the same way
 * for Activity and Fragment callers.
 */
package cn.valtetia.test.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valtetia.test.bean.my.User;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用工具：判空、比较、输入框、屏幕尺寸、应用信息、图片加载和页面跳转
 */
public class CommonUtil {

    /* ---------- 字符串，规则见 ObjectUtil ---------- */
    public static boolean isEmpty(String str) {
        return ObjectUtil.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return ObjectUtil.isNotEmpty(str);
    }

    public static boolean isEqual(String a, String b) {
        return ObjectUtil.isEqual(a, b);
    }

    /* ---------- 列表：null 与空列表都算空 ---------- */
    public static boolean isEmpty(Collection<?> list) {
        // null is tested first, so isEmpty() is never called on a null collection.
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /**
     * Gives the same result as isNotEmpty; it is a second name for the same check.
     */
    public static boolean hasItems(Collection<?> list) {
        return isNotEmpty(list);
    }

    public static boolean isEmpty(JSONArray array) {
        // A JSONArray with length 0 counts as empty, the same as null.
        return array == null || array.length() == 0;
    }

    public static boolean hasItems(JSONArray array) {
        return !isEmpty(array);
    }

    /**
     * A Bundle with no keys counts as having no extras, the same as a null Bundle.
     */
    public static boolean hasExtras(Bundle extras) {
        return extras != null && !extras.isEmpty();
    }

    /* ---------- null ---------- */
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isDrawableNull(Drawable drawable) {
        return drawable == null;
    }

    public static boolean isDrawableArrayNull(Drawable[] drawables) {
        // An array of length 0 is treated like null.
        return drawables == null || drawables.length == 0;
    }

    /* ---------- 有效性 ---------- */

    /**
     * 有效用户：已保存且 key 不为空。key 为空的用户等同未登录。
     */
    public static boolean isValidUser(User user) {
        // Goes through isNotEmpty(String), so a key of "" fails the same way as a null key.
        return user != null && isNotEmpty(user.key);
    }

    /**
     * 服务端返回带有 data 时才有内容可显示
     */
    public static boolean isValid(JSONObject json) {
        // Only checks that the key is present and does not look at code. A "data": null in the
        // response still has the key and passes.
        return json != null && json.has("data");
    }

    public static boolean isNotEqual(boolean a, boolean b) {
        return a != b;
    }

    /* ---------- 输入框与键盘 ---------- */

    /**
     * 原样返回文本，不做 trim
     */
    public static String getText(TextView textView) {
        // Returns a String snapshot; later edits in the view do not change the returned value.
        return textView.getText().toString();
    }

    public static void focusInput(EditText editText) {
        editText.requestFocus();
    }

    public static void moveCursorToEnd(EditText editText) {
        // Puts a collapsed selection at the text length. For "abc" the cursor goes to index 3,
        // after the last character.
        editText.setSelection(editText.getText().length());
    }

    public static void showSoftInput(EditText editText) {
        // Focus is requested first because the input method is shown for the focused view.
        // SHOW_IMPLICIT lets the system decline the request when the user did not explicitly ask
        // for the keyboard.
        editText.requestFocus();
        inputManager(editText.getContext()).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(EditText editText) {
        // Uses the field's window token, so the field must be attached to a window for the
        // keyboard to be hidden.
        inputManager(editText.getContext()).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so there is always a view whose
        // window token can be passed to the input manager.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        inputManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager inputManager(Context context) {
        // The service is looked up on every call, so no Context is kept in a static field.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /* ---------- 屏幕与资源 ---------- */
    public static float getDensity(Context context) {
        // Pixels per dp; for example 2.0 means 1 dp is 2 px.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * sp 换算为像素的比例
     */
    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // is 4.5; plus 0.5 gives 5.0, which truncates to 5.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static double getFileSizeMb(File file) {
        // Binary megabytes: 1,572,864 bytes gives 1.5. File.length() is 0 for a missing file, so
        // that case gives 0.0.
        return file.length() / 1024.0 / 1024.0;
    }

    /* ---------- 应用信息 ---------- */
    public static String getAppName(Context context) {
        // Reads the application label from the manifest through the package manager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of this app's own package gives "" instead of an exception.
            return "";
        }
    }

    public static String getLaunchPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 本应用的进程是否在前台，ACApplication 用它判断应用是否回到前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null; that case falls through to false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches the process name against the package name, so only the process named
                // after the package is considered.
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWeixinInstalled(Context context) {
        try {
            // Presence is decided only by whether the package manager can resolve that package
            // name; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* ---------- 图片（Glide） ---------- */

    /**
     * dontAnimate：圆形头像 CircleImageView 不支持渐变动画
     */
    public static void loadImage(Context context, String url, int placeholderRes, ImageView imageView) {
        // Glide.with(context) ties the request to the lifecycle of that context.
        Glide.with(context).load(url).placeholder(placeholderRes).dontAnimate().into(imageView);
    }

    public static void loadAvatar(Context context, String url, int placeholderRes, ImageView imageView) {
        // Makes the same request as loadImage; avatars get no separate handling.
        loadImage(context, url, placeholderRes, imageView);
    }

    /* ---------- 状态栏与设置 ---------- */

    /**
     * 沉浸式：状态栏透明，内容延伸到状态栏下
     */
    public static void setStatusBarMode(Activity activity, boolean translucent) {
        if (translucent) {
            // Adding the flag makes the status bar translucent, and clearing it in the else branch
            // restores the window's normal status bar.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * colorRes 是颜色资源 id；5.0 以下只能透明
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Below API 21 nothing happens, so the status bar keeps whatever mode the window already
        // has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set;
            // otherwise setStatusBarColor has no visible effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(getColor(activity, colorRes));
        }
    }

    /**
     * 打开本应用的系统设置页，用户可在那里打开权限
     */
    public static void openAppSettings(Activity activity) {
        // The package: URI built from this app's package name selects this app's details page in
        // system settings.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /* ---------- 页面跳转 ---------- */
    private static Intent intent(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        // A null Bundle adds nothing; otherwise its entries are merged into the Intent's extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        // Passes null extras, so the Intent carries only the target class.
        startActivity(activity, cls, null);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        activity.startActivity(intent(activity, cls, extras));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        startActivityForResult(activity, cls, requestCode, null);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        // requestCode comes back to this activity's onActivityResult with the result of the
        // launched screen.
        activity.startActivityForResult(intent(activity, cls, extras), requestCode);
    }

    /**
     * 由 fragment 自己启动，结果回到 fragment 的 onActivityResult
     */
    public static void startActivityForResult(Fragment fragment, Class<?> cls, int requestCode) {
        startActivityForResult(fragment, cls, requestCode, null);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> cls, int requestCode, Bundle extras) {
        // getActivity() supplies the Context for the Intent, so the fragment must be attached to
        // an activity when this is called.
        fragment.startActivityForResult(intent(fragment.getActivity(), cls, extras), requestCode);
    }
}
