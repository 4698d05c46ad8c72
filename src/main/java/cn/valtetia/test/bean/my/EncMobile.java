/*
 * Request holding a mobile number and a type string, both set by the caller.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseEnc;

public class EncMobile extends BaseEnc {

    public String mobile = "";
    public String type = "";

    public EncMobile(String mobile, String type) {
        this.mobile = mobile;
        this.type = type;
    }
}
