/*
 * Main screen with three tabs: a ViewPager holding the home, square and my fragments, and three
 * image buttons acting as tab bar. A button click selects its button and moves the pager. A swipe
 * reports the new page through onPageSelected, which selects the matching button, so both stay in
 * step. onResume shows a pending upgrade prompt once and then clears it.
 */
package cn.valtetia.test.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.fragment.home.HomeFragment;
import cn.valtetia.test.fragment.my.MyFragment;
import cn.valtetia.test.fragment.square.SquareFragment;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.SafeClickListener;
import cn.valtetia.test.util.UpdateManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseWithTranslucentActivity {
    private ViewPager vvp_main;
    private ImageButton ib_zeroTab, ib_oneTab, ib_twoTab;
    private FragmentPagerAdapter adapter;
    /**
     * Filled once in initViews; the adapter returns these same instances, and their order gives
     * the page index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<ImageButton> ibTabs = new ArrayList<>();

    public static final void start(Activity activity) {
        CommonUtil.startActivity(activity, MainActivity.class);
    }

    /**
     * Expects exactly three entries in ibTabs. Only the button whose index matches is selected, so
     * an index outside 0..2 leaves no tab selected.
     */
    private void selectTab(int index) {
        //l set selected
        for (int i = 0; i < 3; i++) {
            ibTabs.get(i).setSelected(index == i);
        }
    }

    private void initViews() {
        vvp_main = (ViewPager) findViewById(R.id.main_vp);
        ib_zeroTab = (ImageButton) findViewById(R.id.main_tab_zero);
        ib_zeroTab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A click on the tab that is already selected does nothing.
                if (!v.isSelected()) {
                    selectTab(0);
                    // Moving the pager also fires onPageSelected, which calls selectTab with the
                    // same index and leaves the state unchanged.
                    vvp_main.setCurrentItem(0);
                }
            }
        });
        ib_oneTab = (ImageButton) findViewById(R.id.main_tab_one);
        ib_oneTab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!v.isSelected()) {
                    selectTab(1);
                    vvp_main.setCurrentItem(1);
                }
            }
        });
        ib_twoTab = (ImageButton) findViewById(R.id.main_tab_two);
        ib_twoTab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!v.isSelected()) {
                    selectTab(2);
                    vvp_main.setCurrentItem(2);
                }
            }
        });
        // The button order must match the fragment order, because index i means both tab i and
        // page i.
        ibTabs.add(ib_zeroTab);
        ibTabs.add(ib_oneTab);
        ibTabs.add(ib_twoTab);
        fragments.add(new HomeFragment());
        fragments.add(new SquareFragment());
        fragments.add(new MyFragment());
        // getItem hands back the stored fragments instead of building new ones; getCount follows
        // the list size, which is three.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        vvp_main.setAdapter(adapter);
        //l pager change to select nav
        vvp_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons in line with pages changed by swiping.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //l select zero nav
        ib_zeroTab.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //l init UI components
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // upgradeInfo is cleared even when no update is needed, so the check runs at most once for
        // each value set on ACApplication.
        if (CommonUtil.isNotNull(ACApplication.upgradeInfo)) {
            if (ACApplication.upgradeInfo.need_update) {
                UpdateManager.getInstance(activity).showUpdate(2, ACApplication.upgradeInfo.descreption, ACApplication.upgradeInfo.version, ACApplication.upgradeInfo.url);
            }
            ACApplication.upgradeInfo = null;
        }
    }
}
