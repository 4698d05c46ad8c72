package cn.valtetia.test.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import cn.valtetia.test.R;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CountDownSpan;

public class BtnWithTimerFirst extends Button {

	/**
	 * Durations are in milliseconds. textColor and textSize are replaced by the XML attributes
	 * when the constructor can read them.
	 */
	public long countDownMillis = 60000L, intervalMillis = 1000L;
	public String text = "获取验证码";
	/**
	 * textColor holds a color resource id, not an ARGB value, both here and when read from XML.
	 */
	public int textColor = R.color.colorf3999c, textSize = (int) (13.0F * CommonUtil.getScale(getContext()));
	public String countDownKey = "keyCountDown";
	public CountDownSpan activeStyle = null;
	public CountDownTimer timer = null;
	public BtnWithTimerFirst owner = this;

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

		// This keeps the idle label and style so onCountDownFinished can restore it.
		activeStyle = new CountDownSpan(getContext(), owner);

		activeStyle.text = this.text;
		activeStyle.textColor = this.textColor;
		activeStyle.textSize = this.textSize;

		// The extra 500 ms makes the first tick show the full count: 60500 / 1000 = 60 rather than
		// 59.
		timer = new CountDownTimer(countDownMillis + 500L, intervalMillis) {
			@Override
			public void onFinish() {
				owner.onCountDownFinished();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				owner.showRemainingTime(millisUntilFinished);
			}
		};
		timer.start();
	}

	public void showRemainingTime(final long millis) {

		// The button stays disabled for every tick, so no second countdown can be started from a
		// tap.
		owner.setEnabled(false);

		CountDownSpan ss = new CountDownSpan(getContext(), owner);
		ss.text = this.text + "(";
		ss.textColor = R.color.colorC3;
		ss.textSize = this.textSize;

		// Integer division truncates, e.g. 59999 ms shows "59秒".
		ss.timeText = millis / 1000L + "秒";
		ss.timeColor = this.textColor;
		ss.timeSize = this.textSize;

		ss.suffix = ")";
		ss.suffixColor = R.color.colorC3;
		ss.suffixSize = this.textSize;

		ss.show();
	}

	public void onCountDownFinished() {
		owner.setEnabled(true);
		activeStyle.show();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 界面关闭时停止倒计时，不再持有已关闭的界面
		if (timer != null)
			timer.cancel();
	}
}
