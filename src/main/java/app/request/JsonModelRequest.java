/*
 * Volley GET request that decodes the response text and keeps only the span from the first "{" to
 * the last "}". That span is read with a strict JsonReader into a new model instance, which is
 * delivered to the listener; any error along the way becomes a ParseError.
 */
package app.request;

import android.util.JsonReader;

import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.data.model.JsonModel;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JsonModelRequest<T extends JsonModel> extends VolleyRequest<T> {
    private final NetworkResponse.ResponseListener<T> responseListener;
    private final Class<T> modelClass;

    public JsonModelRequest(Class<T> clz, String url, NetworkResponse.ResponseListener<T> responseListener,  NetworkResponse.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        // For "cb({\"a\":1});" the text becomes "{\"a\":1}". With no "{", substring(-1) throws and
        // the catch returns a ParseError; with a "{" but no "}", the second cut leaves an empty
        // string.
        try {
            // keep only the outermost JSON object
            jsonString=jsonString.substring(jsonString.indexOf("{"));
            jsonString=jsonString.substring(0,jsonString.lastIndexOf("}")+1);

            // getBytes() and the default InputStreamReader both use the platform default charset,
            // so the two steps agree.
            ByteArrayInputStream bais=new ByteArrayInputStream(jsonString.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(bais));
            T t = newModelInstance();
            t.readFrom(reader);
            return NetworkResponse.success(response, t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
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
}
