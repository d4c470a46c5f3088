/*
 * Performs a GET and places the whole reply under a "data" key before a strict reader fills a new
 * model of the requested class. The parsed model is then handed to the listener.
 */
package app.request;

import android.util.JsonReader;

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
 * GET request whose body is wrapped as the value of a "data" key before the model reads
 * it, so the model always sees one object.
 */
public class WrappedJsonRequest<T extends JsonModel> extends VolleyRequest<T> {

    private final ResponseListener<T> listener;
    private final Class<T> modelClass;

    public WrappedJsonRequest(Class<T> modelClass, String url,
            ResponseListener<T> listener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.modelClass = modelClass;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        // Decoded with the platform default charset; the charset in the response headers is not
        // consulted here.
        String jsonString = new String(response.data);
        try {
            // The payload is wrapped under a "data" key before the model reads it.
            jsonString = "{\"" + "data" + "\"" + ": " + jsonString + "}";
            // For example, [1,2] becomes {"data": [1,2]} and {"a":1} becomes {"data": {"a":1}};
            // the reader is not lenient, so the reply itself must be strict JSON.
            ByteArrayInputStream bAIs = new ByteArrayInputStream(jsonString.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(bAIs));
            T model = newModelInstance();
            model.readFrom(reader);
            return NetworkResponse.success(response,
                    model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure in creating or reading the model becomes a ParseError for the error
            // listener.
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

}
