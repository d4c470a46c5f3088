/*
 * Volley request that sends a string body as JSON and parses the response into a model. The
 * response is decoded with the header charset, read leniently into a reflectively created model
 * and delivered to the listener. The request always declares a UTF-8 JSON content type.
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

/**
 * Parses a lenient JSON response into a model and declares its body as JSON.
 * @param <T>
 */
public class JsonBodyModelRequest<T extends JsonModel> extends VolleyRequest<T> {
    /**
     * Formats to "application/json; charset=utf-8"; getBodyContentType returns it for every
     * request, even when the body falls back to the superclass.
     */
    private static final String contentTypeHeader = String.format("application/json; charset=%s", "utf-8");
    private final NetworkResponse.ResponseListener<T> responseListener;
    private final Class<T> modelClass;
    private String body;

    public JsonBodyModelRequest(Class<T> clz, String url, NetworkResponse.ResponseListener<T> responseListener, NetworkResponse.ErrorListener listener) {
        // GET is fixed, so this request sends a body while using the same method as the other
        // GET requests.
        super(Method.GET, url, listener);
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
            // An unsupported charset name in the headers drops to the platform default charset.
            reader = new InputStreamReader(new ByteArrayInputStream(response.data));
        }
        try {
            JsonReader jsonReader = new JsonReader(reader);
            jsonReader.setLenient(true);
            T t = newModelInstance();
            t.readFrom(jsonReader);
            return NetworkResponse.success(response, t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, from instantiation to reading, is passed on as a ParseError carrying
            // the raw response.
            return NetworkResponse.error(new ParseError(response, e));
        }
    }

    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        return modelClass.newInstance();
    }

    @Override
    protected void deliverResponse(NetworkResponse<T> response, T result) {
        responseListener.onResponse(response, result);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body defers to the superclass; otherwise the string is encoded with
        // String.getBytes(), which uses the platform default charset.
        return TextUtils.isEmpty(body)?super.getBody():body.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return contentTypeHeader;
    }
}
