/*
 * Request to answer a topic, carrying the topic id, the answer text and the stored user's key.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

public class EncAnswerQa extends BaseEnc {

    public String key = "";
    public String topic_id = "";
    public String answer = "";

    /**
     * The constructor reads the first stored user from the database on the calling thread.
     */
    public EncAnswerQa(String topic_id, String answer) {
        this.topic_id = topic_id;
        this.answer = answer;

        UserDao userDao = new UserDao(ACApplication.appContext);
        User user = userDao.getFirstUser();
        // If no valid user is stored, key stays "".
        if (CommonUtil.isValidUser(user)) {
            this.key = user.key;
        }
    }
}
