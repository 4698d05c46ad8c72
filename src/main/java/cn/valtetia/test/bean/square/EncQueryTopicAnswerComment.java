/*
 * Paged request for the comments on one answer.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.bean.util.BaseEncPage;

/**
 * 问答-查询回答的评论
 */

public class EncQueryTopicAnswerComment extends BaseEncPage {

    public String topic_answer_id = "";

    public EncQueryTopicAnswerComment(int page, String topic_answer_id) {
        // The page goes to BaseEncPage, and this class only adds the answer id.
        super(page);
        this.topic_answer_id = topic_answer_id;
    }
}
