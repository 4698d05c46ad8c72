/*
 * Base activity that sets up a shared navigation bar (left item, title field and right item) from
 * view IDs in the subclass's layout. It also provides toasts, a network check and a touch handler
 * that hides the keyboard. Subclasses call one of the public setNavBar variants after setting
 * their content view, because every helper looks its view up with findViewById. Clicks and
 * keyboard search then flow back into the overridable hooks goBack, onRightClick, onTitleClick and
 * onSearchSubmit. One static toast is shared by all activities, so each new message replaces any
 * toast still on screen.
 */
package cn.valtetia.test.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.valtetia.test.R;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.SafeClickListener;

import org.json.JSONObject;

/**
 * This class provides some general functions
 * those functions include:
 * 1. handle left navigation bar and right navigation bar
 * 2. show Toast
 * 3. handle logic is Title Bar is clicked
 * 4. check Network status
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one instance is shared by every subclass instance; showToast cancels the previous
     * toast before it stores the new one.
     */
    private static Toast toast = null;
    /**
     * a text field in Title Bar
     */
    public EditText titleEdit = null;
    /**
     * Null until onCreate runs; after that, anonymous listeners and the touch handler use it to
     * reach this activity.
     */
    public Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any code that reads activity, such as the keyboard hiding in
        // onTouchEvent.
        this.activity = this;
    }

    /***
     * 设置左导航条内容
     *
     * @param iconId    图标ID
     * @param labelText 文本描述
     */
    private void setLeftNavItem(int iconId, String labelText) {
        // The left item is set in one of three cases, checked in order. A positive iconId gives an
        // icon and the goBack action. Failing that, a non-empty label gives text and the goBack
        // action. Otherwise the item is cleared. For example, setNavBar("T", 0, 0) passes the
        // label "", so the left item is blanked.
        TextView leftItem = (TextView) findViewById(R.id.layout_nav_bar_left_item);
        // The icon takes priority: when iconId > 0, labelText is ignored and any existing text on
        // the item stays as it was.
        if (iconId > 0) {
            Drawable leftIcon = getResources().getDrawable(iconId);
            leftItem.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            leftItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    goBack();
                }
            });
        } else {
            if (ObjectUtil.isNotEmpty(labelText)) {
                leftItem.setText(labelText);
                leftItem.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        goBack();
                    }
                });
            } else {
                // Clearing the drawable and text and installing an empty listener replaces any
                // earlier back action. A later setNavBar call with 0 and "" therefore really
                // removes a left button that was set before.
                leftItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                leftItem.setText("");
                leftItem.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                    }
                });
            }
        }
    }

    /***
     * 设置导航栏标题
     *
     * @param labelText 标题文本
     */
    private void setNavTitle(String labelText, String hint) {
        // This is the editable title path used by setNavBarWithHint. Unlike setNavTitleText, it
        // writes the title even when the title is empty.
        setNavTitleWithHint(labelText, hint, false);
    }

    /***
     * 设置导航栏标题
     * @param labelText 标题文本
     */
    private void setNavTitleWithHint(String labelText, String hintText, boolean flag) {
        // This is the only place titleEdit is assigned, so it stays null when the bar was set up
        // through setNavBar or setNavBarFull.
        titleEdit = (EditText) findViewById(R.id.layout_nav_bar_title);
        titleEdit.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onTitleClick();
            }
        });
        // The text is written even when null or empty, which clears the field. The cursor is moved
        // only when there is text to move past.
        titleEdit.setText(labelText);
        if (ObjectUtil.isNotEmpty(labelText)) {
            CommonUtil.moveCursorToEnd(titleEdit);
        }
        // An empty hint leaves any hint already defined in the layout in place.
        if (ObjectUtil.isNotEmpty(hintText)) {
            titleEdit.setHint(hintText);
        }
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action submits. The keyboard is hidden first, then
                // onSearchSubmit gets the field's current text. For any other action the listener
                // returns false and the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtil.hideSoftInput((EditText) v);
                    onSearchSubmit(v.getText().toString());
                    result = true;
                }
                return result;
            }
        });

    }

    /**
     * Hook for subclasses; the default ignores the keyword.
     */
    public void onSearchSubmit(String keyword) {
    }

    /***
     * 设置右导航条内容
     *
     * @param iconId    图标ID
     * @param labelText 文本描述
     */
    private void setRightNavItem(int iconId, String labelText) {
        // Follows the same three-case rule as setLeftNavItem, but icon and label clicks call
        // onRightClick. The icon is placed in the item's left drawable slot.
        TextView rightItem = (TextView) findViewById(R.id.layout_nav_bar_right_item);
        if (iconId > 0) {
            Drawable leftIcon = getResources().getDrawable(iconId);
            rightItem.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            rightItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onRightClick();
                }
            });
        } else {
            if (ObjectUtil.isNotEmpty(labelText)) {
                rightItem.setText(labelText);
                rightItem.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        onRightClick();
                    }
                });
            } else {
                rightItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                rightItem.setText("");
                rightItem.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                    }
                });
            }
        }
    }

    /***
     * 设置导航栏标题文本
     *
     * @param labelText 标题文本
     */
    private void setNavTitleText(String labelText) {
        // An empty label leaves the title view untouched, including any earlier click listener.
        // The view is only used as a TextView here, so titleEdit is not set.
        if (ObjectUtil.isNotEmpty(labelText)) {
            TextView item = (TextView) findViewById(R.id.layout_nav_bar_title);
            item.setText(labelText);
            item.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onTitleClick();
                }
            });
        }
    }

    /***
     * 初始化导航条
     *
     * @param labelText 标题文本
     * @param leftIcon  左边图标
     * @param rightIcon 右边图标
     */
    public void setNavBar(String labelText, int leftIcon, int rightIcon) {
        // Both labels are empty, so a side whose icon ID is not positive is cleared.
        setNavBarFull(labelText, leftIcon, "", rightIcon, "");
    }

    /**
     * Sets the title, then the left item, then the right item, each looked up by its own ID. If
     * the layout lacks one of these IDs, findViewById returns null and the call throws.
     */
    public void setNavBarFull(String labelText, int leftIcon, String leftLabel, int rightIcon, String rightLabel) {
        setNavTitleText(labelText);
        setLeftNavItem(leftIcon, leftLabel);
        setRightNavItem(rightIcon, rightLabel);
    }

    /***
     * 初始化导航条
     *
     * @param labelText 标题文本
     * @param leftIcon  左边图标
     * @param rightIcon 右边图标
     */
    public void setNavBarWithHint(String labelText, String hint, int leftIcon, String leftLabel, int rightIcon, String rightLabel) {
        // Same as setNavBarFull, except the title goes through the editable path, which also sets
        // the hint, installs the search listener and assigns titleEdit.
        setNavTitle(labelText, hint);
        setLeftNavItem(leftIcon, leftLabel);
        setRightNavItem(rightIcon, rightLabel);
    }

    /***
     * 初始化导航条
     *
     * @param labelText 标题文本
     * @param leftIcon  左边图标
     * @param rightIcon 右边图标
     */
    public void setNavBarWithHintAndFlag(String labelText, String hint, boolean flag, int leftIcon, String leftLabel, int rightIcon, String rightLabel) {
        setNavTitleWithHint(labelText, hint, flag);
        setLeftNavItem(leftIcon, leftLabel);
        setRightNavItem(rightIcon, rightLabel);
    }

    /***
     * 显示请求返回的信息
     */
    public void showJsonMessage(JSONObject json) {
        // A toast appears only when JsonUtils.getMsg yields a non-empty message; otherwise nothing
        // is shown.
        String errorMsg = JsonUtils.getMsg(json);
        if (ObjectUtil.isNotEmpty(errorMsg))
            showToast(errorMsg);
    }

    /**
     * Returns true only when an active network exists and is both available and connected. When
     * btip is true, a failed check also shows a toast.
     */
    public boolean checkNetwork(boolean btip) {
        //首先判断网络状态
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the null check
        // comes before the other two calls.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean result = false;
        if (CommonUtil.isNotNull(ni) && ni.isAvailable() && ni.isConnected()) {
            result = true;
        } else if (btip) {
            showToast("您的网络不给力呀");
        }

        return result;
    }

    /***
     * 返回上级页面
     */
    public void goBack() {
        // Default back action of the left nav item; subclasses override it to intercept leaving
        // the screen.
        finish();
    }

    /**
     * 向用户显示infomation
     *
     * @param message
     */
    public void showToast(String message) {
        // Cancelling first stops rapid calls from queuing up toasts. Building the toast from the
        // application context keeps the static field from holding on to this activity.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 右边功能按钮点击处理
     */
    public void onRightClick() {
    }

    /**
     * 标题点击处理
     */
    public boolean onTitleClick() {
        // Default returns false; the title click listeners in this class ignore the returned
        // value.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Only touches that reach the activity itself, because no view consumed them,
                // arrive here. Lifting the finger hides the keyboard, while down and move do
                // nothing.
                CommonUtil.hideKeyboard(activity);
                break;
        }
        return super.onTouchEvent(event);
    }
}
