/*
 * Sends a POST whose body is a JSON object holding the given email and code, and turns the reply
 * into a model of the requested class. The body bytes and the single Content-Type header are built
 * once in the constructor and then only returned by getBody and getHeaders when the request is
 * sent. When a reply arrives, parseNetworkResponse decodes it with the charset named in its
 * headers, reads it leniently into a fresh model, and deliverResponse passes that model to the
 * listener.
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
import com.ixvevel.np.nplogger.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request sending email and code as a JSON object, with a fixed Content-Type header,
 * and parsing the reply leniently.
 */
public class EmailCodeRequest<T extends JsonModel> extends VolleyRequest<T> {

    private final ResponseListener<T> listener;
    private final Class<T> modelClass;
    private final byte[] body;
    private final Map<String, String> headers;

    public EmailCodeRequest(Class<T> modelClass, String url, String email, String code,
            ResponseListener<T> listener, ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // Body and headers are built before the listeners are stored; buildBody returns null if
        // building or encoding the JSON throws, and getBody then falls back to the superclass
        // body.
        this.body = buildBody(email, code);
        this.headers = buildHeaders();
        this.listener = listener;
        this.modelClass = modelClass;
    }

    private Map<String, String> buildHeaders() {
        final HashMap<String, String> h = new HashMap<String, String>();
        h.put("Content-Type", "application/json");
        return h;
    }

    /**
     * Produces the UTF-8 bytes of an object with exactly two keys, "email" and "code", matching
     * the charset declared by getBodyContentType.
     */
    private byte[] buildBody(String email, String code) {
        try {
            final JSONObject object = new JSONObject();
            object.put("email", email);
            object.put("code", code);
            return object.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // The failure is only logged, so the request is still sent, just without this JSON
            // body.
            AppLogger.printException(e);
        }

        return null;

    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {

        InputStreamReader in = null;
        try {
            // The charset comes from the Content-Type header, defaulting to utf-8; if it names a
            // charset the reader does not support, the catch below falls back to the platform
            // default charset.
            String charset = HttpHeaderParser.parseCharset(response.headers,
                    "utf-8");
            in = new InputStreamReader(new ByteArrayInputStream(response.data), charset);
        } catch (Exception e) {
            in = new InputStreamReader(new ByteArrayInputStream(response.data));
        }

        try {
            JsonReader reader = new JsonReader(in);
            // Lenient mode lets the reader accept non-strict JSON, such as unquoted names or
            // single-quoted strings.
            reader.setLenient(true);
            T model = newModelInstance();
            model.readFrom(reader);
            return NetworkResponse.success(response,
                    model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, from creating the model to reading it, is reported as a ParseError
            // wrapping the reply, so the error listener runs instead of the response listener.
            return NetworkResponse.error(new ParseError(response, e));
        }
    }

    /**
     * Needs a no-argument constructor on modelClass that can be reached by reflection; it is
     * protected so a subclass can supply the instance another way.
     */
    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        return modelClass.newInstance();
    }

    @Override
    protected void deliverResponse(NetworkResponse<T> response, T model) {
        listener.onResponse(response, model);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body defers to the superclass body.
        if (body == null || body.length == 0) {
            return super.getBody();
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            return super.getHeaders();
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Declared as JSON in UTF-8, the same encoding buildBody uses.
        return "application/json; charset=UTF-8";
    }
}
