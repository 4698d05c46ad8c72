package cn.valtetia.test.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Get返回json的类
 */
public class JsonObjectRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;

    public JsonObjectRequest(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener) {
        // In this constructor the error listener comes before the success listener.
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (VolleyLog.DEBUG && response.headers != null) {
            for (Map.Entry<String, String> entry : response
                    .headers.entrySet()) {
                VolleyLog.d(entry.getKey() + "=" + entry.getValue());
            }
        }
        // A body that is not valid JSON, or that uses an unsupported charset, is delivered to
        // the error listener as a ParseError, so callers see it through onError.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(json,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
