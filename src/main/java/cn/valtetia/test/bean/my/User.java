/*
 * ORMLite-mapped local user record, stored in the "User" table.
 */
package cn.valtetia.test.bean.my;

import cn.valtetia.test.bean.util.BaseBean;
import cn.valtetia.test.util.CommonUtil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户
 */
@DatabaseTable(tableName = "User")
public class User extends BaseBean {

    /**
     * ID is generated by the database, so it identifies the local row, not the server account.
     */
    @DatabaseField(generatedId = true)
    public int ID;              //数据库ID，主键自增
    /**
     * Other request classes read this key from the first stored user to authenticate calls.
     */
    @DatabaseField
    public String key;          //用户验证Key
    @DatabaseField
    public String username;     //用户名
    @DatabaseField
    public String avatar;       //用户头像
    /**
     * Defaults to 0 until it is filled from a server user.
     */
    @DatabaseField
    public int user_id = 0;     //用户ID
    @DatabaseField
    public String company_id = "1";//公司ID 默认公司id为1
    @DatabaseField
    public int test_count;      //试卷问题数
    @DatabaseField
    public int question_count;     //发布的问题数
    @DatabaseField
    public int topic_count;     //话题数，也就是（我的问题数）
    @DatabaseField
    public int topic_answer_count;  //回答的问题数
    @DatabaseField
    public int g_coin;          //铜币数

    /**
     * Refreshes this record's profile and counters from another User when CommonUtil.isValidUser
     * accepts it. Nothing changes if it does not. ID and key are never copied, so the local row
     * identity and the stored key survive a refresh; only the username, avatar, user_id,
     * company_id and the five counters are taken.
     */
    public void initUser(User user) {
        if (CommonUtil.isValidUser(user)) {
            this.username = user.username;
            this.avatar = user.avatar;
            this.user_id = user.user_id;
            this.company_id = user.company_id;
            this.test_count = user.test_count;
            this.question_count = user.question_count;
            this.topic_count = user.topic_count;
            this.topic_answer_count = user.topic_answer_count;
            this.g_coin = user.g_coin;
        }
    }

}
