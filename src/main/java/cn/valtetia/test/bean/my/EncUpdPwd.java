/*
 * Password change request that carries the old and new passwords together with the stored user's
 * key.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

/**
 * 修改密码
 */
public class EncUpdPwd extends BaseEnc {

    public String key = "";
    public String old_password = "";
    public String password = "";

    /**
     * Each construction queries the local user database, so ACApplication.appContext must already
     * be set.
     */
    public EncUpdPwd(String old_password, String password) {
        this.old_password = old_password;
        this.password = password;

        UserDao userDao = new UserDao(ACApplication.appContext);
        User user = userDao.getFirstUser();
        // If CommonUtil.isValidUser rejects the first stored user, key stays "" and the request
        // goes out without it.
        if (CommonUtil.isValidUser(user)) {
            this.key = user.key;
        }
    }
}
