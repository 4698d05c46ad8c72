/*
 * Request form with a page number and a fixed page size of "10", plus key taken from the first
 * stored user when that user is valid.
 */
package cn.valtetia.test.bean.util;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.util.CommonUtil;

/**
 * 该bean只包含cur_page(页码)/page_size(每页显示条目数)/key(用户标识串)参数, 但是除了这个key之外还可以加入其他修改的属性
 */
public class BaseEncKeyPage extends BaseEncKey {
    /*** 页码:  1 */
    public String cur_page = "1";
    /*** 每页显示条目数:  10 */
    public String page_size = "10";
    public BaseEncKeyPage(int page) {
        // The int page is stored as decimal text, e.g. page 3 gives "3"; page_size keeps its
        // default "10".
        this.cur_page = page + "";
        // 获取已经登录的用户信息
        User user = new UserDao(ACApplication.appContext).getFirstUser();
        // 如果用户无效，那么key保持为""
        if (CommonUtil.isValidUser(user)){
            // Same rule as BaseEncKey: a valid user's key is used, otherwise key keeps its current
            // value.
            key = user.key;
        }
    }
}
