/*
 * Builds the new-version prompt from the version and description and shows it through
 * DoubleButtonDialog. Only the confirm button does anything: it hands the apk URL to the system as
 * a VIEW intent. The activity passed in must still be able to show a dialog and start activities.
 */
package cn.valtetia.test.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新提示：显示新版本号和说明，确定后把 apk 地址交给系统（浏览器）下载
 */
public class UpdateManager {
    private final Activity activity;

    private UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public static UpdateManager getInstance(Activity activity) {
        // Returns a new instance on every call, bound to the given activity.
        return new UpdateManager(activity);
    }

    /**
     * mode 0 为手动检查，2 为启动后自动提示，两者显示相同
     */
    public void showUpdate(int mode, String description, String version, final String url) {
        // mode is not read here. The dialog text is "V" plus the version on the first line and the
        // description on the next.
        new DoubleButtonDialog(activity, "发现新版本V" + version + "\n" + description)
                .setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the apk URL with ACTION_VIEW. If no app can handle the URL,
                        // startActivity throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }).display();
    }
}
