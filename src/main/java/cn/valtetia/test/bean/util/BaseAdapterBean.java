/*
 * Empty subclass of BaseBean that adds no fields or behaviour.
 */
package cn.valtetia.test.bean.util;

public class BaseAdapterBean extends BaseBean {
}
