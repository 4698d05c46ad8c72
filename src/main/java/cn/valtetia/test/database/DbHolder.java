/*
 * Gives subclasses the shared DatabaseHelper, fetched once in the constructor from the given
 * context.
 */
package cn.valtetia.test.database;

import android.content.Context;

/**
 * 数据库产品
 */
public class DbHolder
{
    public DatabaseHelper helper = null;
    public DbHolder(Context context)
    {
        helper = DatabaseHelper.getInstance(context);
    }
}
