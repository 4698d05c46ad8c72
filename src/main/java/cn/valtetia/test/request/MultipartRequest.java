/*
 * Builds a multipart/form-data POST that carries files and text fields, and passes the JSON reply
 * to a listener. The constructor fills one MultipartEntity, adding each file as a part under a
 * single field name and then each params entry as a UTF-8 text part. getBodyContentType and
 * getBody both read that same entity, so the boundary in the header matches the one in the body.
 * Reply parsing works as in the form request: invalid JSON or an unsupported charset becomes a
 * ParseError for the error listener.
 */
package cn.valtetia.test.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义请求，支持通过表单方式直接提交文件和普通参数
 */
public class MultipartRequest extends Request<JSONObject> {
    /**
     * Initialised at declaration so that it already exists when the constructor calls buildEntity.
     */
    private MultipartEntity entity = new MultipartEntity();
    private List<File> files = new ArrayList<>();
    private JSONObject params;
    /**
     * Every file uses this one field name, so several files arrive as repeated image_file parts.
     */
    private String fileFieldName = "image_file";//图片的字段名称
    private final Response.Listener<JSONObject> listener;

    public MultipartRequest(String url, List<File> files, JSONObject params,
                            Response.ErrorListener errorListener, Response.Listener<JSONObject> listener) {
        super(Method.POST, url, errorListener);
        // The caller's list is kept as given; a null or empty list adds no file parts.
        this.files = files;
        this.listener = listener;
        this.params = params;
        buildEntity();
    }

    private void buildEntity() {
        if (files != null && files.size() > 0) {
            for (File file : files) {
                entity.addPart(fileFieldName, new FileBody(file));
            }
        }
        try {
            // Text parts are added after the file parts. A null params object throws here and is
            // caught, leaving only the files.
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                // getString turns values that are not strings into their text form; for example,
                // true is sent as "true".
                entity.addPart(key, new StringBody(params.getString(key), Charset.forName("UTF-8")));
            }
        } catch (Exception e) {
            // A failure partway through keeps every part added before it.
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
    public String getBodyContentType() {
        // Returns the multipart type together with the entity's boundary, replacing Volley's
        // default form content type.
        return entity.getContentType().getValue();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Writes the whole entity into memory, including file contents; on an IOException, the
            // bytes written so far are returned.
            entity.writeTo(bos);
        } catch (IOException e) {
            Log.e("MultipartEntityRequest", "", e);
        }
        return bos.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        // No Content-Type header is added here; the type comes from getBodyContentType instead.
        RequestUtils.setMultipartHeaders(headers);
        return headers;
    }
}
