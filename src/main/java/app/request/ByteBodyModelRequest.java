/*
 * Volley request that turns the response bytes into a JsonModel and hands it to the response
 * listener. The bytes are decoded with the charset named in the response headers, with UTF-8 as
 * the default, and read through a lenient JsonReader into a fresh model instance. Body, content
 * type and headers fall back to the superclass values whenever this request holds none of its own.
 */
package app.request;

import android.text.TextUtils;
import android.util.JsonReader;

import com.android.volley.AuthFailureError;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.data.model.JsonModel;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Parses a lenient JSON response into a model. A body set with
 * setBody(byte[]) replaces the default request body.
 * @param <T>
 */
public class ByteBodyModelRequest<T extends JsonModel> extends VolleyRequest<T> {

    private final NetworkResponse.ResponseListener<T> responseListener;
    private final Class<T> modelClass;
    private byte[] body;
    private Map<String,String> headers;
    private String contentType;

    public ByteBodyModelRequest(Class<T> clz, String url, int method, NetworkResponse.ResponseListener<T> responseListener, NetworkResponse.ErrorListener listener) {
        super(method, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        InputStreamReader reader;
        try {
            ByteArrayInputStream bais=new ByteArrayInputStream(response.data);
            reader = new InputStreamReader(bais, HttpHeaderParser.parseCharset(response.headers,"utf-8"));
        } catch (Exception e) {
            reader = new InputStreamReader(new ByteArrayInputStream(response.data));
        }
        try {
            JsonReader jsonReader = new JsonReader(reader);
            jsonReader.setLenient(true);
            // Class.newInstance needs an accessible no-argument constructor; a failure there lands
            // in the ParseError branch below.
            T t = newModelInstance();
            t.readFrom(jsonReader);
            // The cache entry is built from the response headers, so Volley can cache the result
            // according to them.
            return NetworkResponse.success(response, t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return NetworkResponse.error(new ParseError(response, e));
        }
    }

    /**
     * Subclasses can override this to supply the model instance in another way.
     */
    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        return modelClass.newInstance();
    }

    @Override
    protected void deliverResponse(NetworkResponse<T> response, T result) {
        responseListener.onResponse(response, result);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Only null falls through; an empty array set here is still sent, as an empty body.
        if(body!=null) {
            return body;
        }
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        if(!TextUtils.isEmpty(contentType)) {
            return contentType;
        }
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers==null? super.getHeaders():headers;
    }
}
