/*
 * Base click listener that passes a click on to onSafeClick only when enough time has passed since
 * the last click that ran. Subclasses implement onSafeClick; interval is fixed at construction,
 * and lastClickTime belongs to each listener instance.
 */
package cn.valtetia.test.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：距上次执行不足 interval 毫秒的点击被忽略，默认 500 毫秒
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private long interval = 500L;
    private long lastClickTime = 0L;

    public SafeClickListener() {
    }

    public SafeClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so changing
        // the clock does not affect the gap.
        long now = SystemClock.elapsedRealtime();
        // 第一次点击总是执行
        if (lastClickTime == 0L || now - lastClickTime >= interval) {
            // Time is recorded only for clicks that run. With 500 ms, clicks at 1000, 1300 and
            // 1600 ms run at 1000 and 1600; 1300 is only 300 ms after 1000.
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
