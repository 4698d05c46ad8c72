/*
 * Fixed-size spinner view built from a LoadingDialog.Builder, which supplies its context and two
 * colours. onDraw paints a filled circle with a partial ring on it, and start() rotates the whole
 * view around its centre forever. The drawing itself never changes, so all motion comes from the
 * view animation.
 */
package cn.valtetia.test.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * LoadingDialog 中的加载圈：backgroundColor 的圆底上一段 messageColor 的圆弧，start 后匀速转动
 */
public class ProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int backgroundColor, arcColor, size;

	public ProgressBar(LoadingDialog.Builder builder) {
		super(builder.context);
		backgroundColor = builder.backgroundColor;
		arcColor = builder.messageColor;
		// 60 dp converted to pixels, for example 180 px at density 3, used for both width and
		// height.
		size = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so the view is always size by size pixels.
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = size / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		// The circle fills the whole square: its centre and radius are both r.
		canvas.drawCircle(r, r, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is an eighth of the radius; at size 180, r is 90 and the stroke is 11.25 px.
		paint.setStrokeWidth(r / 8);
		paint.setColor(arcColor);
		// The arc's bounds run from r/2 to 1.5r, giving it radius r/2. It sweeps 270 degrees from
		// the 3 o'clock position, and the missing quarter is what makes the rotation visible.
		canvas.drawArc(new RectF(r / 2, r / 2, r * 1.5f, r * 1.5f), 0, 270, false, paint);
	}

	/**
	 * 再次调用会从头开始转，不会叠加
	 */
	public void start() {
		// The pivot is at half the view's own width and height, so it spins in place.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000L);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}
}
