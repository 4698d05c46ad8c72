/*
 * Paged search request that adds a keyword to the page handled by BaseEncPage.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.bean.util.BaseEncPage;

/**
 * 问题-搜索
 */

public class EncPageKeywork extends BaseEncPage {

    public String keyword = "";

    public EncPageKeywork(int page, String keyword) {
        // The page is handed to the superclass constructor before the keyword is set.
        super(page);

        this.keyword = keyword;
    }
}
