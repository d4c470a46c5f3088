/*
 * The static steps run in order: open, configure, writeData, then disconnect. configure must come
 * before writeData because getOutputStream connects, after which the method and output settings
 * can no longer change. writeData sends the body as UTF-8, matching the charset named in the
 * header, and closes the stream; reading the response is left to the caller.
 */
package com.ixvevel.ibeatsupport.cache2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection steps of a POST: open, set up, write the body, release.
 */
public class HttpHelper {

    public static HttpURLConnection openConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    public static void configure(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    }

    public static void writeData(HttpURLConnection connection, String data) throws IOException {
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.getBytes("UTF-8"));
        }
    }

    /** Null-safe, since the caller may get here before a connection was opened. */
    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
