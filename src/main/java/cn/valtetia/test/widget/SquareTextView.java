/*
 * A TextView that always measures as a square, with each side equal to the width allowed by the
 * parent's width constraint.
 */
package cn.valtetia.test.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

	public SquareTextView(Context context) {
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize(0, spec) returns the spec's size for AT_MOST and EXACTLY but 0 for
		// UNSPECIFIED, so an unconstrained width gives a 0×0 view.
		this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		// 高度和宽度一样

		// 强制改变视图的大小
		getMeasuredHeight();
		// Both dimensions are forced to EXACTLY that width, so a measured width of 120 px yields a
		// 120×120 view.
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		int childWidthMeasureSpec = childHeightMeasureSpec;
		super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
	}
}
