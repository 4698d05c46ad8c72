/*
 * One question of a test paper, together with its answer choices; hasDone reads the choices and
 * isSingle reads the type field.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseBean;
import cn.valtetia.test.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个试卷的问题项
 */
public class TestQuestion extends BaseBean implements Serializable
{
    public String question_id = "";
    public int question_no = 1;
    public String question = "";
    public String answer = "";
    public String user_answer = "";
    public String analysis = "";
    public String type = "1";
    public String type_name = "";
    public String category_name = "";
    public String create_at = "";
    public List<TestChoice> choice_list = new ArrayList<>();
    /**判断是否做题*/
    public boolean hasDone(){
        // Scans the choices and stops at the first submitted one; an empty choice list yields
        // false.
        boolean done = false;
        for (TestChoice choice : choice_list)
        {
            if(choice.isSubmit){
                done = true;
                break;
            }
        }
        return done;
    }

    public boolean isSingle()
    {
        // A question is single choice only when type equals 1, which is also the default, so an
        // unset type counts as single.
        return CommonUtil.isEqual(type,"1");
    }
}
