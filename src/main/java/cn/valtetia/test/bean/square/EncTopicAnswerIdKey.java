/*
 * Request keyed by an answer id plus the stored user's key.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

public class EncTopicAnswerIdKey extends BaseEnc {

    public String key = "";
    public String topic_answer_id = "";

    /**
     * The constructor queries UserDao for the first stored user to fill the key.
     */
    public EncTopicAnswerIdKey(String topic_answer_id) {
        this.topic_answer_id = topic_answer_id;

        UserDao userDao = new UserDao(ACApplication.appContext);
        User user = userDao.getFirstUser();
        // An invalid or missing user leaves key as "".
        if (CommonUtil.isValidUser(user)) {
            this.key = user.key;
        }
    }
}
