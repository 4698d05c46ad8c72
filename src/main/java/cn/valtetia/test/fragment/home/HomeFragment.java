/*
 * Home screen list built from one heterogeneous items list that HomeAdapter renders directly. Data
 * arrives by posting a BaseEncKey form to the get_home endpoint; on success showHomeData rebuilds
 * items in a fixed row order, and on logout or invalid data showLoggedOutState puts back a
 * three-row placeholder. Loads start from the first lazy load, the pull refresh, later resumes,
 * and a broadcast receiver that lives from onViewCreated to onDestroyView. Taps are dispatched by
 * item class, and header rows are further dispatched by their numeric type code.
 */
package cn.valtetia.test.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.home.DailyTestCategoryActivity;
import cn.valtetia.test.activity.home.TestPaperDetailActivity;
import cn.valtetia.test.activity.home.TestPaperListActivity;
import cn.valtetia.test.activity.home.TestQaSearchActivity;
import cn.valtetia.test.activity.my.MyTaskActivity;
import cn.valtetia.test.adapter.HomeAdapter;
import cn.valtetia.test.bean.home.MyCategory;
import cn.valtetia.test.bean.home.MyRanking;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.home.TestTask;
import cn.valtetia.test.bean.util.BaseEncKey;
import cn.valtetia.test.bean.util.TitleSubtitle;
import cn.valtetia.test.fragment.util.BaseLazyLoadFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.request.RequestUtils;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页fragment
 */
public class HomeFragment extends BaseLazyLoadFragment {
    /**
     * Created in initView over the same items list, so every change to items must be followed by
     * adapter.refresh().
     */
    private HomeAdapter adapter = null;
    /**
     * Raw list mixing MyRanking, TitleSubtitle, whole List rows, TestPaper and TestTask objects;
     * row order is set only by showHomeData and showLoggedOutState.
     */
    private List items = new ArrayList();
    /**
     * Lets onResume skip its reload the first time it runs, because lazyLoad already covers the
     * initial load.
     */
    private boolean firstLoad = true;

    @Override
    public int getLayoutId() {
        return R.layout.layout_refresh_view_with_title_nav;
    }

    @Override
    public void lazyLoad() {
        // The placeholder rows go in first so the list has content while the first request is in
        // flight.
        showLoggedOutState();
        refreshView.startRefresh();
    }

    @Override
    public void onLazyReload() {
        super.onLazyReload();
        // Reloads quietly: showError false suppresses network and server messages.
        loadHomeData(false);
    }

