package app.request;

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
 * GET request for one JSON object. Text before the first "{" and after the last "}" is dropped.
 */
public class JsonModelRequest<T extends JsonModel> extends Request<T> {
    private final Response.Listener<T> responseListener;
    private final Class<T> modelClass;

    public JsonModelRequest(Class<T> clz, String url, Response.Listener<T> responseListener,  Response.ErrorListener listener) {
        super(0, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // If the charset named in the headers is unsupported, the body is decoded with the
            // platform default.
            jsonString = new String(response.e, HttpHeaderParser.parseCharset(response.f));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.e);
        }
        try {
            // keep only the outermost JSON object
            jsonString=jsonString.substring(jsonString.indexOf("{"));
            jsonString=jsonString.substring(0,jsonString.lastIndexOf("}")+1);

            // Both getBytes and the InputStreamReader use the platform default charset, so the two
            // steps match.
            ByteArrayInputStream bais=new ByteArrayInputStream(jsonString.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(bais));
            T t = newModelInstance();
            t.readFrom(reader);
            return Response.i(response, t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(response, e));
        }
    }

    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        // Needs a public no-argument constructor. Reflection failures surface as a ParseError.
        return modelClass.newInstance();
    }

    @Override
    protected void m(Response<T> response, T result) {
        responseListener.n(response,result);
    }
}
