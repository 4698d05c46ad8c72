/*
 * Empty root class with no fields or methods, extended by the other bean classes here.
 */
package cn.valtetia.test.bean.util;

public class BaseBean {
}
