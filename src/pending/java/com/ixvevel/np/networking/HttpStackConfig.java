package com.ixvevel.np.networking;

import j.x;

import javax.net.ssl.SSLSocketFactory;

public class HttpStackConfig {

    /**
     * Always null, so createRequestStack never takes the preset-proxy branch.
     */
    public static x getProxy() {
        return null;
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return null;
    }
}
