/*
 * Persistent key-value cache on one private SharedPreferences file. Dates are stored as epoch
 * milliseconds, plain strings as they are, and string lists as JSON array text. Callers get the
 * single instance and read or write by key; every access opens the preferences through
 * ACApplication.appContext, so that context must be set before first use.
 */
package cn.valtetia.test.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valtetia.test.Application.ACApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地缓存（搜索历史、热词、标签、日期），存在 SharedPreferences 里，应用重启后仍在
 */
public class ListCacheManager {
    /**
     * Created eagerly when the class loads; it holds no fields, so one instance serves every
     * caller.
     */
    private static final ListCacheManager instance = new ListCacheManager();

    public static ListCacheManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Fetched on every call; the platform keeps one SharedPreferences object per file name, so
        // repeated calls return the same object.
        return ACApplication.appContext.getSharedPreferences("list_cache", Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回 null
     */
    public Date getDate(String key) {
        // The contains check tells a missing key apart from a stored 0. Otherwise both would read
        // as 0 and give a Date at the epoch.
        return prefs().contains(key) ? new Date(prefs().getLong(key, 0)) : null;
    }

    public void putDate(String key, Date date) {
        // apply() writes to disk in the background, while reads made through the same object see
        // the new value at once.
        prefs().edit().putLong(key, date.getTime()).apply();
    }

    public String getString(String key) {
        // A missing key reads as "".
        return prefs().getString(key, "");
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * 返回可修改的列表，没有保存过时为空列表
     */
    public List<String> getList(String key) {
        List<String> list = new ArrayList<String>();
        try {
            // The default "[]" turns a missing key into an empty list. A stored value that is not
            // a JSON array is logged and also gives an empty list.
            JSONArray array = new JSONArray(prefs().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putList(String key, List<String> list) {
        // Stored as JSON array text, for example ["a","b"], which is the form getList parses back.
        prefs().edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
