/*
 * Password reset request built from a mobile number, a code and a new password.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseEnc;

/**
 * 重置密码
 */
public class EncResetPwd extends BaseEnc {

    public String code = "";
    public String mobile = "";
    public String password = "";

    /**
     * The argument order (mobile, code, password) differs from the field order, so callers must
     * pass the mobile number first.
     */
    public EncResetPwd(String mobile, String code, String password) {
        this.code = code;
        this.mobile = mobile;
        this.password = password;
    }
}
