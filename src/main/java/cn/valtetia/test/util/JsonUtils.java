/*
 * Converts request beans into JSONObject parameters and reads the server's response envelope.
 * isSuccess and getMsg look at code and msg. The parse and get methods pull data, or a key inside
 * data, and map it with one shared Gson instance. Missing parts never throw here: objects and
 * arrays come back as null, lists come back empty and strings come back as "". handleError covers
 * transport failures, which never reach the envelope checks.
 */
package cn.valtetia.test.util;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求参数与服务端返回的处理。返回格式: {"code":0,"msg":"…","data":…}，code 为 0 表示成功，
 * 否则 msg 是给用户看的失败原因。"Nested" 的方法都读 data 里面的 key。
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /* ---------- 请求参数 ---------- */

    /**
     * bean 的 public 字段（含继承的 key、cur_page、page_size），值为 null 的不发送
     */
    public static JSONObject buildParams(Object bean) {
        JSONObject params = new JSONObject();
        try {
            // getFields returns public fields only, inherited ones included, which is why the
            // base-class paging fields are sent too.
            for (Field field : bean.getClass().getFields()) {
                Object value = field.get(bean);
                // Static fields are skipped so constants never become parameters; null values are
                // left out entirely instead of being sent as JSON null.
                if (!Modifier.isStatic(field.getModifiers()) && value != null) {
                    params.put(field.getName(), value);
                }
            }
        } catch (Exception e) {
            // Any reflection or put failure ends the loop, and the parameters gathered so far are
            // still returned.
            Logger.e(e, "");
        }
        return params;
    }

    public static JSONObject buildParams() {
        return new JSONObject();
    }

    /* ---------- 返回结果 ---------- */

    /**
     * 没有 code（如无法解析时得到的 {}）算失败
     */
    public static boolean isSuccess(JSONObject json) {
        // The default -1 makes a missing code a failure. optInt also coerces a string "0" to 0,
        // which counts as success.
        return json.optInt("code", -1) == 0;
    }

    public static String getMsg(JSONObject json) {
        return json.optString("msg", "");
    }

    /**
     * 请求失败（网络或服务器错误）：记录日志并提示用户
     */
    public static void handleError(String url, VolleyError error) {
        Logger.e(error, url);
        ToastUtils.showBusyError();
    }

    public static <T> T parseData(JSONObject json, Class<T> clazz) {
        // Returns null when data is missing or is not an object.
        return fromJson(json.optJSONObject("data"), clazz);
    }

    public static <T> List<T> parseList(JSONObject json, Class<T> clazz) {
        return toList(getDataArray(json), clazz);
    }

    public static <T> T parseNestedData(JSONObject json, String key, Class<T> clazz) {
        JSONObject data = json.optJSONObject("data");
        // Returns null when either data or the key inside it is not an object.
        return data == null ? null : fromJson(data.optJSONObject(key), clazz);
    }

    public static <T> List<T> parseNestedList(JSONObject json, String key, Class<T> clazz) {
        return toList(getNestedArray(json, key), clazz);
    }

    public static String getNestedString(JSONObject json, String key) {
        JSONObject data = json.optJSONObject("data");
        // Returns "" when data is absent or the key is missing.
        return data == null ? "" : data.optString(key, "");
    }

    public static JSONArray getDataArray(JSONObject json) {
        return json.optJSONArray("data");
    }

    public static JSONArray getNestedArray(JSONObject json, String key) {
        JSONObject data = json.optJSONObject("data");
        return data == null ? null : data.optJSONArray(key);
    }

    private static <T> T fromJson(JSONObject object, Class<T> clazz) {
        // Goes through the JSON text so that Gson maps it onto the fields of clazz.
        return object == null ? null : gson.fromJson(object.toString(), clazz);
    }

    /**
     * 没有数组时返回空列表，不返回 null
     */
    private static <T> List<T> toList(JSONArray array, Class<T> clazz) {
        if (array == null) {
            return new ArrayList<T>();
        }
        // TypeToken.getParameterized builds the type ArrayList of clazz at runtime, so Gson
        // creates clazz items instead of maps. For example, User.class gives a List of User.
        return gson.fromJson(array.toString(), TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
