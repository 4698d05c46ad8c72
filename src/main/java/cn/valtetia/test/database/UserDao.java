/*
 * Keeps the User table down to the latest user through an ORMLite DAO taken from the shared
 * helper. Each method catches SQLException, prints it and returns a fallback, either 0 rows or a
 * null list.
 */
package cn.valtetia.test.database;

import android.content.Context;

import cn.valtetia.test.bean.my.User;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据库产品get/set处理
 */
public class UserDao extends DbHolder
{
    private Dao<User,Integer> userDao;
    public UserDao(Context context){
        super(context);
        try {
            userDao = helper.getDao(User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**删除所有数据*/
    public int deleteAll(){
        int rowsDeleted = 0;
        try {
            DeleteBuilder<User,Integer> builder = userDao.deleteBuilder();
            rowsDeleted = builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowsDeleted;
    }

    /**创建一个用户数据, 更新策略：直接删除所有数据并创建当前数据*/
    public int insertUser(User user){
        // Because the table is cleared first, a successful insert leaves only the new user; if
        // create then fails, the table is left empty and 0 is returned.
        deleteAll();
        int rowsCreated = 0;
        try {
            rowsCreated = userDao.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowsCreated;
    }

    /**获得第一个数据项*/
    public User getFirstUser(){
        // Null comes back both when the table is empty and when the query failed, because
        // getAllUsers returns null on failure.
        List<User> list = getAllUsers();
        if(list!=null && !list.isEmpty()){
            return list.get(0);
        }
        return null;
    }

    /**获取所有的列表*/
    public List<User> getAllUsers()
    {
        List<User> list = null;
        try {
            QueryBuilder<User,Integer> builder = userDao.queryBuilder();
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
