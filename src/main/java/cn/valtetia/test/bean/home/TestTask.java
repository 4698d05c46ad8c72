/*
 * A test paper extended with a task id and a completion rate string.
 */
package cn.valtetia.test.bean.home;

/**
 * 一个试卷任务项
 */
public class TestTask extends TestPaper
{
    public int task_id = 0;
    //progress_rate 完成进度
    public String progress_rate = "0%";
}
