/*
 * Empty subclass of BaseBean that adds no fields or behaviour.
 */
package cn.valtetia.test.bean.util;

public class BaseDec extends BaseBean {

}
