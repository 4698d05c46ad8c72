/*
 * Holds one category with its numeric id, its name and its score; the constructor sets only the
 * name.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEnc;

/**
 * 加密：我的信息 的分类
 */
public class MyCategory extends BaseEnc
{
    public int category_id = 0;
    public String category_name = "";
    public float category_score = 0; //分

    public MyCategory(String category_name)
    {
        this.category_name = category_name;
    }
}
