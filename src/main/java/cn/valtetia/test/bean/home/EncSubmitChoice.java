/*
 * Carries one submitted answer: the test result it belongs to, the question id and the user's
 * answer string, all set together by the constructor.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 加密Key:提交试卷答案
 */
public class EncSubmitChoice extends BaseEncKey
{
    public String test_result_id = "";
    public String question_id = "";
    public String user_answer = "";

    public EncSubmitChoice(String test_result_id,String question_id, String user_answer)
    {
        this.test_result_id = test_result_id;
        this.question_id = question_id;
        this.user_answer = user_answer;
    }
}
