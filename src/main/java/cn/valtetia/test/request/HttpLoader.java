/*
 * Serves as the single entry point for backend calls, sending them through one shared Volley
 * queue. Callers fill a RequestBuilder, either directly or through get, post or postWithFiles.
 * execute always sends a GET JsonObjectRequest. submit sends a multipart request when files are
 * present and a form POST otherwise. Both wrap the caller's ResultCallback in a CallbackListener
 * tagged with the url as given, rewrite the url's host through the api.server system property, and
 * queue the request.
 */
package cn.valtetia.test.request;

import cn.valtetia.test.Application.ACApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HttpLoader {
    private static final String TAG = HttpLoader.class.getName();
    /**
     * Created once when the class is initialised, so ACApplication.appContext must be set before
     * any HttpLoader method is first used.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(ACApplication.appContext);

    public interface ResultCallback {
        void onSuccess(String url, JSONObject response);

        void onError(String url, VolleyError error);
    }

    /**
     * One instance acts as both the success and the error listener. It reports the url as given by
     * the caller, not the rewritten one, as the tag passed to the callback.
     */
    public static class CallbackListener implements Response.ErrorListener, Response.Listener<JSONObject> {
        private ResultCallback callback = null;
        private String tag = "";

        public CallbackListener(ResultCallback callback, String tag) {
            this.callback = callback;
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            com.orhanobut.logger.Logger.e(error, "");
            if (callback != null) {
                callback.onError(tag, error);
            }
        }

        @Override
        public void onResponse(JSONObject response) {
            com.orhanobut.logger.Logger.i(response.toString());
            if (response != null) {
                if (callback != null) {
                    callback.onSuccess(tag, response);
                }
            }
        }
    }

    public static class RequestBuilder {
        /**
         * execute and submit never read method, saveCache or cacheReadType: execute always sends a
         * GET and submit always sends a POST.
         */
        public int method = Request.Method.POST;
        public boolean saveCache = false;
        /**
         * Stored as an ordinal, so CacheReadTypeWebOnly gives 3.
         */
        public int cacheReadType = CacheReadType.CacheReadTypeWebOnly.ordinal();
        public String url = "";
        public JSONObject params = null;
        /**
         * Starts as an empty list because submit calls size() on it, so setFiles must not be given
         * null.
         */
        public List<File> files = new ArrayList<>();
        public ResultCallback callback = null;

        public RequestBuilder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setFiles(List<File> files) {
            this.files = files;
            return this;
        }

        public RequestBuilder setParams(JSONObject params) {
            this.params = params;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\n").append("method:").append((method == Request.Method.GET ? "GET" : "POST"));
            sb.append("\n").append("isSaveCache:").append(saveCache);
            sb.append("\n").append("cacheReadType:").append(cacheReadType);
            sb.append("\n").append("url:").append(url);
            sb.append("\n").append("params:").append(new com.google.gson.Gson().toJson(params));
            return sb.toString();
        }
    }

    public enum CacheReadType {
        CacheReadTypeCacheOnly,
        CacheReadTypeCacheAndWeb,
        CacheReadTypeCacheOrWeb,
        CacheReadTypeWebOnly
    }

    /**
     * Ignores params and files, builds a GET on the rewritten url, and returns the request it
     * queued.
     */
    public static Request execute(RequestBuilder request) {
        com.orhanobut.logger.Logger.i("向后台发送请求:\n" + request.toString());
        CallbackListener listener = new CallbackListener(request.callback, request.url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(server(request.url), listener, listener);
        return addToQueue(jsonRequest);
    }

    /**
     * 设置了系统属性 api.server (如 http://127.0.0.1:8080) 时, 用它替换 url 的协议和主机, 路径和参数不变
     */
    private static String server(String url) {
        String server = System.getProperty("api.server");
        // The pattern stops at the first /, ? or #, so only the scheme and host (with any port)
        // are replaced; a url without a scheme is left unchanged.
        return server == null ? url : url.replaceFirst("^[A-Za-z]+://[^/?#]+", server);
    }

    private static Request addToQueue(Request<?> request) {
        // A null queue or a null request means nothing is queued, but the request is still
        // returned.
        if (requestQueue != null && request != null) {
            requestQueue.add(request);
        }
        return request;
    }

    /**
     * 发送一个无参的Get请求
     *
     * @param url      请求地址
     * @param callback 回调接口
     * @return Request
     */
    public static Request get(String url, ResultCallback callback) {
        RequestBuilder request = new RequestBuilder().setUrl(url)
                .setCallback(callback);
        // Goes through execute, so the request is a GET with no parameters.
        return execute(request);
    }

    /**
     * 发送一个有参Post请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 回调接口
     */
    public static Request post(String url, JSONObject params, ResultCallback callback) {
        RequestBuilder request = new RequestBuilder().setUrl(url)
                .setParams(params)
                .setCallback(callback);
        // Goes through submit; with the builder's empty file list, this becomes a FormRequest.
        return submit(request);
    }

    /**
     * 表单方式提交带文件的请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param files    文件列表
     * @param callback 回调接口
     * @return Request
     */
    public static Request postWithFiles(String url, JSONObject params, List<File> files, ResultCallback callback) {
        RequestBuilder request = new RequestBuilder().setUrl(url)
                .setParams(params)
                .setFiles(files)
                .setCallback(callback);
        return submit(request);
    }

    private static Request submit(RequestBuilder request) {
        com.orhanobut.logger.Logger.i("向后台发送请求:\n" + request.toString());
        CallbackListener listener = new CallbackListener(request.callback, request.url);
        Request jsonRequest;
        // Any non-empty file list sends multipart, and params then travel as text parts next to
        // the files.
        if (request.files.size() > 0) {
            jsonRequest = new MultipartRequest(server(request.url), request.files, request.params, listener, listener);
        } else {
            jsonRequest = new FormRequest(server(request.url), request.params, listener, listener);
        }
        return addToQueue(jsonRequest);
    }
}
