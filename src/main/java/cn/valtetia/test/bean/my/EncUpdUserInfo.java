/*
 * Request to change the username, built on BaseEncKey rather than BaseEnc.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 修改用户信息
 */
public class EncUpdUserInfo extends BaseEncKey {

    public String username = "";

    public EncUpdUserInfo(String username) {
        this.username = username;
    }

}
