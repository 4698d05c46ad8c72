/*
 * Base for question-answer screens that keeps the questions list and finds a question by its
 * number.
 */
package cn.valtetia.test.activity.util;

import cn.valtetia.test.bean.home.TestQuestion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestQaAnswerBaseActivity extends BaseWithTranslucentActivity{
    public List<TestQuestion> questions = new ArrayList<>();
    /**
     * 根据序号返回题目,找不到时返回 null
     */
    public TestQuestion getQuestionByNo(int question_no) {
        // Linear scan that returns the first match, so with duplicate numbers the earliest
        // question in the list wins.
        Iterator<TestQuestion> iterator = questions.iterator();
        while (iterator.hasNext()) {
            TestQuestion question = iterator.next();
            if (question.question_no == question_no)
                return question;
        }
        return null;
    }
}
