/*
 * Lazily loaded, paged list of test papers meant to live inside TestPaperListActivity. The first
 * load, and each later return to visibility, calls startRefresh, whose listener leads to
 * onRefresh; that resets page to 1 and calls loadPapers. loadPapers does nothing here and is where
 * subclasses fetch and fill papers.
 */
package cn.valtetia.test.fragment.util;

import android.view.View;
import android.widget.AdapterView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.TestPaperDetailActivity;
import cn.valtetia.test.activity.home.TestPaperListActivity;
import cn.valtetia.test.adapter.TestPaperAdapter;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PubTestPaperListBaseFragment extends BaseLazyLoadFragment {
    public TestPaperListActivity listActivity = null;

    public int page = 1;
    public List<TestPaper> papers = new ArrayList<TestPaper>();
    public TestPaperAdapter adapter = null;


    @Override
    public int getLayoutId() {
        return R.layout.layout_refresh_view_without_nav;
    }

    @Override
    public void lazyLoad() {
        refreshView.startRefresh();
    }

    @Override
    public void onLazyReload() {
        // papers is created with the fragment and not set to null here, so each time the fragment
        // becomes visible again a new refresh starts.
        if (CommonUtil.isNotNull(papers)) {
            refreshView.startRefresh();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;

        loadPapers();
    }

    public void loadPapers() {

    }

    @Override
    public void onLoadMore() {
        loadPapers();
    }

    public void reload() {
        // Ends any refresh in progress before starting a new one, which again leads to onRefresh
        // and reloads from page 1.
        refreshView.stopRefresh();

        refreshView.startRefresh();
    }

    @Override
    public void initView(View contentView) {
        super.initRefreshView(contentView);

        // The host is cast directly, so hosting this fragment in any other activity throws
        // ClassCastException.
        listActivity = (TestPaperListActivity)getActivity();

        adapter = new TestPaperAdapter(listActivity, papers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TestPaperDetailActivity.fetchPaper(listActivity, -1, papers.get((int) id).test_id);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
