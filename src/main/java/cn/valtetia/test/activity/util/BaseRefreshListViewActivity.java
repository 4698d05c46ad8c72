/*
 * Connects the pull view with ID xrefresh_view to the overridable onRefresh and onLoadMore
 * methods, and finds the view with ID list_view. Subclasses call initRefreshView after setting a
 * layout that contains both IDs.
 */
package cn.valtetia.test.activity.util;

import android.os.Handler;
import android.widget.ListView;

import cn.valtetia.test.R;

import com.andview.refreshview.XRefreshView;

public class BaseRefreshListViewActivity extends BaseWithTranslucentActivity {

    /**
     * Null until initRefreshView runs.
     */
    public XRefreshView refreshView = null;
    public ListView listView = null;

    public void onRefresh() {

    }

    public void onLoadMore() {

    }

    public void initRefreshView() {
        this.refreshView = (XRefreshView) findViewById(R.id.xrefresh_view);
        this.refreshView.setPullRefreshEnable(true);
        this.refreshView.setPullLoadEnable(true);
        this.refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull calls this activity's onRefresh 500 ms later through a new Handler
                // tied to the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseRefreshListViewActivity.this.onRefresh();
                    }
                }, 500);
            }

            @Override
            public void onHeaderMove(double fraction, int maxDistance) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // isSilence is ignored; load-more is delayed by the same 500 ms before onLoadMore
                // runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseRefreshListViewActivity.this.onLoadMore();
                    }
                }, 500);
            }
        });
        this.listView = (ListView) findViewById(R.id.list_view);
    }
}
