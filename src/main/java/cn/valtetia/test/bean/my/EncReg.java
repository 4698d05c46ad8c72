/*
 * Registration request fields: mobile, code, username and password, each defaulting to an empty
 * string.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseEnc;

/**
 * 注册
 */
public class EncReg extends BaseEnc {

    public String mobile = "";
    public String code = "";
    public String username = "";
    public String password = "";

}
