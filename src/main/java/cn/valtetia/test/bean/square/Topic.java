/*
 * Data for one topic or answer, with its counters kept as numeric strings. The add and del methods
 * change these counters locally by parsing, adjusting and writing back the string. The Desc
 * getters pass the raw string to CommonUtils.formatCount for display. initFollowed copies
 * topic_followed into followed, so it must be called after the object is filled before followed is
 * read.
 */
package cn.valtetia.test.bean.square;

import cn.valtetia.test.bean.util.BaseBean;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.ObjectUtil;

import java.io.Serializable;

public class Topic extends BaseBean implements Serializable {

    public String topic_id;
    public String topic_content;
    public String avatar;
    public String username;
    public String user_id;
    /**
     * The counts are strings, so every change parses them with Integer.parseInt. A non-numeric
     * value such as "1.2k" makes the add and del methods throw NumberFormatException.
     */
    private String comment_count;
    private String follower_count;
    private boolean topic_followed;
    private String thumbup_count;
    public String topic_answer_id;
    public String answer_content;
    public String topic_answer;
    public String update_at;
    private String answer_count;
    /**
     * followed is a separate flag that initFollowed fills from topic_followed.
     */
    public boolean answer_followed;
    public boolean answer_thumbup;
    public boolean followed;

    /**
     * When ObjectUtil.isEmpty reports no count, it becomes "1"; otherwise "5" becomes "6".
     */
    public void addThumbup_count() {
        if (ObjectUtil.isEmpty(thumbup_count)) {
            this.thumbup_count = "1";
        } else {
            int tc = Integer.parseInt(thumbup_count) + 1;
            thumbup_count = "" + tc;
        }
    }

    /**
     * Same rule as for thumbups: empty gives "1", and "9" gives "10".
     */
    public void addFollower_count() {
        if (ObjectUtil.isEmpty(follower_count)) {
            this.follower_count = "1";
        } else {
            int fc = Integer.parseInt(follower_count) + 1;
            follower_count = "" + fc;
        }
    }

    /**
     * Adds one comment to the count: empty gives "1", and "2" gives "3".
     */
    public void addComment_count(){
        if (ObjectUtil.isEmpty(comment_count)) {
            this.comment_count = "1";
        } else {
            int cc = Integer.parseInt(comment_count) + 1;
            comment_count = "" + cc;
        }
    }

    /**
     * Never goes below zero: empty gives "0", "0" stays "0", and "3" gives "2".
     */
    public void delFollower_count() {
        if (ObjectUtil.isEmpty(follower_count)) {
            this.follower_count = "0";
        } else {
            int fc = Integer.parseInt(follower_count);
            if (fc > 0) {
                fc--;
            }
            follower_count = "" + fc;
        }
    }

    /**
     * Call this before reading followed; until then it holds its own value, which defaults to
     * false.
     */
    public void initFollowed(){
        this.followed = this.topic_followed;
    }

    public String getAnswer_count() {
        return answer_count;
    }

    /**
     * Formats the raw answer count string for display.
     */
    public String getAnswerCountDesc() {
        return CommonUtils.formatCount(answer_count);
    }

    public String getCommentCountDesc() {
        return CommonUtils.formatCount(comment_count);
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getFollower_count() {
        return follower_count;
    }

    public String getFollowerCountDesc() {
        return CommonUtils.formatCount(follower_count);
    }

    public String getThumbupCountDesc() {
        return CommonUtils.formatCount(thumbup_count);
    }

    public String getThumbup_count() {
        return thumbup_count;
    }

    public void setAnswer_count(String answer_count) {
        this.answer_count = answer_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setFollower_count(String follower_count) {
        this.follower_count = follower_count;
    }

    public void setThumbup_count(String thumbup_count) {
        this.thumbup_count = thumbup_count;
    }
}
