/*
 * Holds one home-page group header; the constructor sets all three public fields, and callers then
 * read or overwrite them directly.
 */
package cn.valtetia.test.bean.util;

/**
 * 首页分组标题：title 标题，subtitle 右侧文字（为空时不显示箭头），type 点击时的动作
 */
public class TitleSubtitle {
    public String title = "";
    public String subtitle = "";
    public int type = 0;

    public TitleSubtitle(String title, String subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }
}
