/*
 * Passes both constructors straight to volley's HurlStack and adds the NetworkAwareHttpStack hook
 * as a no-op, so requests go out exactly as with volley's stack.
 */
package com.ixvevel.np.android.volley.toolbox;

import javax.net.ssl.SSLSocketFactory;

/**
 * The HttpURLConnection stack as a stack of the app's queues.
 */
public class HurlStack extends com.android.volley.toolbox.HurlStack implements NetworkAwareHttpStack {

    public HurlStack() {
        super();
    }

    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
    }

    /** HttpURLConnection keeps no connections of this stack's own, so there is nothing to drop. */
    @Override
    public void onNetworkChanged() {
    }
}
