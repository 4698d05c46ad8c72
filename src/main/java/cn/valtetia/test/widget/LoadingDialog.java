/*
 * Shows a centered loading dialog whose only content is a ProgressBar built from a Builder.
 * Instances come only from create, which applies the CustomProgressDialog theme, the content view
 * and the Builder's cancel flags. The bar is started each time the window gains focus.
 */
package cn.valtetia.test.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.valtetia.test.R;

/**
 * 对于提醒进度条的封装
 */
public class LoadingDialog extends Dialog {

	private ProgressBar progressBar = null;

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog create(Builder builder) {
		// 使用自定义样式创建对话框
		LoadingDialog dialog = new LoadingDialog(builder.context,
				R.style.CustomProgressDialog);
		// createContentView assigns progressBar, so it is set before onWindowFocusChanged can use
		// it.
		dialog.setContentView(dialog.createContentView(builder));
		dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
		dialog.setCancelable(builder.cancelable);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	private View createContentView(Builder builder) {
		LinearLayout layout = new LinearLayout(builder.context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		progressBar = new ProgressBar(builder);
		layout.addView(progressBar);

		return layout;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            progressBar.start();
        }
    }

	@Override
	public void show() {
		// Calling show on a visible dialog dismisses it first and then shows it again.
		if (isShowing()) {
			dismiss();
		}
		super.show();
	}

	public static class Builder {
		/**
		 * Both cancel flags default to false, so by default neither the back key nor an outside
		 * touch closes the dialog.
		 */
		public boolean cancelableOnTouchOutside = false;
		public boolean cancelable = false;
		public Context context = null;
		public int backgroundColor = Color.GRAY;
		public int messageColor = Color.WHITE;

		public Builder(Context context) {
			super();
			this.context = context;
		}
	}
}
