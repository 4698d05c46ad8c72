/*
 * Request to publish a new question, carrying its content, its tips text and the stored user's
 * key.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

public class EncPublishQa extends BaseEnc {

    public String key = "";
    public String topic_content = "";
    public String topic_tips = "";

    /**
     * A database lookup of the first stored user happens here.
     */
    public EncPublishQa(String topic_content, String topic_tips) {
        this.topic_content = topic_content;
        this.topic_tips = topic_tips;

        UserDao userDao = new UserDao(ACApplication.appContext);
        User user = userDao.getFirstUser();
        // With no valid user, key remains "" and the content and tips are still set.
        if (CommonUtil.isValidUser(user)) {
            this.key = user.key;
        }
    }
}
