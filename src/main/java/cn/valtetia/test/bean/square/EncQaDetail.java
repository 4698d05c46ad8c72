/*
 * Paged request for one topic's detail, adding the topic id and the stored user's key to the page
 * from BaseEncPage.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.bean.util.BaseEncPage;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

/**
 * 问答
 */

public class EncQaDetail extends BaseEncPage {

    public String key = "";
    public String topic_id = "1";

    public EncQaDetail(String topic_id, int page) {
        // super(page) must come first, then the topic id is set and the key is looked up.
        super(page);

        this.topic_id = topic_id;

        UserDao userDao = new UserDao(ACApplication.appContext);
        User user = userDao.getFirstUser();
        // key stays "" when the stored user is rejected.
        if (CommonUtil.isValidUser(user)) {
            this.key = user.key;
        }
    }
}
