/*
 * Profile fields for a WeChat user, kept with their wire names.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseBean;

/**
 * 微信用户
 */
public class WxUser extends BaseBean {

    public String openid;
    public String nickname;
    /**
     * An int that EncLoginThird reads, where only 1 maps to "1".
     */
    public int sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    /**
     * Sent as the openid in EncLoginThird.
     */
    public String unionid;

}
