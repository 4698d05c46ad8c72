/*
 * Carries a single version string, set only through the constructor.
 */
package cn.valtetia.test.bean.home;

import cn.valtetia.test.bean.util.BaseEncKey;

/**
 * 加密Key:发送version
 */
public class EncVersion extends BaseEncKey
{
    public String version = "";
    public EncVersion(String version)
    {
        this.version = version;
    }
}
