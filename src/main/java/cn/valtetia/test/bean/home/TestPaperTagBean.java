/*
 * A test paper tag with an id, a name and a selection flag that starts false.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseBean;

import java.io.Serializable;

/**
 * 试卷的tag
 */
public class TestPaperTagBean extends BaseBean implements Serializable
{
    public String tag_id = "";
    public String tag_name = "";
    public boolean isSelect = false;
}