    @Override
    public void initView(View view) {
        initRefreshView(view);
        // Home data comes in one response with no paging, so load-more is turned off.
        refreshView.setPullLoadEnable(false);

        super.setNavBars(view, getResources().getString(R.string.app_name), -1, R.mipmap.ic_white_search);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new HomeAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from items by the row id cast to int, not by position.
                Object item = items.get((int) id);
                if (item instanceof TitleSubtitle) {
                    TitleSubtitle titleSubtitle = (TitleSubtitle) item;
                    // Header codes: 2000 opens daily-test categories, 2001 the full paper list,
                    // 2002 my tasks; any other code, such as -1 on the task header, does nothing.
                    if (titleSubtitle.type == 2000) {
                        DailyTestCategoryActivity.fetchCategories(activity);
                    } else if (titleSubtitle.type == 2001) {
                        TestPaperListActivity.launch(activity);
                    } else if (titleSubtitle.type == 2002) {
                        MyTaskActivity.startMyTaskActivity(activity);
                    }
                } else if (item instanceof TestTask) {
                    TestPaper testPaper = (TestPaper) item;
                    // A task goes straight to loading its questions, passing both test_id and
                    // test_result_id.
                    RequestUtils.loadTestQuestions(activity, -1, testPaper.test_id, testPaper.test_result_id, false);
                } else if (item instanceof TestPaper) {
                    TestPaperDetailActivity.fetchPaper(activity, -1, ((TestPaper) item).test_id);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A user-started pull refresh is the one path that reports errors.
        loadHomeData(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes, such as returning from a test screen, refresh silently, but only while
        // the fragment is visible.
        if (!firstLoad && isVisible()) {
            loadHomeData(false);
        }
        firstLoad = false;
    }

    @Override
    public void onRightNavClick() {
        openSearchIfLoggedIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 2004 is the request code that openSearchIfLoggedIn passes to requireLogin; a
                // successful login brings the user back here and retries the search.
                case 2004:
                    openSearchIfLoggedIn();
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with the unregister in onDestroyView; unregistering a
        // receiver that is not registered throws IllegalArgumentException, so the two calls must
        // stay matched.
        registerReceivers();
    }

    @Override
    public void onDestroyView() {
        unregisterReceivers();

        super.onDestroyView();
    }

    // ------------------------------------------------------------------------------
    // 方法
    private void showHomeData(JSONObject jsonObject) {
        // An invalid response falls back to the logged-out placeholder rather than keeping stale
        // rows.
        if (CommonUtil.isValid(jsonObject)) {
            items.clear();
            items.add(JsonUtils.parseNestedData(jsonObject, "my_ranking", MyRanking.class)); //我的成绩
            /*---我的gmp能力---*/
            items.add(new TitleSubtitle("我的GMP能力", "每日一试", 2000));
            // The whole category list is added as a single row, not spread out, matching the empty
            // list the placeholder adds.
            items.add(JsonUtils.parseNestedList(jsonObject, "my_category", MyCategory.class));
            List<TestPaper> testPapers = JsonUtils.parseNestedList(jsonObject, "hot_test", TestPaper.class); //热门测试Top3
            // Each section header is added only when its list has items; e.g. three hot papers and
            // two tasks give 3 + 1 + 3 + 1 + 2 = 10 rows.
            if (CommonUtil.hasItems(testPapers)) {
                items.add(new TitleSubtitle("热门测试榜TOP3", "更多试卷", 2001));
                items.addAll(testPapers);
            }

            List<TestTask> myTasks = JsonUtils.parseNestedList(jsonObject, "my_task", TestTask.class); //我的任务
            if (CommonUtil.hasItems(myTasks)) {
                items.add(new TitleSubtitle("任务提醒", "", -1));
                items.addAll(myTasks);
            }
            adapter.refresh();
        } else {
            showLoggedOutState();
        }
    }

    private void openSearchIfLoggedIn() {
        // Both checks must pass and the second is skipped when there is no network; 2004 is
        // matched again in onActivityResult.
        if (CommonUtils.checkNetworkWithToast(activity) && CommonUtils.requireLogin(fragment, 2004)) {
            TestQaSearchActivity.startSearch(activity);
        }
    }
    /**
     * Keeps the same first three row shapes as showHomeData: a default MyRanking, the 2000 header,
     * and an empty list for categories.
     */
    private void showLoggedOutState() {
        items.clear();
        items.add(new MyRanking()); // 未登录时的默认数据

        items.add(new TitleSubtitle("我的GMP能力", "每日一试", 2000));
        // Empty list standing in for the category row.
        items.add(new ArrayList());
        adapter.refresh();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("actionLoginSuc");
        filter.addAction("actionLogoutSuc");
        filter.addAction("actionEnterFrontFirst");

        activity.registerReceiver(loginReceiver, filter);
    }

    private void unregisterReceivers() {
        activity.unregisterReceiver(loginReceiver);
    }

    // ------------------------------------------------------------------------------
    // 网络请求
    private void loadHomeData(final boolean showError) {
        // showError is passed on, so quiet reloads also skip the no-network feedback.
        if (CommonUtils.isNetworkAvailable(activity, showError)) {
            // Built at request time, so key reflects the user stored now, or "" when none is
            // valid.
            BaseEncKey form = new BaseEncKey();

            HttpLoader.post("https://api.quizapp.example/api.php?c=test&m=get_home", JsonUtils.buildParams(form), new HttpLoader.ResultCallback() {
                @Override
                public void onError(String tag, VolleyError error) {
                    // Both indicators are stopped on every outcome so neither keeps spinning.
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();
                    if (showError) { // 需要显示错误信息

                        JsonUtils.handleError(tag, error);
                    }
                }

                @Override
                public void onSuccess(String tag, JSONObject result) {
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();
                    // A server-side failure shows its message only for user-started refreshes;
                    // otherwise the current rows stay as they are.
                    if (JsonUtils.isSuccess(result)) {
                        showHomeData(result); // 展示首页数据
                    } else if (showError) {  // 需要显示信息

                        ToastUtils.showJsonMessage(result);
                    }
                }
            });
        } else {
            // Without network only the indicators are stopped, and items are left unchanged.
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    // ------------------------------------------------------------------------------
    // 接口回调
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is always one of the three added in registerReceivers, so it is not null
            // here.
            if (action.equals("actionLoginSuc")) { // 登陆成功

                loadHomeData(false);
            } else if (action.equals("actionLogoutSuc")) { // 退出成功

                showLoggedOutState();
            } else if (action.equals("actionEnterFrontFirst")) { // 第一次进入之后，下拉一下

                // Starts the visible pull refresh on the first entry to the foreground.
                refreshView.startRefresh();
            }
        }
    };

}
