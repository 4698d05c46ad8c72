/*
 * Request to follow a topic by id, with the stored user's key attached.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

public class EncFocusTopic extends BaseEnc {

    public String key = "";
    /**
     * The default "1" is always replaced by the constructor argument.
     */
    public String topic_id = "1";

    public EncFocusTopic(String topic_id) {
        this.topic_id = topic_id;

        // The key lookup runs on every construction.
        UserDao userDao = new UserDao(ACApplication.appContext);
        User user = userDao.getFirstUser();
        if (CommonUtil.isValidUser(user)) {
            this.key = user.key;
        }
    }
}
