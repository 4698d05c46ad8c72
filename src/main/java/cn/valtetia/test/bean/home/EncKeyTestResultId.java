/*
 * Carries a single test result id on top of BaseEncKey, set only through the constructor.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 加密Key:测试结果id
 */
public class EncKeyTestResultId extends BaseEncKey
{
    public String test_result_id = "";
    public EncKeyTestResultId(String test_result_id)
    {
        this.test_result_id = test_result_id;
    }
}
