/*
 * Sends a POST with a byte body that the caller supplies and that is fixed at construction, and
 * turns the reply into a model of the requested class. Headers are not overridden, so the
 * superclass supplies them. The reply is decoded with its header charset, read leniently into a
 * new model, and delivered to the listener.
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

/**
 * POST request sending a fixed byte body as JSON and parsing the response leniently.
 */
public class JsonBytesRequest<T extends JsonModel> extends VolleyRequest<T> {

    private final ResponseListener<T> listener;
    private final Class<T> modelClass;
    private final byte[] body;

    public JsonBytesRequest(Class<T> modelClass, String url, byte[] body,
            ResponseListener<T> listener, ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // A null or empty body makes getBody defer to the superclass.
        this.body = body;
        this.listener = listener;
        this.modelClass = modelClass;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {

        InputStreamReader in;
        try {
            // The charset defaults to utf-8 when the headers name none; if the named charset is
            // unsupported, the catch falls back to the platform default.
            String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
            in = new InputStreamReader(new ByteArrayInputStream(response.data), charset);
        } catch (Exception e) {
            in = new InputStreamReader(new ByteArrayInputStream(response.data));
        }

        try {
            JsonReader reader = new JsonReader(in);
            // Lenient reading accepts non-strict JSON in the reply.
            reader.setLenient(true);
            T model = newModelInstance();
            model.readFrom(reader);
            return NetworkResponse.success(response,
                    model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Failures in creating or filling the model become a ParseError for the error
            // listener.
            return NetworkResponse.error(new ParseError(response, e));
        }
    }

    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        // Requires a reachable no-argument constructor on modelClass.
        return modelClass.newInstance();
    }

    @Override
    protected void deliverResponse(NetworkResponse<T> response, T model) {
        listener.onResponse(response, model);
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
        // The type is declared as UTF-8 JSON regardless of the bytes given, so callers must encode
        // the body to match.
        return "application/json; charset=UTF-8";
    }

}
