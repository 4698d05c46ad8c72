/*
 * Carries a test paper id and, when needed, a test result id.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 加密Key:试卷id
 */
public class EncQueryTestQasOrAnswers extends BaseEncKey
{
    public String test_id = "";
    public String test_result_id = "";
    /**
     * With this constructor test_result_id keeps its empty-string default, so only the paper id is
     * carried.
     */
    public EncQueryTestQasOrAnswers(String test_id)
    {
        this.test_id = test_id;
    }
    public EncQueryTestQasOrAnswers(String test_id, String test_result_id)
    {
        this.test_id = test_id;
        this.test_result_id = test_result_id;
    }
}
