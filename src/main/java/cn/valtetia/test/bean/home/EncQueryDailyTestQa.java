/*
 * Carries the category id and question count, both as strings, for querying daily practice
 * questions; the constructor sets both fields together.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 加密Key：查询每日练习测试的问题
 */
public class EncQueryDailyTestQa extends BaseEncKey
{
    public String category_id = "";
    public String question_count = "";
    public EncQueryDailyTestQa(String category_id,String question_count)
    {
        this.category_id = category_id;
        this.question_count = question_count;
    }
}
