/*
 * Carries one question id, set by the constructor; unlike the Key classes nearby, it extends
 * BaseEnc.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEnc;

/**
 * 加密Key:问题id
 */
public class EncQuestionId extends BaseEnc
{
    public String question_id = "";
    public EncQuestionId(String question_id)
    {
        this.question_id = question_id;
    }
}
