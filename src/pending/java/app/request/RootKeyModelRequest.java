package app.request;

import android.text.TextUtils;
import android.util.JsonReader;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.data.model.JsonModel;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * GET request that can wrap known result payloads in an object under rootKey before parsing.
 */
public class RootKeyModelRequest<T extends JsonModel> extends Request<T> {
    private final Response.Listener<T> responseListener;
    private final Class<T> modelClass;
    private String rootKey;
    public RootKeyModelRequest(Class<T> clz, String url, Response.Listener<T> responseListener,  Response.ErrorListener listener) {
        super(0, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }

    public void setRootKey(String rootKey) {
        this.rootKey = rootKey;
    }

    private String wrapWithKey(String rawJsonResponse){
        // Without a root key, the JSON is parsed as it is.
        if(TextUtils.isEmpty(rootKey)) {
            return rawJsonResponse;
        }
        String normalized=rawJsonResponse;
        // Only payloads that start with these prefixes are wrapped. The last prefix has no opening
        // brace, but the input always starts with "{", so it never matches.
        if(normalized.startsWith("{\"rgn_rslt")
                ||normalized.startsWith("{\"al_rslt")
                ||normalized.startsWith("{\"cns_rslt")
                ||normalized.startsWith("\"ttl_seat")
                ){
            // wrap the response in an object under the root key
            normalized="{\""+ rootKey+"\":"+normalized+"}";
        }
        return normalized;
    }
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.e, HttpHeaderParser.parseCharset(response.f));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.e);
        }
        try {
            // Trims to the outermost braces first, so the prefix checks see "{" as the first
            // character.
            String jsonObject=jsonString.substring(jsonString.indexOf("{"));
            String normalizedJsonString = wrapWithKey(jsonObject.substring(0, jsonObject.lastIndexOf("}")+1));

            ByteArrayInputStream bais=new ByteArrayInputStream(normalizedJsonString.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(bais));
            T t = newModelInstance();
            t.readFrom(reader);
            return Response.i(response, t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(response, e));
        }
    }

    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        return modelClass.newInstance();
    }

    @Override
    protected void m(Response<T> response, T result) {
        responseListener.n(response,result);
    }
}
