/*
 * Relays any broadcast it receives to the app's launch activity: it fetches the launch intent for
 * the package name CommonUtil returns, copies the broadcast's extras onto it, and starts it.
 */
package cn.valtetia.test.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valtetia.test.util.CommonUtil;

public class JiGuangReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(CommonUtil.getLaunchPackageName(context));
        launchIntent.putExtras(intent.getExtras());
        context.startActivity(launchIntent);
    }
}
