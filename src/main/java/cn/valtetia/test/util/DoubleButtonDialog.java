package cn.valtetia.test.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * "取消"/"确定"确认框：确定时调用 confirmListener，取消只关闭
 */
public class DoubleButtonDialog {
    private final AlertDialog.Builder builder;

    public DoubleButtonDialog(Context context, String message) {
        // Both buttons start with a null listener, which only closes the dialog.
        // setConfirmListener later replaces the positive button's listener.
        builder = new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton("取消", null).setPositiveButton("确定", null);
    }

    public DoubleButtonDialog setConfirmListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton("确定", listener);
        return this;
    }

    public void display() {
        // Each call to show() creates and displays a new dialog from the builder.
        builder.show();
    }
}
