/*
 * Sends a JSON object to the server as a URL-encoded form POST through Volley and passes the
 * parsed JSON reply to a listener. The constructor turns the params into a UTF-8 form entity once.
 * getBody writes out that stored entity whenever Volley asks for it, and getHeaders adds the form
 * content type through RequestUtils. parseNetworkResponse decodes the reply bytes with the charset
 * taken from the response headers and parses them as JSON. deliverResponse then hands the result
 * to the listener.
 */
package cn.valtetia.test.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义请求，适用于表单形式提交
 */
public class FormRequest extends Request<JSONObject> {
    private static final String TAG = FormRequest.class.getName();
    private JSONObject params;
    /**
     * Stays null if building the form fails, and getBody then sends an empty body.
     */
    private UrlEncodedFormEntity entity = null;
    private final Response.Listener<JSONObject> listener;

    public FormRequest(String url, JSONObject params, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
        // Must run after params is assigned, because buildEntity reads it.
        buildEntity();
    }

    private void buildEntity() {
        List<NameValuePair> list = new ArrayList<>();
        try {
            // A null params object throws here and is caught below, which leaves entity null.
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Values are read with getString, so a value that is not a string is sent as its
                // text form; for example, the number 5 becomes "5".
                list.add(new BasicNameValuePair(key, params.getString(key)));
            }
            entity = new UrlEncodedFormEntity(list, "UTF-8");
        } catch (Exception e) {
            // Any failure is only logged, and the request is still built, with an empty body.
            com.orhanobut.logger.Logger.e(e, "");
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (VolleyLog.DEBUG && response.headers != null) {
            for (Map.Entry<String, String> entry : response
                    .headers.entrySet()) {
                VolleyLog.d(entry.getKey() + "=" + entry.getValue());
            }
        }
        // A body that cannot be parsed or decoded is delivered to the error listener as a
        // ParseError.
        JSONObject json = new JSONObject();
        try {
            // The charset comes from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when the header names none.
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

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Returns an empty array when entity is null, and whatever bytes were written before an
        // IOException when writing fails.
        if (entity != null) {
            try {
                entity.writeTo(bos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default headers are an immutable empty map, so a fresh HashMap replaces it
        // before any entries are added.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        RequestUtils.setFormHeaders(headers);
        return headers;
    }
}
