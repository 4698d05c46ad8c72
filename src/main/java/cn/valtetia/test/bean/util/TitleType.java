/*
 * Plain holder of a title string and an int type, both set by the constructor.
 */
package cn.valtetia.test.bean.util;

public class TitleType extends BaseEnc {
    public String title = "";
    public int type = 0;

    public TitleType(String title, int type) {
        this.title = title;
        this.type = type;
    }
}
