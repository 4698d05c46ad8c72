package cn.valtetia.test.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.valtetia.test.util.CommonUtil;

/**
 * 使两侧drawable与文字共同居中的button
 * 
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			// picks the left drawable, or else the right one
			Drawable horizontalDrawable = drawables[0];
			// The assignment to drawables[2] runs only if there is no left drawable. The vertical
			// branch therefore runs only when both left and right are missing.
			if (CommonUtil.isDrawableNull(horizontalDrawable)
					&& CommonUtil.isDrawableNull(horizontalDrawable = drawables[2])) {
				// picks the top drawable, or else the bottom one
				Drawable verticalDrawable = drawables[1];
				if (!CommonUtil.isDrawableNull(verticalDrawable)
						|| !CommonUtil.isDrawableNull(verticalDrawable = drawables[3])) {
					// 上下居中
					Rect rect = new Rect();
					getPaint().getTextBounds(getText().toString(), 0,
							getText().toString().length(), rect);
					float textHeight = rect.height();
					int drawablePadding = getCompoundDrawablePadding();
					float bodyHeight = verticalDrawable.getIntrinsicHeight()
							+ (textHeight + drawablePadding);
					// The shift centres the drawable-plus-text block vertically.
					canvas.translate(0, (getHeight() - bodyHeight) / 2 - 3);
				}
			} else {
				// 左右居中
				float textWidth = getPaint().measureText(
						getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				float bodyWidth = horizontalDrawable.getIntrinsicWidth()
						+ (textWidth + drawablePadding);
				// Example: width 300, drawable 40, text 100, padding 10 gives a body of 150 and a
				// shift of 75.
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}

		// The translation must come before super.onDraw so text and drawables move together.
		super.onDraw(canvas);
	}
}
