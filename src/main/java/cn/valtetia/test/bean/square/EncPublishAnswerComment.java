/*
 * Request to post a comment on an answer, sending the answer id, the comment text and the stored
 * user's key.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

public class EncPublishAnswerComment extends BaseEnc {

    public String key = "";
    public String topic_answer_id = "";
    public String comment_content = "";

    /**
     * Built on the calling thread, this reads the first user from UserDao.
     */
    public EncPublishAnswerComment(String topic_answer_id, String comment_content) {
        this.topic_answer_id = topic_answer_id;
        this.comment_content = comment_content;

        UserDao userDao = new UserDao(ACApplication.appContext);
        User user = userDao.getFirstUser();
        // The key is left as "" when CommonUtil.isValidUser rejects that user.
        if (CommonUtil.isValidUser(user)) {
            this.key = user.key;
        }
    }
}
