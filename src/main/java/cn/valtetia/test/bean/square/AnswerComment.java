/*
 * One comment on an answer: its content, author, avatar, time and id, all as strings.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.bean.util.BaseBean;

import java.io.Serializable;

/**
 * Serializable, so it can be put into an Intent or Bundle.
 */
public class AnswerComment extends BaseBean implements Serializable {

    public String comment_content;
    public String user_id;
    public String avatar;
    public String update_at;
    public String answer_comment_id;
    public String username;

}
