/*
 * Wraps an AlertDialog.Builder with a message and one positive button whose null listener just
 * closes the dialog; each display() shows a new dialog from the builder.
 */
package cn.valtetia.test.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 只有一个"确定"按钮的提示框
 */
public class SingleButtonDialog {
    private final AlertDialog.Builder builder;

    public SingleButtonDialog(Context context, String message) {
        builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null);
    }

    public void display() {
        builder.show();
    }
}
