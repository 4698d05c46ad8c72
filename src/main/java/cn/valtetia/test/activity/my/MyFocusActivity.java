/*
 * Shows two pages, MyFocusQaFragment and MyFocusAnswerFragment, in a ViewPager with a tab button
 * for each. Tapping a tab moves to its page, and swiping to a page updates the tabs' selected
 * state, so both routes keep exactly one tab selected. bindTabs has to run before initPager,
 * because initPager's page listener and its final setSelected call use the tab fields that
 * bindTabs assigns. The nav bar's left item is also wired here to close the activity.
 */
package cn.valtetia.test.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.fragment.my.MyFocusAnswerFragment;
import cn.valtetia.test.fragment.my.MyFocusQaFragment;
import cn.valtetia.test.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyFocusActivity extends BaseWithTranslucentActivity {

    private FragmentPagerAdapter pagerAdapter;
    /**
     * A fragment's position in this list is its page index: 0 is MyFocusQaFragment and 1 is
     * MyFocusAnswerFragment, matching the tab handlers and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private ViewPager viewPager;
    private Button qaTab = null;
    private Button answerTab = null;

    private void bindTabs() {
        qaTab = (Button) findViewById(R.id.my_focus_qa);
        answerTab = (Button) findViewById(R.id.my_focus_response);
        qaTab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Tapping the tab that is already selected does nothing. Otherwise the tab selects
                // itself, clears the other tab and moves to page 0.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    answerTab.setSelected(false);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        answerTab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!v.isSelected()) {
                    v.setSelected(true);
                    qaTab.setSelected(false);
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // The left nav item is bound here, with finish as its action.
        findViewById(R.id.layout_nav_bar_left_item).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.my_focus_vp);
        fragments.add(new MyFocusQaFragment());
        fragments.add(new MyFocusAnswerFragment());
        // getItem returns the instances already in the list, so the adapter serves the same
        // fragment objects every time.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 selects the answer tab, and with two pages that can
                // only be position 1.
                if (position == 0) {
                    qaTab.setSelected(true);
                    answerTab.setSelected(false);
                } else {
                    qaTab.setSelected(false);
                    answerTab.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The initial tab is set by hand, because setting the pager to the page it already shows
        // does not fire onPageSelected.
        qaTab.setSelected(true);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_focus);
        bindTabs();
        initPager();
    }
}
