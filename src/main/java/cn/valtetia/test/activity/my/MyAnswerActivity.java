/*
 * Shows MyAnswerFragment inside a frame layout beneath a nav bar titled for the user's answers.
 * Other activities open it through start.
 */
package cn.valtetia.test.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseActivity;
import cn.valtetia.test.fragment.my.MyAnswerFragment;
import cn.valtetia.test.util.CommonUtil;

public class MyAnswerActivity extends BaseActivity {
    public static final void start(Activity activity) {
        CommonUtil.startActivity(activity, MyAnswerActivity.class);
    }

    private void showAnswerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        MyAnswerFragment fragment = new MyAnswerFragment();
        transaction.add(R.id.frameLayout, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_framelayout_with_title_nav);
        setNavBar("我的回答", R.mipmap.ic_nav_back, -1);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the one already added, and adding it again would stack a second copy in the
        // frame.
        if (savedInstanceState == null) {
            showAnswerFragment();
        }
    }
}
