/*
 * Performs a GET and turns the reply into a model of the requested class, accepting non-strict
 * JSON. The reply is decoded with its header charset. If its first character is "[", it is wrapped
 * as an object before a lenient reader fills a new model, which is then delivered to the listener.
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
import java.io.UnsupportedEncodingException;

/**
 * GET request that tolerates non-strict JSON and accepts a top-level array by wrapping it.
 */
public class LenientJsonRequest<T extends JsonModel> extends VolleyRequest<T> {

    private final ResponseListener<T> listener;
    private final Class<T> modelClass;

    public LenientJsonRequest(Class<T> modelClass, String url,
            ResponseListener<T> listener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.modelClass = modelClass;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        String jsonString;

        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named charset is unsupported.
            jsonString = new String(response.data);
        }

        try {
            // A top-level array is wrapped under a data key; the lenient reader accepts the unquoted name.
            String pre = jsonString.substring(0, 1).trim();
            // Only the very first character is checked: with leading whitespace, substring(0,
            // 1).trim() is empty and no wrapping happens. An empty reply makes substring throw,
            // which ends as a ParseError. For example, [1,2] becomes {data:[1,2]}.
            if (pre.compareTo("[") == 0) {
                jsonString = "{" + "data" + ":" + jsonString + "}";
            }

            // Re-encoding and decoding both use the platform default charset, so the text survives
            // the round trip unchanged.
            ByteArrayInputStream bAIs = new ByteArrayInputStream(jsonString.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(bAIs));
            reader.setLenient(true);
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
}
