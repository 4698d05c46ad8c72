/*
 * Shows the size of the image cache and lets the user clear it. getCacheSize sums the files under
 * one folder of the app cache directory with calculateDirSize, then formats the total with
 * formatSize. onCreate displays that size once. The clear action asks for confirmation, clears
 * Glide's memory and disk caches, and sets the label to the string formatSize gives for zero
 * bytes.
 */
package cn.valtetia.test.activity.my;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.util.DoubleButtonDialog;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

/**
 * 系统设置
 */
public class SysConfActivity extends BaseWithTranslucentActivity {
    /**
     * 递归计算目录大小
     */
    private long calculateDirSize(File f) {
        // The tree is walked recursively. A missing or unreadable folder makes listFiles return
        // null, and the resulting exception is caught and printed, so the sum gathered so far (0
        // for a missing root) is returned.
        long size = 0;
        try {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + calculateDirSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * formatSize divides by 1024 until the value drops below 1 and uses the last whole unit. For
     * example, 1536 gives 1.5 KB and prints "1.50KB", while 500 prints "500.0Byte" because a
     * double is concatenated as it is.
     */
    private static String formatSize(double size) {
        double kiloByte = size / 1024;

        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString rounds the short decimal text rather
            // than the binary expansion of the double, so HALF_UP turns 1.555 into 1.56.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public String getCacheSize(Context ctx) {
        String cacheSize = "";
        try {
            // The measured folder sits under the app's cache directory. Any failure leaves the
            // returned text empty.
            File cacheDir = new File(ctx.getCacheDir() + "/image_manager_disk_cache");
            long cache_size = calculateDirSize(cacheDir);
            cacheSize = formatSize(cache_size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    public void showCacheSize() {
        ((TextView) findViewById(R.id.sys_conf_cache_size)).setText(getCacheSize(activity));
    }

    /**
     * 清除缓存
     */
    public void onClickClearCache(View v) {
        new DoubleButtonDialog(activity, "确定清空本地缓存?")
                .setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Glide requires clearMemory on the main thread and clearDiskCache off it.
                        // On the main thread the memory cache is cleared at once and the disk
                        // cache is cleared on a new thread, so the label below is updated before
                        // the disk clearing finishes.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Glide.get(SysConfActivity.this.activity).clearMemory();

                            new Thread(new Runnable() {
                                public void run() {
                                    Glide.get(SysConfActivity.this.activity).clearDiskCache();
                                }
                            }).start();
                        } else {
                            new Handler().post(new Runnable() {
                                public void run() {
                                    Glide.get(SysConfActivity.this.activity).clearMemory();
                                }
                            });
                            Glide.get(SysConfActivity.this.activity).clearDiskCache();
                        }

                        ((TextView) findViewById(R.id.sys_conf_cache_size)).setText("0.0Byte");
                    }
                })
                .display();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sys_conf);

        setNavBar("系统设置", R.mipmap.ic_nav_back, -1);

        // The size is computed on create by walking the folder synchronously.
        showCacheSize();
    }
}
