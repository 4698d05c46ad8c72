/*
 * A ViewPager that ignores all user swipes until setScanScroll(true) is called. Pages can still be
 * changed in code through setCurrentItem while swiping is off.
 */
package cn.valtetia.test.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ACViewPager extends ViewPager {
	/**
	 * Defaults to false, so a freshly inflated pager cannot be dragged.
	 */
	private boolean scanScrollEnabled = false;

	public ACViewPager(Context context) {
		super(context);
	}

	public ACViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here, and in onTouchEvent, lets child views keep their touches and keeps
		// the pager from ever starting a drag.
		if (scanScrollEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scanScrollEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	public void setScanScroll(boolean scanScrollEnabled) {
		this.scanScrollEnabled = scanScrollEnabled;
	}
}
