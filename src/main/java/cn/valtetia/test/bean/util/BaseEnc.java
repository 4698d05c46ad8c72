/*
 * Empty subclass of BaseBean, used as the supertype of the request form beans below.
 */
package cn.valtetia.test.bean.util;

public class BaseEnc extends BaseBean {
}
