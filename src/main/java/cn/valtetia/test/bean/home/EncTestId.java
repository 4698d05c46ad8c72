/*
 * Carries one test paper id, set by the constructor, extending BaseEnc.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEnc;

/**
 * 加密Key:试卷id
 */
public class EncTestId extends BaseEnc
{
    public String test_id = "";
    public EncTestId(String test_id)
    {
        this.test_id = test_id;
    }
}
