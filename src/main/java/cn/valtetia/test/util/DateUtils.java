/*
 * Formats a Date with a pattern supplied by the caller in the default locale. A new
 * SimpleDateFormat is built on every call, so no formatter instance is shared.
 */
package cn.valtetia.test.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * pattern 为 SimpleDateFormat 格式，如 "yyyy-MM-dd"
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
