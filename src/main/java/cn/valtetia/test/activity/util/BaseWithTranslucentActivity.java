/*
 * Applies the app's status bar mode and blue status bar colour to every activity that extends it,
 * on KITKAT and later.
 */
package cn.valtetia.test.activity.util;

import android.os.Build;
import android.os.Bundle;

import cn.valtetia.test.R;
import cn.valtetia.test.util.CommonUtil;

public class BaseWithTranslucentActivity extends BaseActivity {
    /* 抽取出来显示沉浸式样式 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CommonUtil.setStatusBarMode(activity, true);
            CommonUtil.setStatusBarColor(activity, R.color.colorAppBlue);
        }
    }
}
