/*
 * Shows the "my" menu: a list of entries built from the locally stored user, refreshed from the
 * server when the user is logged in. refreshItems rebuilds the shared items list, which the
 * adapter created in initView displays. loadUserHome redraws from local data first, then fetches
 * the home data, saves it into the stored user and redraws again. Each entry carries an int code.
 * The same code selects the open method in dispatchItem and is passed to requireLogin, so
 * onActivityResult can rerun an open after an OK result.
 */
package cn.valtetia.test.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valtetia.test.R;
import cn.valtetia.test.adapter.my.MyOtherInfoAdapter;
import cn.valtetia.test.activity.my.MoreActivity;
import cn.valtetia.test.activity.my.MyAnswerActivity;
import cn.valtetia.test.activity.my.MyFocusActivity;
import cn.valtetia.test.activity.my.MyQaActivity;
import cn.valtetia.test.activity.my.MyTaskActivity;
import cn.valtetia.test.activity.my.MyTestActivity;
import cn.valtetia.test.bean.my.MyOtherInfoBean;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.BaseEncKey;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.util.BaseLazyLoadFragment;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFragment extends BaseLazyLoadFragment {
    /**
     * Set true by initView and cleared at the end of each onResume, so only the first resume after
     * a view is built skips the fetch.
     */
    private boolean firstResume = true;
    private MyOtherInfoAdapter adapter = null;
    /**
     * Shared between refreshItems, which refills it, and the adapter and click listener, which
     * read it.
     */
    private List<MyOtherInfoBean> items = new ArrayList<>();
    private ListView menuListView = null;

    /* 自定义方法 */
    private void loadUserHome() {
        /* 不管请求是否成功，先刷新 */
        refreshItems();

        // Offline or not, a logged-out user gets only the local redraw above, and failures are
        // only logged.
        if (CommonUtils.isLoggedIn(activity)) {
            HttpLoader.post("https://www.app.example/api.php?c=user&m=get_home", JsonUtils.buildParams(new BaseEncKey()),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onError(String tag, VolleyError e) {
                            com.orhanobut.logger.Logger.e(e, "");
                        }

                        @Override
                        public void onSuccess(String tag, JSONObject result) {
                            if (JsonUtils.isSuccess(result)) {
                                // The fetched fields are merged into the first stored user through
                                // initUser. The user is written back through UserDao before
                                // refreshItems runs, because refreshItems reads the user from the
                                // database.
                                User user = (new UserDao(activity)).getFirstUser();
                                user.initUser(JsonUtils.parseData(result, User.class));
                                (new UserDao(activity)).insertUser(user);
                                refreshItems();
                            } else {
                                com.orhanobut.logger.Logger.e(JsonUtils.getMsg(result));
                            }
                        }
                    });
        }
    }

    /**
     * Needs adapter from initView, since it ends with adapter.setUser. The order is test, task
     * (only when logged in), questions, answers, follow, then the G coin row with code -1, so a
     * logged-in user sees 6 rows and a logged-out one 5.
     */
    private void refreshItems() {
        items.clear();
        items.add(new MyOtherInfoBean(R.mipmap.ic_my_test, "我的测试", "",
                1003));
        if (CommonUtils.isLoggedIn(activity))
            items.add(new MyOtherInfoBean(R.mipmap.ic_my_task, "我的任务", "",
                    1007));
        items.add(new MyOtherInfoBean(R.mipmap.ic_my_qa, "我的提问", "",
                1004));
        items.add(new MyOtherInfoBean(R.mipmap.ic_my_response, "我的回答", "",
                1005));
        items.add(new MyOtherInfoBean(R.mipmap.ic_my_focus, "我的关注", "",
                1006));
        User user = (new UserDao(activity)).getFirstUser();
        // The count shows only for a valid user with g_coin above 0. For example, g_coin 12 shows
        // "12", while 0 or an invalid user shows the no-data text.
        if (CommonUtil.isValidUser(user) && user.g_coin > 0) {
            items.add(new MyOtherInfoBean(
                    R.mipmap.ic_my_g_goal, "我的G币", user.g_coin + "", -1));
        } else {
            items.add(new MyOtherInfoBean(
                    R.mipmap.ic_my_g_goal, "我的G币", "无数据", -1));
        }

        adapter.setUser(user);
    }

    /**
     * Codes 1003 to 1007 each map to one open method. The G coin code -1, or any other value, does
     * nothing.
     */
    private void dispatchItem(int method) {
        if (method == 1003) {
            openTest();
        } else if (method == 1004) {
            openQa();
        } else if (method == 1005) {
            openAnswer();
        } else if (method == 1006) {
            openFocus();
        } else if (method == 1007) {
            openTask();
        }
    }

    /* 覆写方法 */
    @Override
    public void onRightNavClick() {
        CommonUtil.startActivity(activity, MoreActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_list_view_with_title_nav_not_sep;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is matched against the item codes the open methods pass to requireLogin. An
        // OK result with one of them reruns that open, and other codes fall through.
        if (resultCode == Activity.RESULT_OK) dispatchItem(requestCode);
    }

    /**
     * lazyLoad uses only local data; the network fetch comes from onLazyReload and onResume().
     */
    @Override
    public void lazyLoad() {
        refreshItems();
    }

    @Override
    public void onLazyReload() {
        // onLazyReload triggers the network fetch, while lazyLoad only redraws.
        loadUserHome();
    }

    /* 业务方法 */
    public void openTest() {
        // Each open method opens its screen only when requireLogin returns true, passing its own
        // item code along.
        if (CommonUtils.requireLogin(fragment, 1003))
            CommonUtil.startActivity(activity, MyTestActivity.class);
    }

    public void openQa() {
        if (CommonUtils.requireLogin(fragment, 1004))
            CommonUtil.startActivity(activity, MyQaActivity.class);
    }

    public void openAnswer() {
        if (CommonUtils.requireLogin(fragment, 1005))
            MyAnswerActivity.start(activity);
    }

    public void openFocus() {
        if (CommonUtils.requireLogin(fragment, 1006))
            CommonUtil.startActivity(activity, MyFocusActivity.class);
    }

    @Override
    public void initView(View root) {
        firstResume = true;

        setNavBars(root, "", -1, R.mipmap.ic_more);

        // activity is assigned here, before the adapter is built, because the adapter and later
        // refreshItems calls use it.
        activity = getActivity();

        menuListView = (ListView) root.findViewById(R.id.list_view);
        adapter = new MyOtherInfoAdapter(activity, items);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is treated as a 1-based index into items, and an id of 0 or less is ignored.
                // For example, id 1 reads items[0], the test entry, and dispatches 1003.
                if (id > 0) {
                    dispatchItem(items.get((int) id - 1).method);
                }
            }
        });
    }

    public void openTask() {
        if (CommonUtils.requireLogin(fragment, 1007))
            MyTaskActivity.startMyTaskActivity(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume() after initView skips loadUserHome, and each later call fetches again.
        // initView resets the flag, so a recreated view also skips its first call.
        if (!firstResume) {
            loadUserHome();
        }

        firstResume = false;
    }
}
