/*
 * Volley GET request that cuts the response text down to the span from the first "{" to the last
 * "}". It then optionally wraps that span in an object under a configured root key. The result is
 * read with a strict JsonReader into a new model that goes to the listener. setRootKey must be
 * called before parsing, since wrapping reads the field in parseNetworkResponse.
 */
package app.request;

import android.text.TextUtils;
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

public class RootKeyModelRequest<T extends JsonModel> extends VolleyRequest<T> {
    private final NetworkResponse.ResponseListener<T> responseListener;
    private final Class<T> modelClass;
    private String rootKey;
    public RootKeyModelRequest(Class<T> clz, String url, NetworkResponse.ResponseListener<T> responseListener,  NetworkResponse.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }

    public void setRootKey(String rootKey) {
        this.rootKey = rootKey;
    }

    /**
     * With an empty or null root key the payload is unchanged; otherwise it is wrapped only when
     * it begins with one of the listed prefixes, and the key is inserted as is. For example, with
     * key "data", "{\"al_rslt\":[]}" becomes "{\"data\":{\"al_rslt\":[]}}".
     */
    private String wrapWithKey(String rawJsonResponse){
        if(TextUtils.isEmpty(rootKey)) {
            return rawJsonResponse;
        }
        String normalized=rawJsonResponse;
        // Only payloads that start with these prefixes are wrapped.
        if(normalized.startsWith("{\"rgn_rslt")
                ||normalized.startsWith("{\"al_rslt")
                ||normalized.startsWith("{\"cns_rslt")
                ||normalized.startsWith("{\"ttl_seat")
                ){
            // wrap the response in an object under the root key
            normalized="{\""+ rootKey+"\":"+normalized+"}";
        }
        return normalized;
    }
    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        try {
            // Trimming happens before wrapping, so text ahead of the first "{" does not stop a
            // prefix from matching; with no "{", substring(-1) throws and a ParseError is
            // returned.
            String jsonObject=jsonString.substring(jsonString.indexOf("{"));
            String normalizedJsonString = wrapWithKey(jsonObject.substring(0, jsonObject.lastIndexOf("}")+1));

            // getBytes() and the default InputStreamReader both use the platform default charset,
            // so the two steps agree.
            ByteArrayInputStream bais=new ByteArrayInputStream(normalizedJsonString.getBytes());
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
