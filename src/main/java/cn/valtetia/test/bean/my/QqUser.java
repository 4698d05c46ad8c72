/*
 * Profile fields for a QQ user, kept with their wire names so EncLoginThird can read them.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseBean;

/**
 * QQ用户
 */
public class QqUser extends BaseBean {

    public String city;
    public String figureurl;
    public String figureurl_1;
    public String figureurl_2;
    public String figureurl_qq_1;
    /**
     * EncLoginThird uses this field as the avatar.
     */
    public String figureurl_qq_2;
    /**
     * EncLoginThird compares this against "男" to choose the sex code.
     */
    public String gender;
    public String is_yellow_vip;
    public String is_yellow_year_vip;
    public int ret;                 //返回码
    public String msg;
    /**
     * Copied straight into the third-party login nickname.
     */
    public String nickname;
    public String level;
    public String province;
    public String vip;
    public String yellow_vip_level; //黄钻等级
    public int is_lost;

}
