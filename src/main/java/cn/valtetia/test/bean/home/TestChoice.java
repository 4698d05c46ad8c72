/*
 * One answer option of a question, with its id, letter, text and two state flags.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseBean;

import java.io.Serializable;

/**
 * 试卷问题答案选项
 */
public class TestChoice extends BaseBean implements Serializable
{
    public String choice_id = ""; // 答案对应的id
    public String option_name = ""; //A、B、C、D等
    public String content = "";
    public boolean isSelected = false;
    /**
     * TestQuestion.hasDone counts a question as answered as soon as any one of its choices has
     * this flag set.
     */
    public boolean isSubmit = false;
}
