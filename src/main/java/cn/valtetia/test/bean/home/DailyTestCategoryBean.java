/*
 * A daily practice category with its id, name and a selection flag, defaulting to empty and false.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 今日练习的分类bean
 */
public class DailyTestCategoryBean extends BaseEncKey
{
	public String category_id = "";
	public String category_name = "";
	public boolean isSelect = false;
}
