/*
 * A button that runs a countdown after startCountDown. On each tick it disables itself and shows
 * the label text with the remaining seconds. When the timer finishes it re-enables itself and
 * restores the plain label. Labels are built as CountDownSpan objects bound to this button, and
 * the timer is cancelled when the view leaves the window.
 */
package cn.valtetia.test.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import cn.valtetia.test.R;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CountDownSpan;

public class BtnWithTimerFirst extends Button {

	public long countDownMillis = 60000L, intervalMillis = 1000L;
	public String text = "获取验证码";
	/**
	 * These defaults apply only if the constructor's attribute reads fail. Otherwise they are
	 * overwritten from the layout.
	 */
	public int textColor = R.color.colorf3999c, textSize = (int) (13.0F * CommonUtil.getScale(getContext()));
	public String countDownKey = "keyCountDown";
	public CountDownSpan idleLabel = null;
	public CountDownTimer timer = null;

	/**
	 * If attrs is null, the first read throws inside the try, and text, size and colour keep their
	 * field defaults. textColor takes effect only when given as a resource reference; a literal
	 * colour keeps the default resource id.
	 */
	public BtnWithTimerFirst(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// A textSize that is not a resource reference (e.g. "13sp") or is missing takes the
			// size the button itself read; a textColor that is not one keeps the default.
			int textSizeId = attrs.getAttributeResourceValue(
					"http://schemas.android.com/apk/res/android", "textSize", -1);
			this.textSize = textSizeId == -1 ? (int) getTextSize()
					: (int) context.getResources().getDimension(textSizeId);
			this.textColor = attrs
					.getAttributeResourceValue(
							"http://schemas.android.com/apk/res/android",
							"textColor", this.textColor);
			this.text = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android", "text");
			if (this.text == null || "".equals(this.text.trim()))
				this.text = "获取验证码";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startCountDown() {

		// The idle label is captured here, before any tick, so onCountDownFinished can restore it.
		// onCountDownFinished depends on this assignment.
		idleLabel = new CountDownSpan(getContext(), this);

		idleLabel.text = this.text;
		idleLabel.textColor = this.textColor;
		idleLabel.textSize = this.textSize;

		// The extra 500 ms places each tick near the middle of a second, e.g. 60500 → 60 and 59500
		// → 59. The truncating millis / 1000 then shows each whole second once despite small
		// timing delays.
		timer = new CountDownTimer(countDownMillis + 500L, intervalMillis) {
			@Override
			public void onFinish() {
				onCountDownFinished();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				showRemainingTime(millisUntilFinished);
			}
		};
		timer.start();
	}

	public void showRemainingTime(final long millis) {

		// Disabled on every tick, so the button stays unclickable for the whole countdown.
		setEnabled(false);

		CountDownSpan label = new CountDownSpan(getContext(), this);
		label.text = this.text + "(";
		label.textColor = R.color.colorC3;
		label.textSize = this.textSize;

		// Integer division truncates, e.g. 59500 ms is shown as 59 seconds.
		label.timeText = millis / 1000L + "秒";
		label.timeColor = this.textColor;
		label.timeSize = this.textSize;

		label.suffix = ")";
		label.suffixColor = R.color.colorC3;
		label.suffixSize = this.textSize;

		label.show();
	}

	public void onCountDownFinished() {
		setEnabled(true);
		idleLabel.show();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 界面关闭时停止倒计时，不再持有已关闭的界面
		if (timer != null)
			timer.cancel();
	}
}
