/*
 * Lets the user pick daily-test categories and a question count, then starts the daily test. The
 * static fetchCategories posts to the category endpoint. On success it passes the returned data
 * array as a JSON string in the KEY_QA_TAG extra when opening this screen. onCreate parses that
 * string, appends a synthetic "all" item and binds the grid. Selection lives in each bean's
 * isSelect flag, which the grid listener writes and onClickStart reads along with whichever count
 * tab is selected.
 */
package cn.valtetia.test.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.adapter.DailyTestCategoryAdapter;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.home.DailyTestCategoryBean;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DailyTestCategoryActivity extends BaseWithTranslucentActivity {

	/**
	 * Joins the ids of the selected real categories with commas, adding a comma only before the
	 * second and later ids. The loop stops one short of the end so the appended "all" item, whose
	 * id already joins every id, is never added a second time. With categories 3 and 7 selected
	 * the result is "3,7".
	 */
	public void onClickStart(View v) {
		String rawCateId = "";
		int total = categories.size() - 1;
		for (int i = 0; i < total; i++) {
			if (categories.get(i).isSelect) {
				rawCateId = CommonUtil.isNotEmpty(rawCateId) ? rawCateId + "," : rawCateId;
				rawCateId = rawCateId + categories.get(i).category_id;
			}
		}
		// The test starts only when FormValidator.checkCategory accepts the id string. The count
		// is the selected tab's text, and the thirty tab is used whenever neither ten nor twenty
		// is selected.
		if (FormValidator.checkCategory(activity, rawCateId)) {
			String rawCount = "";
			if (tenTab.isSelected()) {
				rawCount = CommonUtil.getText(tenTab);
			} else if (twentyTab.isSelected()) {
				rawCount = CommonUtil.getText(twentyTab);
			} else {
				rawCount = CommonUtil.getText(thirtyTab);
			}
			TestQasActivity.startDaily(activity, rawCateId, rawCount);
		}
	}

	private TextView tenTab = null;
	private TextView twentyTab = null;
	private TextView thirtyTab = null;

	/**
	 * Clears all three tabs and then selects v, so only v stays selected; clicking the tab that is
	 * already selected changes nothing.
	 */
	private void selectTab(View v) {
		if (!v.isSelected()) {
			tenTab.setSelected(false);
			twentyTab.setSelected(false);
			thirtyTab.setSelected(false);
			v.setSelected(true);
		}
	}

	/**
	 * Replaced in onCreate by the parsed launch extra; from then on its last element is the
	 * synthetic "all" item.
	 */
	private List<DailyTestCategoryBean> categories = new ArrayList<DailyTestCategoryBean>();
	private GridView categoryGrid = null;

	/**
	 * Does nothing unless the network check passes. The shared progress dialog is dismissed in
	 * both callbacks before the response is handled, and a failed JSON status shows the server
	 * message instead of opening the screen.
	 */
	public static final void fetchCategories(final Activity activity) {
		if (CommonUtils.checkNetworkWithToast(activity)) {
			ACApplication.showDialog(activity);

			String path = "https://www.quizhost.example/api.php?c=test&m=get_daily_category";
			HttpLoader.post(path, JsonUtils.buildParams(), new HttpLoader.ResultCallback() {
				@Override
				public void onSuccess(String url, JSONObject result) {
					ACApplication.dismissDialog();
					if (JsonUtils.isSuccess(result)) {
						openWithCategories(activity, JsonUtils.getDataArray(result).toString());
					} else {
						ToastUtils.showJsonMessage(result);
					}
				}

				@Override
				public void onError(String url, VolleyError error) {
					ACApplication.dismissDialog();
					JsonUtils.handleError(url, error);
				}
			});
		}
	}

	private static final void openWithCategories(Activity from, String rawCategories) {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_QA_TAG", rawCategories);
		CommonUtil.startActivity(from, DailyTestCategoryActivity.class, bundle);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_test);
		setNavBar("每日一试", R.mipmap.ic_nav_back, -1);

		// The extras must hold KEY_QA_TAG, which openWithCategories puts there.
		String rawCategories = getIntent().getExtras().getString("KEY_QA_TAG");
		Gson gson = new Gson();
		categories = (List<DailyTestCategoryBean>) gson.fromJson(rawCategories, new TypeToken<List<DailyTestCategoryBean>>() {
		}.getType());
		// the "all" item's id joins every category id with commas
		final DailyTestCategoryBean allCategory = new DailyTestCategoryBean();
		allCategory.category_name = "全部";
		for (int i = 0, total = categories.size(); i < total; i++) {
			if (CommonUtil.isNotEmpty(allCategory.category_id)) {
				allCategory.category_id += ",";
			}
			allCategory.category_id += categories.get(i).category_id;
		}
		// Appended after the loop, so it is always last and its id covers every real category.
		categories.add(allCategory);

		final DailyTestCategoryAdapter adapter = new DailyTestCategoryAdapter(activity, categories);
		categoryGrid = (GridView) findViewById(R.id.daily_test_grid_view);
		categoryGrid.setAdapter(adapter);
		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DailyTestCategoryBean category = categories.get((int) id);
				// Tapping an item inverts its current flag.
				boolean check = !category.isSelect;

				// the last item is the "all" item
				if (category == allCategory) {
					// Selecting or clearing "all" gives every item, including the "all" item
					// itself, the same state.
					for (DailyTestCategoryBean c : categories) {
						c.isSelect = check;
					}
				} else {
					category.isSelect = check;

					// After a single change, "all" counts as selected only when every real item
					// (all but the last) is selected. For example, deselecting one of three
					// selected categories clears it.
					boolean allSelectedCheck = true;
					int total = categories.size() - 1;
					for (int i = 0; i < total; i++) {
						if (!categories.get(i).isSelect) {
							allSelectedCheck = false;
							break;
						}
					}
					allCategory.isSelect = allSelectedCheck;
				}
				// Redraws the grid so the changed flags show.
				adapter.notifyDataSetChanged();
			}
		});

		tenTab = (TextView) findViewById(R.id.title_num_ten);
		// Ten is selected by default, so one count tab is selected before any click.
		tenTab.setSelected(true);
		tenTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(v);
			}
		});

		twentyTab = (TextView) findViewById(R.id.title_num_twenty);
		twentyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(v);
			}
		});
		thirtyTab = (TextView) findViewById(R.id.title_num_thirty);
		thirtyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(v);
			}
		});
	}

}
