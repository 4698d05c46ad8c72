// Stand-in for XRefreshView: a vertical pull-to-refresh container for the list inside it. Pulling the
// list down past the header calls onRefresh(); pulling it up at its end, with load-more on, calls onLoadMore(false).
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRefreshView extends LinearLayout {
    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int offset;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // In this stub the header is a bare TextView with fixed texts and there is no footer; the
        // real XRefreshView uses its own header and footer views.
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        setHeader(headerHeight, "正在刷新...");
        if (listener != null) listener.onRefresh();
    }

    public void autoRefresh() {
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeader(0, "");
    }

    public void stopLoadMore() {
        // Only the flag is cleared here, as this stub has no footer to hide.
        loading = false;
    }

    private void setHeader(int height, String text) {
        header.getLayoutParams().height = height;
        header.setText(text);
        header.requestLayout();
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (content == null || refreshing || loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && pullRefreshEnable && !content.canScrollVertically(-1)
                    || dy < -touchSlop && pullLoadEnable && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (ev.getY() - downY) / 2;
                offset = dy > 0 && pullRefreshEnable && !refreshing && !content.canScrollVertically(-1)
                        || dy < 0 && pullLoadEnable && !loading && !content.canScrollVertically(1) ? dy : 0;
                if (offset > 0) {
                    setHeader(offset, offset >= headerHeight ? "松开刷新" : "下拉刷新");
                    if (listener != null) listener.onHeaderMove((double) offset / headerHeight, offset);
                } else {
                    content.setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                if (!refreshing) setHeader(0, "");
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (release && offset >= headerHeight) {
                    startRefresh();
                } else if (release && -offset >= headerHeight) {
                    loading = true;
                    if (listener != null) listener.onLoadMore(false);
                }
                offset = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
