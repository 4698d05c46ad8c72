/*
 * Shows MyQaFragment inside a frame layout beneath a nav bar titled for the user's questions,
 * using the same shared layout as the answers screen.
 */
package cn.valtetia.test.activity.my;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseActivity;
import cn.valtetia.test.fragment.my.MyQaFragment;

public class MyQaActivity extends BaseActivity {

    private void showQaFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        MyQaFragment fragment = new MyQaFragment();
        transaction.add(R.id.frameLayout, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_framelayout_with_title_nav);
        setNavBar("我的提问", R.mipmap.ic_nav_back, -1);
        // Added only on first creation. On recreation the fragment manager restores the existing
        // fragment, and adding it again would put a second copy in the frame.
        if (savedInstanceState == null) {
            showQaFragment();
        }
    }
}
