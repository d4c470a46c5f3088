package app.request;

import android.text.TextUtils;
import android.util.JsonReader;

import com.ixvevel.np.android.volley.AuthFailureError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.data.model.JsonModel;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Parses a lenient JSON response into a model. A body set with
 * setBody(byte[]) replaces the default request body.
 * @param <T>
 */
public class ByteBodyModelRequest<T extends JsonModel> extends Request<T> {

    private final Response.Listener<T> responseListener;
    private final Class<T> modelClass;
    private byte[] body;
    private Map<String,String> headers;
    private String contentType;

    public ByteBodyModelRequest(Class<T> clz, String url, int method, Response.Listener<T> responseListener, Response.ErrorListener listener) {
        super(method, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        InputStreamReader reader;
        try {
            ByteArrayInputStream bais=new ByteArrayInputStream(response.e);
            // Decodes the body with the charset named in the headers, defaulting to UTF-8. The
            // platform default is used if setting it up fails.
            reader = new InputStreamReader(bais, HttpHeaderParser.parseCharset(response.f,"utf-8"));
        } catch (Exception e) {
            reader = new InputStreamReader(new ByteArrayInputStream(response.e));
        }
        try {
            JsonReader jsonReader = new JsonReader(reader);
            // Lenient mode accepts JSON that strict parsing would reject.
            jsonReader.setLenient(true);
            T t = newModelInstance();
            t.readFrom(jsonReader);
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

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public byte[] q() throws AuthFailureError {
        // A body set by setBody takes priority over the default request body.
        if(body!=null) {
            return body;
        }
        return super.q();
    }

    @Override
    public String r() {
        // An empty or null contentType falls back to the default.
        if(!TextUtils.isEmpty(contentType)) {
            return contentType;
        }
        return super.r();
    }

    @Override
    public Map<String, String> v() throws AuthFailureError {
        // headers is never assigned here, so the default headers are returned.
        return headers==null? super.v():headers;
    }
}
