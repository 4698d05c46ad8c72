package cn.valtetia.test.bean.util;

/**
 * 版本升级
 */
public class DecUpgrade {
    /**
     * 是否需要升级
     */
    public boolean need_update = false;
    /**
     * 用于升级的版本
     */
    public String version = "";
    /**
     * 版本描述(版本迭代的说明信息)
     */
    public String descreption = "";
    /**
     * 升级版本(apk文件)的下载地址
     */
    public String url = "";
    /**
     * 版本升级的日期
     */
    public String create_at = "";

}
