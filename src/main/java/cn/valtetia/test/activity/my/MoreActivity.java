/*
 * Builds the "more" menu as a list of MyOtherInfoBean rows. Each row carries a method code from
 * 2000 to 2004, and the item click handler maps that code to an action: system settings, the about
 * page, the user agreement, changing the password, or checking for an update. A button below the
 * list switches between logout and login according to the stored login state. refreshLogoutButton
 * runs again after a logout and after LoginActivity returns RESULT_OK under loginRequestCode, so
 * the button's label and handler follow the current state. Logging out asks for confirmation,
 * tells the server, clears the local users and broadcasts actionLogoutSuc.
 */
package cn.valtetia.test.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.adapter.my.InfoListAdapter;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.activity.util.WebViewActivity;
import cn.valtetia.test.bean.home.EncVersion;
import cn.valtetia.test.bean.my.MyOtherInfoBean;
import cn.valtetia.test.bean.util.BaseEncKey;
import cn.valtetia.test.bean.util.DecUpgrade;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.DoubleButtonDialog;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.SafeClickListener;
import cn.valtetia.test.util.ToastUtils;
import cn.valtetia.test.util.UpdateManager;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends BaseWithTranslucentActivity {

    /**
     * Passed both to LoginActivity.start and to CommonUtils.requireLogin, and matched in
     * onActivityResult to refresh the button.
     */
    private int loginRequestCode = 1000;

    private ListView listView = null;
    private InfoListAdapter adapter = null;
    /**
     * Rows appear in the order they are added. Actions are chosen by each row's method code, not
     * by its position.
     */
    private List<MyOtherInfoBean> infoItems = new ArrayList<MyOtherInfoBean>();

    private void initList() {
        listView = (ListView) findViewById(R.id.list_view);
        infoItems.add(new MyOtherInfoBean(R.mipmap.ic_upd_pwd, "修改密码", "", 2003));
        infoItems.add(new MyOtherInfoBean(R.mipmap.ic_sys_conf, "系统设置", "", 2000));
        infoItems.add(new MyOtherInfoBean(R.mipmap.ic_about_us, "关于我们", "", 2001));
        infoItems.add(new MyOtherInfoBean(R.mipmap.ic_protocol, "用户协议", "", 2002));
        // The subtitle is the installed app version with a leading "V".
        infoItems.add(new MyOtherInfoBean(R.mipmap.ic_version_upd, "版本更新", "V" + CommonUtil.getAppVersion(activity), 2004));
        adapter = new InfoListAdapter(activity, infoItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by the item id given to the listener. Its method code then
                // selects the action, and a code outside 2000 to 2004 does nothing.
                int method = infoItems.get((int) id).method;
                if (method == 2000) {
                    openSysConf();
                } else if (method == 2001) {
                    openAbout();
                } else if (method == 2002) {
                    openAgreement();
                } else if (method == 2003) {
                    openUpdatePwd();
                } else if (method == 2004) {
                    checkUpdate();
                }
            }
        });
        // Runs once here so the button matches the stored login state when the screen opens.
        refreshLogoutButton();
    }

    /**
     * Resets both the label and the click listener every time it runs, so calling it again after
     * the login state changes is enough to switch modes.
     */
    private void refreshLogoutButton() {
        Button logoutButton = (Button) findViewById(R.id.more_login_logout);
        if (CommonUtils.isLoggedIn(activity)) {
            logoutButton.setText("退出当前帐号");
            logoutButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The server call is made only after the user confirms in the dialog.
                    new DoubleButtonDialog(activity, "确定退出当前帐号?").setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACApplication.showDialog(activity);
                            HttpLoader.post("https://www.service.example/api.php?c=user&m=logout", JsonUtils.buildParams(new BaseEncKey()), new HttpLoader.ResultCallback() {
                                @Override
                                public void onError(String requestUrl, VolleyError error) {
                                    ACApplication.dismissDialog();
                                    JsonUtils.handleError(requestUrl, error);
                                }

                                @Override
                                public void onSuccess(String requestUrl, JSONObject responseJSON) {
                                    ACApplication.dismissDialog();
                                    if (JsonUtils.isSuccess(responseJSON)) {
                                        showToast("退出当前帐号成功");
                                        // Local users are deleted only after the server confirms
                                        // the logout. On an error or a failed response the local
                                        // login is kept.
                                        new UserDao(activity).deleteAll();
                                        // 发送广播
                                        Intent intent = new Intent("actionLogoutSuc");
                                        sendBroadcast(intent);
                                        // Rebuilds the button so that it now offers login instead
                                        // of logout.
                                        MoreActivity.this.refreshLogoutButton();
                                    } else {
                                        ToastUtils.showJsonMessage(responseJSON);
                                    }
                                }
                            });
                        }
                    }).display();
                }
            });
        } else {
            logoutButton.setText("登录");
            logoutButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Started for result so that onActivityResult can switch the button back once
                    // the login succeeds.
                    LoginActivity.start(activity, loginRequestCode);
                }
            });
        }
    }

    public void openSysConf() {
        CommonUtil.startActivity(activity, SysConfActivity.class);
    }

    public void openAbout() {
        WebViewActivity.start(activity, "", "http://www.service.example/aboutus.html");
    }

    public void openAgreement() {
        WebViewActivity.start(activity, "", "http://www.service.example/agreement.html");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful login refreshes the button. Other request codes and cancellations
            // are ignored.
            if (loginRequestCode == requestCode) {
                refreshLogoutButton();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setNavBar("更多", R.mipmap.ic_nav_back, -1);
        initList();
    }

    public void openUpdatePwd() {
        // Opens the password screen only when requireLogin returns true. The shared request code
        // is passed to requireLogin along with the activity.
        if (CommonUtils.requireLogin(activity, loginRequestCode)) {
            CommonUtil.startActivity(activity, UpdPwdActivity.class);
        }
    }

    public void checkUpdate() {
        // When the network check fails, no dialog is shown and no request is sent.
        if (CommonUtils.checkNetworkWithToast(activity)) {
            ACApplication.showDialog(activity);

            // Sends the installed version so the server can decide whether an update is needed.
            EncVersion encVersion = new EncVersion(CommonUtil.getAppVersion(activity));
            JSONObject param = JsonUtils.buildParams(encVersion);
            HttpLoader.post("https://www.service.example/api.php/?c=system&m=update_app", param, new HttpLoader.ResultCallback() {
                @Override
                public void onError(String requestUrl, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(requestUrl, error);
                }

                @Override
                public void onSuccess(String requestUrl, JSONObject responseJSON) {
                    ACApplication.dismissDialog();
                    if (JsonUtils.isSuccess(responseJSON)) {
                        DecUpgrade upgrade = JsonUtils.parseData(responseJSON, DecUpgrade.class);
                        // need_update chooses between the update prompt, filled with the server's
                        // description, version and URL, and a toast saying the app is already
                        // current.
                        if (upgrade.need_update) {
                            UpdateManager.getInstance(activity).showUpdate(0, upgrade.descreption, upgrade.version, upgrade.url);
                        } else {
                            ToastUtils.showMessage("当前是最新版本");
                        }
                    } else {
                        ToastUtils.showJsonMessage(responseJSON);
                    }
                }
            });
        }
    }

}
