/*
 * Sends bid requests as gzip-compressed JSON over OkHttp and routes the results to a listener.
 * initialize builds the client and Gson and registers this instance as the sender that
 * RequestDispatcher uses, so it must run before any dispatch. sendRequest posts asynchronously.
 * The callback parses successful bodies into AdResponse and turns HTTP errors, parse failures and
 * connection failures into error codes, all handled through HttpHelper.
 */
package com.valtator.request;

import android.util.Log;

import com.valtator.Nimbus;
import com.valtator.NimbusError;
import com.valtator.internal.Initializable;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;
import java.util.Map;

public class NimbusHttpClient implements RequestSender.Handler2, Initializable {

    protected Gson gson;
    protected OkHttpClient httpClient;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    // Compresses request bodies with gzip
    public static class GzipRequestInterceptor implements Interceptor {
        @Override public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Requests without a body, and ones that already declare an encoding, pass through
            // unchanged, which avoids compressing twice.
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzip(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override public MediaType contentType() {
                    return body.contentType();
                }

                @Override public long contentLength() {
                    // -1 means the compressed length is unknown in advance, so OkHttp streams the
                    // body without a Content-Length.
                    return -1;
                }

                @Override public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer; without it the body would be
                    // incomplete.
                    gzipSink.close();
                }
            };
        }
    }

    @Override public void initialize() {
        httpClient = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
        // Underscore naming maps Java fields such as sessionId to session_id in JSON. HTML
        // escaping is off, so characters like < are sent as they are.
        gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();
        AdRequestImpl.httpClient = this;
    }

    @Override
    public <T extends AdResponse.Listener & NimbusError.ErrorListener>
    void sendRequest(AdRequest2 adRequest, T listener) {
        // Requires bidRequest.device.ua, so applyDeviceInfo must have run first, as dispatch
        // ensures. The fixed headers come first, then User-Agent and the SDK version are set on
        // top.
        Request request = new Request.Builder()
                .url(adRequest.getUrl())
                .headers(Headers.of(getHeaders()))
                .header("User-Agent", adRequest.bidRequest.device.ua)
                .header("Nimbus-Sdkv", "1.6.3")
                .post(RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(adRequest.bidRequest)))
                .build();

        // Enqueued asynchronously; the callbacks run on an OkHttp worker thread, so listeners are
        // called off the caller's thread.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();

                    // A 2xx response with a body is parsed from the stream. Anything else passes
                    // the status code and the body text, or the status message, to handleError.
                    if (response.isSuccessful() && (body != null)) {
                        handleResponse(gson.fromJson(body.charStream(), AdResponse.class), listener);
                    } else {
                        final String message = body != null ? body.string() : response.message();
                        handleError(response.code(), new RuntimeException(message), listener);
                    }
                } catch (Exception e) {
                    // Parse errors, and exceptions thrown by the listener inside handleResponse,
                    // are both reported as code -2.
                    Nimbus.log(Log.ERROR, e.getMessage() != null ? e.getMessage() : "Error parsing Acme response");
                    handleError(-2, e, listener);
                } finally {
                    // Closing in finally releases the connection on every path.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures use -1, which HttpHelper reports as an unknown network
                // error.
                handleError(-1, e, listener);
            }
        });
    }

    @Override
    public Map getHeaders() {
        return HttpHelper.buildHeaders(this);
    }

    @Override
    public void handleResponse(
            AdResponse adResponse,
            AdResponse.Listener listener
    ) {
        HttpHelper.handleResponse(this, adResponse, listener);
    }

    @Override
    public void handleError(
            int errorCode,
            Exception exception,
            com.valtator.NimbusError.ErrorListener errorListener) {
        HttpHelper.handleError(this, errorCode, exception, errorListener);
    }
}
