/*
 * Request fields for a username and password login, all starting as empty strings.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseEnc;

/**
 * 登录
 */
public class EncLogin extends BaseEnc {
    public String username = "";
    public String password = "";
    public String jiguang_id = "";

}
