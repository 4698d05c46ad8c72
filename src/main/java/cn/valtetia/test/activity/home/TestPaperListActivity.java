/*
 * Shows public test papers on two pages, hot and new, inside a ViewPager, with two buttons that
 * switch pages and follow the page shown. Search and filter share request code 1000: both open
 * TestPaperSearchFilterActivity with the current keyword and filterTag. A successful result stores
 * the new values, reloads both fragments and shows the keyword in the title.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.fragment.home.PubTestPaperListHotFragment;
import cn.valtetia.test.fragment.home.PubTestPaperListNewFragment;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class TestPaperListActivity extends BaseWithTranslucentActivity {
	
	private ViewPager pager;
	
	private Button hotButton;

	private Button newButton;
	
	/**
	 * Public; both start empty and are replaced only in onActivityResult.
	 */
	public String keyword = "";
	public String filterTag = "";

	/**
	 * The fragments list holds these same two instances in the order hot, new, matching pager
	 * positions 0 and 1.
	 */
	private PubTestPaperListHotFragment hotFragment = new PubTestPaperListHotFragment();
	private PubTestPaperListNewFragment newFragment = new PubTestPaperListNewFragment();
	
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter pagerAdapter;
	
	public static final void launch(Activity from) {
		CommonUtil.startActivity(from, TestPaperListActivity.class);
	}
	
	private void initViews() {
		pager = (ViewPager) findViewById(R.id.title_list_vp);
		hotButton = (Button) findViewById(R.id.title_list_hot);
		hotButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// A click on the already selected button does nothing; the other button is cleared
				// by onPageSelected once the pager moves.
				if (!v.isSelected()) {
					v.setSelected(true);
					pager.setCurrentItem(0);
				}
			}
		});
		newButton = (Button) findViewById(R.id.title_list_new);
		newButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					pager.setCurrentItem(1);
				}
			}
		});
		fragments.add(hotFragment);
		fragments.add(newFragment);
		// Pages come straight from the fragments list, so its order decides which page is hot (0)
		// and which is new (1).
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return fragments.get(i);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the buttons in step with swipes as well as clicks: position 0 selects hot,
				// and any other position selects new.
				if (position == 0) {
					hotButton.setSelected(true);
					newButton.setSelected(false);
				} else {
					hotButton.setSelected(false);
					newButton.setSelected(true);
				}
			}
		});
		// Initial state: the hot button is selected and the first page is shown.
		hotButton.setSelected(true);
		pager.setCurrentItem(0);
	}
	
	@Override
	public boolean onTitleClick() {
        // Tapping the title opens search with the current values; the result comes back through
        // onActivityResult under request code 1000.
        TestPaperSearchFilterActivity.startSearch(activity, 1000, keyword, filterTag);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A matching result must carry both extras. The new keyword and tag are stored before the
		// fragments are told to reload.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			keyword = data.getExtras().getString("KEY_SEARCH_PARAM");
			filterTag = data.getExtras().getString("KEY_TEST_PAPER_TAG");
			
			// Both pages reload, not just the visible one, so they stay on the same search.
			hotFragment.reload();
			newFragment.reload();
			
			setNavBarWithHint(keyword, "搜索试卷", R.mipmap.ic_nav_back, "", -1, "");
		}
	}

    public void onClickFilter(View v) {
        TestPaperSearchFilterActivity.startFilter(activity, 1000, keyword, filterTag);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_paper_list);
		setNavBarWithHint(keyword, "搜索试卷", R.mipmap.ic_nav_back, "", -1, "");
		// The title edit cannot take focus or typing here; searching goes through onTitleClick
		// instead.
		titleEdit.setFocusable(false);
		titleEdit.setFocusableInTouchMode(false);
		initViews();
	}
	
}
