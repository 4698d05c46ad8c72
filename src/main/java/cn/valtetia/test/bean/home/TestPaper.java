/*
 * Holds one test paper for list and detail use, with counts and rates kept as strings and defaults
 * such as 0 and 0%. The copy method overwrites every field from another paper, so an existing
 * instance can be refreshed in place.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个试卷项
 */
public class TestPaper extends BaseBean implements Serializable
{
    public String test_result_id = "";
    public String test_id = "";
    public String test_name = "";
    public String description = "";
    public String question_count = "0";
    public String user_count = "0";
    public String pass_rate = "0%";
    public String difficulty = "";
    public String cover_url = "";
    public String create_at = "";
    public String is_submit = "";
    public String correct_count = "";
    public String correct_rate = "";
    public String progress = "";
    public String from = "";
    public List<TestPaperTagBean> tag_list = new ArrayList<>();

    /**
     * Fields are assigned, not cloned, so afterwards both papers share the same tag_list object,
     * and a change through one shows in the other. A TestTask passed in keeps its task_id and
     * progress_rate to itself, since only TestPaper fields are copied.
     */
    public void copy(TestPaper paper)
    {
        test_result_id = paper.test_result_id;
        test_id = paper.test_id;
        test_name = paper.test_name;
        description = paper.description;
        question_count = paper.question_count;
        user_count = paper.user_count;
        pass_rate = paper.pass_rate;
        difficulty = paper.difficulty;
        cover_url = paper.cover_url;
        create_at = paper.create_at;
        is_submit = paper.is_submit;
        correct_count = paper.correct_count;
        correct_rate = paper.correct_rate;
        progress = paper.progress;
        from = paper.from;
        tag_list = paper.tag_list;
    }
}
