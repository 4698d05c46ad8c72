/*
 * Paging form without any key: cur_page holds the given page as text, page_size stays "10".
 */
package cn.valtetia.test.bean.util;

public class BaseEncPage extends BaseEnc {
    public String cur_page = "1";
    public String page_size = "10";

    public BaseEncPage(int page) {
        cur_page = page + "";
    }
}
