/*
 * Lets the caller choose the HTTP method, and optionally override the content type and headers
 * through setters. Each override is read only when the request is sent, and the superclass values
 * are used when one is unset. Replies are decoded with their header charset, read leniently into a
 * new model of modelClass, and delivered to the listener.
 */
package app.request;

import android.text.TextUtils;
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
import java.util.Map;

public class GenericRequest<T extends JsonModel> extends VolleyRequest<T> {

    private final ResponseListener<T> listener;
    private final Class<T> modelClass;
    /**
     * A null or empty value means getBodyContentType returns the superclass content type.
     */
    private String contentType;
    private byte[] body;
    private Map<String, String> headers;

    public GenericRequest(Class<T> modelClass, String url, int method,
            ResponseListener<T> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.modelClass = modelClass;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        InputStreamReader in = null;
        try {
            // Uses utf-8 when the headers name no charset, and the platform default if the named
            // charset is unsupported.
            String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
            in = new InputStreamReader(new ByteArrayInputStream(response.data), charset);
        } catch (Exception e) {
            in = new InputStreamReader(new ByteArrayInputStream(response.data));
        }

        try {
            JsonReader reader = new JsonReader(in);
            // Lenient reading tolerates non-strict JSON.
            reader.setLenient(true);
            T model = newModelInstance();
            model.readFrom(reader);
            return NetworkResponse.success(response,
                    model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Instantiation or read failures are reported as a ParseError.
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
     * Must be called before the request is sent to take effect.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Passing null restores the superclass headers; unlike JsonBodyRequest, an empty map is
     * returned as it is rather than replaced.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null || body.length == 0) {
            return super.getBody();
        }
        return body;
    }

    @Override
    public String getBodyContentType() {
        if (!TextUtils.isEmpty(contentType)) {
            return contentType;
        }
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            return super.getHeaders();
        }
        return headers;
    }

}
