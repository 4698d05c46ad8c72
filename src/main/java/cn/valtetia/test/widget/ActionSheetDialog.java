/*
 * Shows a bottom action sheet whose overlay and button column are built in code. The constructor
 * builds the style, the view tree and the entry animations. Callers then chain addItem,
 * setCancelText, setListener and setOverlayCancelable, call buildItems to turn the collected
 * strings into buttons, and finally call showSheet. Every click goes to onClick, which maps the
 * view id back to an item position, reports it to the listener and dismisses the sheet. showSheet,
 * dismissSheet and onStop share isDismissed, so showing or dismissing only acts when the sheet is
 * in the opposite state.
 */
package cn.valtetia.test.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valtetia.test.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet built entirely in code. Item buttons get id CANCEL_BUTTON_ID + 1 + position,
 * the cancel button gets CANCEL_BUTTON_ID and the overlay gets OVERLAY_ID. onClick turns these
 * ids back into positions.
 */
public class ActionSheetDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * Empty by default, so buildItems still adds a cancel button but it has no text unless
	 * setCancelText runs first.
	 */
	private String cancelText = "";
	/**
	 * Read in onClick: when false, taps on the overlay are ignored instead of dismissing the
	 * sheet.
	 */
	private boolean overlayCancelable = true;
	private OnItemClickListener listener;
	private List<String> items;
	private View overlayView;
	private LinearLayout buttonContainer;
	/** 整个自定义布局视图 **/
	private View rootView;
	/** 为对话框指定一个样式对象 **/
	private Style style;

	/**
	 * Starts true so the first showSheet call shows the dialog; showSheet clears it, and
	 * dismissSheet and onStop set it again.
	 */
	private boolean isDismissed = true;
	private boolean cancelOnOverlay = true;

	public ActionSheetDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar);
		this.context = context;
		// initView runs before any item exists, so the button column stays empty until buildItems
		// is called.
		initView();
		// The window sits at the bottom with a fully transparent background, so only the overlay
		// view tints the screen behind the sheet.
		getWindow().setGravity(Gravity.BOTTOM);
		Drawable d = new ColorDrawable();
		d.setAlpha(0);
		getWindow().setBackgroundDrawable(d);
	}

	/**
	 * 获取对应位置的按钮背景对象
	 * 
	 * @param items
	 *            选项
	 * @param position
	 *            选项索引
	 * @return 对应按钮背景图案
	 */
	private Drawable getItemBackground(String[] items, int position) {
		// One item uses the single background and two items use top then bottom. With more items
		// the first is top, the last is bottom and the rest are middle, so four items get top,
		// middle, middle, bottom. Zero items would return null, but buildItems only calls this for
		// a non-empty list.
		Drawable itemBackground = null;
		if (items.length == 1) {
			itemBackground = style.singleButtonBackground;
		} else if (items.length == 2) {
			switch (position) {
			case 0:
				return style.topButtonBackground;
			case 1:
				return style.bottomButtonBackground;
			}
		} else if (items.length > 2) {
			itemBackground = position == 0 ? style.topButtonBackground
					: position == items.length - 1 ? style.bottomButtonBackground
							: style.middleButtonBackground;
		}
		return itemBackground;
	}

	private Animation createSlideInAnimation() {
		// Starts one full own height below (1f relative to self on Y) and slides up to 0 over 300
		// ms.
		TranslateAnimation tranAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0);
		tranAnimation.setDuration(300);
		return tranAnimation;
	}

	private Animation createFadeInAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
		alphaAnimation.setDuration(300);
		return alphaAnimation;
	}

	private Animation createSlideOutAnimation() {
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
		tran.setDuration(300);
		// fillAfter keeps the column one height below its place once the run ends, instead of
		// letting it snap back.
		tran.setFillAfter(true);
		return tran;
	}

	private Animation createFadeOutAnimation() {
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);
		alpha.setDuration(300);
		alpha.setFillAfter(true);
		return alpha;
	}

	/**
	 * 用代码的方式创建一个对话框的布局布局
	 */
	private View createContentView() {
		FrameLayout wrapper = new FrameLayout(context);
		FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		wrapperParams.gravity = Gravity.BOTTOM;
		wrapper.setLayoutParams(wrapperParams);

		overlayView = new View(context);
		ViewGroup.LayoutParams overlayParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		overlayView.setLayoutParams(overlayParams);
		// overlayAlpha 0x88 gives a roughly half-transparent black overlay.
		overlayView.setBackgroundColor(Color.argb(overlayAlpha, 0, 0, 0));
		// OVERLAY_ID (10) lies below the cancel and item ids (100 and up), which is how onClick
		// tells an overlay tap apart.
		overlayView.setId(OVERLAY_ID);
		overlayView.setOnClickListener(this);
		buttonContainer = new LinearLayout(context);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// BOTTOM gravity with wrapped height pins the column to the lower edge, and the overlay
		// stays visible above it.
		containerParams.gravity = Gravity.BOTTOM;
		buttonContainer.setLayoutParams(containerParams);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		wrapper.addView(overlayView);
		wrapper.addView(buttonContainer);
		return wrapper;
	}

	/**
	 * Both exit animations last 300 ms and fill after, so the views stay hidden until showSheet
	 * restarts the entry animations.
	 */
	private void runDismissAnimation() {
		buttonContainer.startAnimation(createSlideOutAnimation());
		overlayView.startAnimation(createFadeOutAnimation());
	}

	private Style createStyle() {
		return new Style(context);
	}

	/**
	 * 基本的标识UI控件
	 */
	private int overlayAlpha = 0x88;
	/**
	 * Item ids count up from 101: position 0 gets 101 and position 1 gets 102.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	private static final int OVERLAY_ID = 10;

	/**
	 * 定义一个内部样式类,封装界面样式
	 */
	private class Style {
		private Context context;
		private int containerPadding;
		private int itemMargin;
		private int cancelMargin;
		private int buttonPadding;
		private float textSize;
		private Drawable cancelBackground;
		private Drawable singleButtonBackground;
		public Drawable topButtonBackground;
		public Drawable middleButtonBackground;
		public Drawable bottomButtonBackground;
		private Drawable emptyBackground;
		private int buttonTextColor;
		private int cancelTextColor;

		public Style(Context context) {
			this.context = context;
			emptyBackground = new ColorDrawable(Color.TRANSPARENT);
			cancelBackground = context.getResources().getDrawable(
					R.drawable.actionsheet_slt_as_ios7_cancel_bt);
			topButtonBackground = context.getResources().getDrawable(
					R.drawable.actionsheet_slt_as_ios7_other_bt_top);
			middleButtonBackground = context.getResources().getDrawable(
					R.drawable.actionsheet_slt_as_ios7_other_bt_middle);
			bottomButtonBackground = context.getResources().getDrawable(
					R.drawable.actionsheet_slt_as_ios7_other_bt_bottom);
			singleButtonBackground = context.getResources().getDrawable(
					R.drawable.actionsheet_slt_as_ios7_other_bt_single);
			cancelTextColor = OFFICIAL_BLUE;
			buttonTextColor = OFFICIAL_BLUE;
			// Each dp value is converted once here. At density 2, buttonPadding 18 dp becomes 36
			// px and textSize 16 dp becomes 32 px, which buildItems applies as COMPLEX_UNIT_PX so
			// it is not scaled twice.
			containerPadding = toPixels(0);
			buttonPadding = toPixels(18);
			itemMargin = toPixels(0);
			cancelMargin = toPixels(10);
			textSize = toPixels(16);
		}

		/**
		 * applyDimension multiplies by the display density and the cast drops the fraction, e.g.
		 * 10 dp at density 1.5 gives 15 px.
		 */
		private int toPixels(int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp, context.getResources().getDisplayMetrics());
		}
	}

	private static final int OFFICIAL_BLUE = 0xFF1E82FF;

	/**
	 * 定义一个列表项点击事件的接口，供用户实现
	 */
	public interface OnItemClickListener {
		/**
		 * position is the zero-based index among the added items, or -1 for the cancel button;
		 * overlay taps never reach this.
		 */
		public void onItemClick(ActionSheetDialog dialog, int position);
	}

	/**
	 * 绑定列表项点击事件回调对象
	 */
	public ActionSheetDialog setListener(OnItemClickListener listener) {
		// A null listener is allowed; clicks then only dismiss the sheet.
		this.listener = listener;
		return this;
	}

	/**
	 * 设置底部取消按钮的文字
	 */
	public ActionSheetDialog setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	/**
	 * 点击背景时是否可以取消
	 */
	public ActionSheetDialog setOverlayCancelable(boolean overlayCancelable) {
		this.overlayCancelable = overlayCancelable;
		return this;
	}

	/**
	 * 构造方法后的初始化操作
	 */
	public void initView() {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			// Whenever the input method is active the context is cast to Activity, so in that case
			// the dialog must be built from an Activity.
			View focusedView = ((Activity) context).getCurrentFocus();
			if (null != focusedView) {
				inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
						0);
			}
		}
		// 为对话框指定一个样式对象
		style = createStyle();
		// 指定自定义布局视图
		rootView = createContentView();
		overlayView.startAnimation(createFadeInAnimation());
		buttonContainer.startAnimation(createSlideInAnimation());
	}

	/**
	 * 向列表中添加条目的选项
	 */
	public ActionSheetDialog addItem(String item) {
		// Null, empty and blank strings are dropped and get no position; duplicates are kept.
		if (item == null || item.trim().length() == 0) {
			return this;
		}
		if (items == null || items.size() == 0) {
			items = new ArrayList<String>();
		}
		items.add(item);
		return this;
	}

	/**
	 * 构建内部的UI列表信息
	 */
	public void buildItems() {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				Button button = new Button(context);
				button.setId(CANCEL_BUTTON_ID + i + 1);
				button.setOnClickListener(this);
				// newDrawable gives each button its own instance built from the resource's shared
				// constant state.
				button.setBackgroundDrawable(getItemBackground(
						items.toArray(new String[items.size()]), i)
						.getConstantState().newDrawable());
				button.setText(items.get(i));
				button.setTextColor(style.buttonTextColor);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
				button.setPadding(0, style.buttonPadding, 0,
						style.buttonPadding);
				// Rows after the first get itemMargin (0 dp), so the item rows stack without
				// gaps.
				if (i > 0) {
					// 判断是否是首行
					LinearLayout.LayoutParams params = createItemParams();
					params.topMargin = style.itemMargin;
					buttonContainer.addView(button, params);
				} else {
					// The first row uses the vertical LinearLayout's default params, which have
					// full width and wrapped height with no top margin.
					buttonContainer.addView(button);
				}
			}
		}
		// 添加一个按钮
		Button button = new Button(context);
		button.getPaint().setFakeBoldText(true);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
		button.setId(CANCEL_BUTTON_ID);
		button.setBackgroundDrawable(style.cancelBackground.getConstantState()
				.newDrawable());
		button.setText(cancelText);
		button.setTextColor(style.cancelTextColor);
		button.setOnClickListener(this);
		button.setPadding(0, style.buttonPadding, 0, style.buttonPadding);

		LinearLayout.LayoutParams params = createItemParams();
		// cancelMargin (10 dp) separates the cancel button from the items above it.
		params.topMargin = style.cancelMargin;
		buttonContainer.addView(button, params);
		// containerPadding is 0 dp and the background is transparent, so only the button
		// backgrounds show.
		buttonContainer.setBackgroundDrawable(style.emptyBackground);
		buttonContainer.setPadding(style.containerPadding,
				style.containerPadding, style.containerPadding,
				style.containerPadding);
	}

	/**
	 * 定义列表项的参数
	 */
	public LinearLayout.LayoutParams createItemParams() {
		return new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 显示对话框
	 */
	public void showSheet() {
		if (isDismissed) {
			show();
			// 必须在调用对话框后设置显示内容
			getWindow().setContentView(rootView);
			// 每次显示都重新播放进入动画，替换上次关闭时停在屏幕外的退出动画
			overlayView.startAnimation(createFadeInAnimation());
			buttonContainer.startAnimation(createSlideInAnimation());
			isDismissed = false;
		}
	}

	/**
	 * 返回键等由系统关闭对话框时也复位标志，以便再次 showSheet
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isDismissed = true;
	}

	/**
	 * 对话框关闭
	 */
	public void dismissSheet() {
		if (!isDismissed) {
			// The dialog is dismissed before the exit animations start; setting the flag makes a
			// second call do nothing.
			dismiss();
			runDismissAnimation();
			isDismissed = true;
		}
	}

	/**
	 * 列表项点击的监听事件
	 */
	@Override
	public void onClick(View v) {
		// With overlayCancelable true, tapping the second item (id 102) reports 102 - 100 - 1 = 1
		// and then dismisses. An overlay tap skips the listener and only dismisses.
		if (!overlayCancelable && v.getId() == OVERLAY_ID) {
			return;
		}
		if (v.getId() != OVERLAY_ID) {
			if (listener != null) {
				// 取消按钮对应的位置为 -1
				listener.onItemClick(ActionSheetDialog.this, v.getId()
						- CANCEL_BUTTON_ID - 1);
			}
			cancelOnOverlay = false;
		}
		dismissSheet();
	}
}
