/*
 * Holds a user's ranking figures and turns them into display strings. Every getter checks
 * question_change_percent first. When it is empty, each getter returns a placeholder instead of
 * the stored number, so that one field decides whether any real figure is shown.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.DateUtils;

import java.util.Date;

/**
 * 加密：我的排名 （历史）
 */
public class MyRanking extends BaseEnc
{
    public int ranking = 0; //排名
    public int question_count = 0;
    public int ranking_change = 0;
    public int question_change = 0;
    public String question_change_percent = "";
    public String time = "";   //格式为 截至yyyy-MM-dd

    public MyRanking()
    {
        // The label is fixed when the object is built, using the date of construction in
        // yyyy-MM-dd form after the 截至 prefix.
        time = "截至"+ DateUtils.formatDate(new Date(),"yyyy-MM-dd");
    }

    public String getRanking()
    {
        // With ranking 5 and a non-empty percent this gives 第5名; with an empty percent it gives
        // 第--名 whatever the ranking is.
        return CommonUtil.isEmpty(question_change_percent)?"第--名":"第"+ranking+"名";
    }

    public String getQuestionCount()
    {
        return CommonUtil.isEmpty(question_change_percent)?"0":question_count+"";
    }

    public String getRankingChange()
    {
        return CommonUtil.isEmpty(question_change_percent)?"--":ranking_change+"";
    }

    public String getQuestionChange()
    {
        return CommonUtil.isEmpty(question_change_percent)?"--":question_change+"";
    }

    public String getQuestionChangePercent()
    {
        return CommonUtil.isEmpty(question_change_percent)?"--":question_change_percent;
    }

    public String getTimeDesc()
    {
        return CommonUtil.isEmpty(question_change_percent)?"截至--":time;
    }
}
