/*
 * Holds the result returned for one test: ids, paper name, result text and time used, all as
 * strings.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseBean;

import java.io.Serializable;

/**
 * 一个试卷测试结果的返回bean
 */
public class TestResBean extends BaseBean implements Serializable
{
    public String test_id = "";
    public String test_result_id = "";
    public String test_name = "";
    public String test_result = "";
    public String time_used = "";
}
