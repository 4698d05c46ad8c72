/*
 * Shared UI plumbing for fragments: a nav bar with an optional title or search field plus left and
 * right items, a pull-to-refresh list, a network check and one shared toast. Subclasses override
 * the empty hooks onRefresh, onLoadMore, onLeftNavClick, onRightNavClick, onTitleClick and
 * onSearch, which the listeners installed here call. The fragment and activity fields are set in
 * onCreateView, so code that uses them must run after super.onCreateView.
 */
package cn.valtetia.test.fragment.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valtetia.test.R;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.SafeClickListener;

import com.andview.refreshview.XRefreshView;

public class BaseFragment extends Fragment {
    /**
     * Static, so every fragment of this type shares one toast; showToast cancels the previous one
     * before showing the next.
     */
    private static Toast toast = null;
    public Fragment fragment = null;
    public Activity activity = null;
    public XRefreshView refreshView = null;
    public ListView listView = null;

    public void onRefresh() {

    }

    public void onLoadMore() {

    }

    public void onLeftNavClick() {

    }

    public void onRightNavClick() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        activity = this.getActivity();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shortcut without text: it passes empty strings, so each item either uses its resource or is
     * blanked.
     */
    public void setNavBars(View contentView, String title, int leftRes, int rightRes) {
        this.setNavBars(contentView, title, leftRes, "", rightRes, "");
    }

    public void setNavBars(View contentView, String title, int leftRes, String leftText, int rightRes, String rightText) {
        setNavTitle(contentView, title);

        setLeftNavItem(contentView, leftRes, leftText);
        setRightNavItem(contentView, rightRes, rightText);
    }

    // Variant for nav bars whose title is a search field
    public void setNavBars(View contentView, String title, String searchHint,
                           int leftRes, String leftText,
                           int rightRes, String rightText) {
        setSearchBarWithHint(contentView, title, searchHint);

        setLeftNavItem(contentView, leftRes, leftText);
        setRightNavItem(contentView, rightRes, rightText);
    }

    private void setNavTitle(View navbarView, String title) {
        // An empty title leaves the title view untouched and without a click listener.
        if (ObjectUtil.isNotEmpty(title)) {
            TextView titleView = (TextView) navbarView.findViewById(R.id.layout_nav_bar_title);
            titleView.setText(title);
            titleView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onTitleClick();
                }
            });
        }
    }

    public boolean onTitleClick() {
        return false;
    }

    public void onSearch(String keyword) {

    }
    private void setSearchBarWithHint(View navbarView, String keyword, String hint) {
        setSearchBar(navbarView, keyword, hint, false);
    }

    private void setSearchBar(final View navbarView, String keyword, String hint, boolean focusable) {
        // The plain title's id is cast to EditText here, so any layout used with the search
        // variant must put an EditText at that id.
        EditText searchBar = (EditText) navbarView.findViewById(R.id.layout_nav_bar_title);
        // With focusable false, as setSearchBarWithHint passes, the field works like a button: a
        // touch calls onTitleClick and does not raise the keyboard.
        searchBar.setFocusable(focusable);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onTitleClick();
                }

                // Returning false lets the touch go on to the view's normal handling after
                // onTitleClick runs.
                return false;
            }
        });
        searchBar.setText(keyword);
        if (ObjectUtil.isNotEmpty(keyword)) {
            CommonUtil.moveCursorToEnd(searchBar);
        }
        if (ObjectUtil.isNotEmpty(hint)) {
            searchBar.setHint(hint);
        }

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; it hides the keyboard and passes
                // the typed text to onSearch.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtil.hideSoftInput((EditText) textView);

                    onSearch(textView.getText().toString());

                    return true;
                }
                return false;
            }
        });
    }

    private void setLeftNavItem(View navbarView, int leftRes, String leftText) {
        final TextView leftItem = (TextView) navbarView.findViewById(R.id.layout_nav_bar_left_item);
        // A positive drawable resource wins over text. With neither, the item is blanked and given
        // a listener that does nothing, replacing any earlier one.
        if (leftRes > 0) {
            leftItem.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(leftRes), null, null, null);
            leftItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onLeftNavClick();
                }
            });
        } else if (ObjectUtil.isNotEmpty(leftText)) {
            leftItem.setText(leftText);
            leftItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onLeftNavClick();
                }
            });
        } else {
            leftItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            leftItem.setText("");
            leftItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                }
            });
        }
    }

    private void setRightNavItem(View navbarView, int rightRes, String rightText) {
        final TextView rightItem = (TextView) navbarView.findViewById(R.id.layout_nav_bar_right_item);
        // Same order as the left item: icon first, then text, then a blank item with a listener
        // that does nothing.
        if (rightRes > 0) {
            rightItem.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(rightRes), null, null, null);
            rightItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onRightNavClick();
                }
            });
        } else if (ObjectUtil.isNotEmpty(rightText)) {
            rightItem.setText(rightText);
            rightItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onRightNavClick();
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

    public boolean checkNetwork(boolean showToast) {
        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Counts as offline when there is no active network, or when it is not available or not
        // connected.
        if (!CommonUtil.isNotNull(info) || !info.isAvailable() || !info.isConnected()) {
            if (showToast) {
                this.showToast("您的网络不给力呀");
            }

            return false;
        }

        return true;
    }
    public void initRefreshView(View contentView) {
        refreshView = (XRefreshView)contentView.findViewById(R.id.xrefresh_view);
        // Both pull directions are enabled, and the listener below maps them onto this fragment's
        // onRefresh and onLoadMore.
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }

            // Pull to refresh
            @Override
            public void onRefresh() {
                // The fragment's callback runs 500 ms after the pull, through a Handler bound to
                // the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseFragment.this.onRefresh();
                    }
                }, 500);
            }

            // Pull to load more
            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseFragment.this.onLoadMore();
                    }
                }, 500);
            }
        });

        // The layout must provide both xrefresh_view and list_view; subclasses use listView right
        // after this call.
        listView = (ListView)contentView.findViewById(R.id.list_view);
    }

    public void showToast(String toastMsg) {
        // Cancelling first stops quick successive messages from piling up one behind another.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getActivity().getApplicationContext(), toastMsg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
