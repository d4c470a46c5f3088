/*
 * Supplies an optional OkHttp client and SSL socket factory for a custom HTTP stack; as written,
 * both methods return null.
 */
package com.ixvevel.np.networking;

import okhttp3.OkHttpClient;

import javax.net.ssl.SSLSocketFactory;

public class HttpStackConfig {

    public static OkHttpClient getProxy() {
        return null;
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return null;
    }
}
