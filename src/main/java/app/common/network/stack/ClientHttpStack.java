/*
 * Runs volley requests synchronously through OkHttp and returns them to volley as Apache
 * HttpResponse objects. performRequest turns the request's URL, merged headers, body and method
 * into an OkHttp request, executes it under the request's timeout, and copies the status, body
 * bytes, content type and headers into a BasicHttpResponse. Without a client, both methods go to
 * the wrapped stack. With a client, only onNetworkChanged does, and only when that stack exists.
 */
package app.common.network.stack;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.ixvevel.np.android.volley.toolbox.NetworkAwareHttpStack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Performs the app's volley requests through the OkHttp client; without a client the given stack
 * performs them.
 */
public class ClientHttpStack implements NetworkAwareHttpStack {
    private final OkHttpClient client;
    private final NetworkAwareHttpStack stack;

    public ClientHttpStack(OkHttpClient client, NetworkAwareHttpStack stack) {
        this.client = client;
        this.stack = stack;
    }

    @Override
    public void onNetworkChanged() {
        if (stack != null) stack.onNetworkChanged();
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (client == null) return stack.performRequest(request, additionalHeaders);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Headers are copied into a new map so that additionalHeaders win on a shared name without
        // altering the request's own map: Accept a in the request and Accept b in
        // additionalHeaders sends b.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> h : headers.entrySet()) builder.header(h.getKey(), h.getValue());
        byte[] body = request.getBody();
        RequestBody requestBody = body == null ? null : RequestBody.create(body, MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            // With a body this method is sent as POST; without one it stays the builder's default
            // GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (requestBody != null) builder.post(requestBody);
                break;
            case Request.Method.GET:
                break;
            case Request.Method.DELETE:
                builder.delete(requestBody);
                break;
            case Request.Method.POST:
                // OkHttp rejects POST, PUT and PATCH without a body, so an empty body with no
                // content type is sent instead.
                builder.post(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
                break;
            case Request.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
                break;
            default:
                // OPTIONS is sent as OPTIONS; TRACE and any other method code are sent as TRACE,
                // without a body.
                builder.method(request.getMethod() == Request.Method.OPTIONS ? "OPTIONS" : "TRACE", null);
        }
        // A derived client applies the request's timeout to the whole call; 0 means no limit in
        // OkHttp, and an expired call or a network failure throws IOException to volley.
        OkHttpClient timed = client.newBuilder().callTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS).build();
        // The body is read into memory before the response closes, so the entity stays readable
        // afterwards; error statuses arrive as responses, not exceptions.
        try (Response response = timed.newCall(builder.build()).execute()) {
            BasicHttpResponse out = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, response.code(), response.message()));
            ResponseBody responseBody = response.body();
            byte[] data = responseBody != null ? responseBody.bytes() : new byte[0];
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(new ByteArrayInputStream(data));
            entity.setContentLength(data.length);
            if (responseBody != null && responseBody.contentType() != null) {
                entity.setContentType(responseBody.contentType().toString());
            }
            out.setEntity(entity);
            for (String name : response.headers().names()) {
                for (String value : response.headers(name)) out.addHeader(name, value);
            }
            return out;
        }
    }
}
