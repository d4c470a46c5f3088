/*
 * Makes the base stack open each connection through a fixed local HTTP proxy and passes it to
 * Firebase Performance's instrument wrapper so that the traffic is still measured.
 * VolleyRequestManager builds this stack when the running_test resource flag is set.
 */
package com.ixvevel.np.networking;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvevel.np.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class ProxyHttpStack extends HurlStack {

    // Routes every connection through a local HTTP proxy
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        URLConnection connection = url.openConnection(
                new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", 2000)));
        // The cast throws ClassCastException for a URL whose connection is not HTTP or HTTPS.
        return (HttpURLConnection) FirebasePerfUrlConnection.instrument(connection);
    }

}
