/*
 * Row data for the "me - other" list: an image resource int, a title, a subtitle and a method int,
 * all given by the caller.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseAdapterBean;

/**
 * 我-其他 item数据模型
 */
public class MyOtherInfoBean extends BaseAdapterBean {

    /**
     * The int fields default to 0 but are always overwritten by the constructor.
     */
    public int imgSrc = 0;
    public String title = "";
    public String subtitle = "";
    public int method = 0;

    public MyOtherInfoBean(int imgSrc, String title, String subtitle, int method) {
        this.imgSrc = imgSrc;
        this.title = title;
        this.subtitle = subtitle;
        this.method = method;
    }
}
