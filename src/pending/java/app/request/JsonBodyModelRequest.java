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

/**
 * Parses a lenient JSON response into a model and declares its body as JSON.
 * @param <T>
 */
public class JsonBodyModelRequest<T extends JsonModel> extends Request<T> {
    /**
     * Every request declares a UTF-8 JSON body, whatever the body actually contains.
     */
    private static final String contentTypeHeader = String.format("application/json; charset=%s", "utf-8");
    private final Response.Listener<T> responseListener;
    private final Class<T> modelClass;
    private String body;

    public JsonBodyModelRequest(Class<T> clz, String url, Response.Listener<T> responseListener, Response.ErrorListener listener) {
        // Method 0 is fixed, so this request sends a body while using the same method as the other
        // GET requests.
        super(0, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        InputStreamReader reader;
        try {
            ByteArrayInputStream bais=new ByteArrayInputStream(response.e);
            reader = new InputStreamReader(bais, HttpHeaderParser.parseCharset(response.f,"utf-8"));
        } catch (Exception e) {
            reader = new InputStreamReader(new ByteArrayInputStream(response.e));
        }
        try {
            JsonReader jsonReader = new JsonReader(reader);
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

    @Override
    public byte[] q() throws AuthFailureError {
        // getBytes uses the platform default charset, while the header declares UTF-8.
        return TextUtils.isEmpty(body)?super.q():body.getBytes();
    }

    @Override
    public String r() {
        return contentTypeHeader;
    }
}
