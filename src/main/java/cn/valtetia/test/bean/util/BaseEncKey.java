/*
 * Request form base whose constructor fills key from the first stored user, so subclasses and
 * direct users get it without extra code.
 */
package cn.valtetia.test.bean.util;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

/**
 * 该bean只包含key参数, 但是除了这个key之外还可以加入其他修改的属性
 */
public class BaseEncKey extends BaseEnc {
    /*** key */
    public String key = "";
    /**
     * Each construction reads the user again, so key matches whoever is stored at that moment; an
     * invalid user leaves it "".
     */
    public BaseEncKey() {
        // 获取已经登录的用户信息
        User user = new UserDao(ACApplication.appContext).getFirstUser();
        // 如果用户无效，那么key保持为""
        if (CommonUtil.isValidUser(user)){
            key = user.key;
        }
    }
}
