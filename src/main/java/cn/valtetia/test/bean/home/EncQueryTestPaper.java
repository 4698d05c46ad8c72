/*
 * Carries a test paper query: type, keyword and tag id, plus the page number that the constructor
 * hands to BaseEncKeyPage before it sets its own fields.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKeyPage;

/**
 * 加密key:查询试卷类别
 */
public class EncQueryTestPaper extends BaseEncKeyPage
{
    public String keyword = "";
    public String type = "";
    public String tag_id = "";
    public EncQueryTestPaper(String type, String keyword, String tag_id,int curpage)
    {
        super(curpage);
        this.type = type;
        this.keyword = keyword;
        this.tag_id = tag_id;
    }

}
