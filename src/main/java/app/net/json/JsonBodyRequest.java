/*
 * Sends a POST whose headers and body are optional and are set after construction through
 * setHeadersAndBody. Until they are set, or when they are empty, the superclass values are used.
 * The reply is decoded to a string, cut down to the span from its first "{" to its last "}", and
 * read strictly into a model. That model is then handed to the listener.
 */
package app.net.json;

import android.util.JsonReader;

import com.android.volley.AuthFailureError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.NetworkResponse.ErrorListener;
import com.ixvevel.np.android.volley.NetworkResponse.ResponseListener;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.data.model.JsonModel;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST request sending an optional JSON body and headers, then parsing only the outermost
 * braces of the response.
 */
public class JsonBodyRequest<T extends JsonModel> extends VolleyRequest<T> {

    private final ResponseListener<T> listener;
    private final Class<T> modelClass;
    private byte[] body;
    private Map<String, String> headers;

    public JsonBodyRequest(Class<T> modelClass, String url,
            ResponseListener<T> listener, ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.modelClass = modelClass;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {

        String jsonString;
        try {
            // UTF-8 applies when the response names no charset.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named charset is unsupported.
            jsonString = new String(response.data);
        }

        try {

            // Drop anything outside the outermost braces.
            jsonString = jsonString.substring(jsonString.indexOf("{"));
            // For example, x{"a":1}y first becomes {"a":1}y; the last "}" is then at index 6, so
            // substring(0, 7) keeps {"a":1}. With no "{" at all, indexOf returns -1, substring
            // throws, and the failure becomes a ParseError. With no "}" after the first "{", the
            // result is an empty string.
            jsonString = jsonString.substring(0, jsonString.lastIndexOf("}") + 1);
            // getBytes() and the InputStreamReader both use the platform default charset, so the
            // trimmed string is decoded the same way it was encoded; unlike the sibling requests,
            // this reader is not set lenient.
            ByteArrayInputStream bAIs = new ByteArrayInputStream(jsonString.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(bAIs));
            T model = newModelInstance();
            model.readFrom(reader);
            return NetworkResponse.success(response,
                    model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return NetworkResponse.error(new ParseError(response, e));
        }
    }

    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        return modelClass.newInstance();
    }

    @Override
    protected void deliverResponse(NetworkResponse<T> response, T model) {
        listener.onResponse(response, model);
    }

    /**
     * Takes effect only if called before the request is sent; a null or empty value for either
     * argument leaves the superclass default in use.
     */
    public void setHeadersAndBody(Map<String, String> headers, byte[] body) {
        this.headers = headers;
        this.body = body;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null || body.length == 0) {
            return super.getBody();
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // An empty map is treated like null and defers to the superclass headers.
        if (headers == null || headers.size() <= 0) {
            return super.getHeaders();
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Reports JSON in UTF-8 whatever bytes were passed to setHeadersAndBody, so callers should
        // encode the body that way.
        return "application/json; charset=UTF-8";
    }

}
