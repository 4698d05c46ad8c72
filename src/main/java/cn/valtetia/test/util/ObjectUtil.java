/*
 * Null-tolerant String checks that CommonUtil forwards to; each Not variant simply negates its
 * partner.
 */
package cn.valtetia.test.util;

/**
 * 字符串判空与比较，都允许 null：null 与 "" 都算空，null 等于 null。不做 trim。
 */
public class ObjectUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEqual(String a, String b) {
        // Example: isEqual(null, "") is false, so null and "" are not equal even though both count
        // as empty.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNotEqual(String a, String b) {
        return !isEqual(a, b);
    }
}
