/*
 * Builds the third-party login request from a QQ or WeChat profile, mapping each profile's fields
 * onto one shared set of string fields. The type field tells the two sources apart: "1" for
 * WeChat, "2" for QQ. Both constructors also read the device's JPush registration ID through the
 * Context they are given.
 */
package cn.valtetia.test.bean.my;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.valtetia.test.bean.util.BaseEnc;
import cn.valtetia.test.util.CommonUtil;

/**
 * 第三方登录
 */
public class EncLoginThird extends BaseEnc {

    public String type = "";
    public String openid = "";
    public String nickname = "";
    public String sex = "";
    public String avatar = "";
    public String jiguang_id = "";

    /**
     * The openid comes in as its own argument because QqUser has no id field. The QQ avatar is
     * taken from figureurl_qq_2.
     */
    public EncLoginThird(QqUser user, String openid, Context context) {
        this.type = "2";
        this.openid = openid;
        this.nickname = user.nickname;
        // Any gender other than "男" becomes "2", so a "女" profile gives "2".
        this.sex = CommonUtil.isEqual("男", user.gender) ? "1" : "2";
        this.avatar = user.figureurl_qq_2;
        this.jiguang_id = JPushInterface.getRegistrationID(context);
    }

    public EncLoginThird(WxUser user, Context context) {
        this.type = "1";
        // The WeChat unionid, not WxUser.openid, is what gets sent as openid.
        this.openid = user.unionid;
        this.nickname = user.nickname;
        // Only sex 1 maps to "1"; 2, or an unset 0, both give "2".
        this.sex = user.sex == 1 ? "1" : "2";
        this.avatar = user.headimgurl;
        this.jiguang_id = JPushInterface.getRegistrationID(context);
    }

}
