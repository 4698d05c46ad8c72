/*
 * Opens the app's SQLite database through ORMLite, keeps one shared helper and caches DAOs by
 * their class's simple name. The only table is the User table. It is created when the database is
 * first made, and it is dropped and recreated whenever the version number rises, so stored users
 * do not survive an upgrade. Callers obtain the helper through getInstance, because the
 * constructor is private.
 */
package cn.valtetia.test.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.valtetia.test.bean.my.User;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库帮助类，单例模式
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String DATABASE_NAME = "cn_valtetia_test.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops and recreates the User
     * table.
     */
    private static final int DATABASE_VERSION = 8;
    private Map<String,Dao> daoMap = new HashMap<String, Dao>();
    private static DatabaseHelper instance = null;
    private DatabaseHelper(Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    /**
     * 单例模式保存数据库
     */
    public synchronized static DatabaseHelper getInstance(Context context)
    {
        // Using the application context means the shared helper does not hold on to an activity or
        // any other short-lived context.
        context = context.getApplicationContext();
        if(instance == null){
            synchronized (DatabaseHelper.class) {
                if (instance == null)instance = new DatabaseHelper(context);
            }
        }
        return instance;
    }

    /**
     * 创建表
     */
    private void createTables(){
        // A failure is printed and swallowed, so the database still opens, but without the table.
        try {
            TableUtils.createTable(connectionSource, User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表
     */
    private void dropTables(){
        try {
            TableUtils.dropTable(connectionSource,User.class,true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * 同步方式获取表中DAO对象
     * @param clazz - 表类
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException
    {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if(daoMap.containsKey(className))dao = daoMap.get(className);
        // On the first request for a class the DAO comes from ORMLite and is stored; later calls
        // return the cached one.
        if(dao == null) {
            dao = super.getDao(clazz);
            daoMap.put(className,dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource)
    {
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Any rise in version, for example from 7 to 8, drops the User table and builds it again.
        if (newVersion > oldVersion) {
            dropTables();
            createTables();
        }
    }
}
