/*
 * A test paper tag with an id and a name, both defaulting to empty.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 试卷的标签
 */
public class QaTag  extends BaseEncKey
{
    public String tag_id = "";
    public String tag_name = "";
}
