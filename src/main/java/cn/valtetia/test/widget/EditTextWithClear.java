/*
 * An EditText that shows a clear icon in its right compound-drawable slot, but only while it is
 * focused and holds text. Text changes and focus changes both recompute the icon. Releasing a
 * touch near the right edge while the icon is showing empties the field. The right padding is
 * widened once, on the first attach.
 */
package cn.valtetia.test.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.valtetia.test.R;
import cn.valtetia.test.util.CommonUtil;

public class EditTextWithClear extends EditText {

	/**
	 * A null value means the icon is hidden. onTouchEvent uses this field to decide whether the
	 * clear gesture is active.
	 */
	private Drawable clearIcon = null;
	private Rect clearIconBounds = null;
	/**
	 * Keeps a re-attach from adding the extra padding a second time.
	 */
	private boolean rightPaddingAdded = false;

	public EditTextWithClear(Context context) {
		super(context);
		registerTextWatcher();
	}

	public EditTextWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerTextWatcher();
	}

	public EditTextWithClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerTextWatcher();
	}

	private void registerTextWatcher() {
		// hint颜色
		this.setHintTextColor(Color.rgb(195, 195, 195));

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				refreshClearIcon();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Replaces only the right slot and preserves the left, top and bottom drawables. A fresh
	 * four-element array stands in when CommonUtil reports none, so indexes 0–3 are always valid.
	 */
	private void applyClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		if (CommonUtil.isDrawableArrayNull(drawables)) {
			drawables = new Drawable[4];
		}
		setCompoundDrawables(drawables[0], drawables[1], clearIcon,
				drawables[3]);
	}

	public void refreshClearIcon() {
		if (isFocused() && getText().toString().length() > 0) {
			// Bounds must be set by hand, because setCompoundDrawables draws with the drawable's
			// existing bounds.
			clearIcon = getResources().getDrawable(R.mipmap.ic_clear);
			clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(),
					clearIcon.getMinimumHeight());
			applyClearIcon();
		} else {
			clearIcon = null;
			applyClearIcon();
		}

		// if the text is empty, show gray hint text
		if (getText().toString().length() <= 0) {
			setHintTextColor(Color.rgb(195, 195, 195));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This adds 10dp to the right padding on the first attach, leaving space after the clear
		// icon.
		if (!rightPaddingAdded) {
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight()
					+ CommonUtil.dp2px(getContext(), 10.0F), getPaddingBottom());
			rightPaddingAdded = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the icon on detach leaves it hidden until the next focus or text change.
		clearIcon = null;
		clearIconBounds = null;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		// Losing focus hides the icon even when the field still has text.
		if (focused && getText().toString().length() > 0) {
			clearIcon = getResources().getDrawable(R.mipmap.ic_clear);
			clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(),
					clearIcon.getMinimumHeight());
			applyClearIcon();
		} else {
			clearIcon = null;
			applyClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clearIcon != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				clearIconBounds = clearIcon.getBounds();
				int x = (int) event.getX();
				// The clear zone is three icon widths wide. With a 300 px wide view and a 20 px
				// icon, a release at x > 240 clears the text.
				if (x > this.getWidth() - clearIconBounds.width() * 3) {
					setText("");
					// Turning the release into a cancel lets the base class treat the gesture as
					// aborted instead of an ordinary tap.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}

		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
	}
}
