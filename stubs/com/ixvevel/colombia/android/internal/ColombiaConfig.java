// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. Where the ad server is, and its timeouts.
package com.ixvevel.colombia.android.internal;

import android.content.Context;

import com.ixvevel.colombia.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ColombiaConfig {
    /** Set only by a test that serves the ad server from a port of its own. */
    public static volatile String serverUrlOverride;

    private ColombiaConfig() {}

    public static long getGamTimeout() { return 10_000L; }

    public static int getGamErrorCode() { return 3; }

    /** The ad server's base URL: the app's setting R.string.colombia_ad_server. */
    public static String getServerUrl() {
        if (serverUrlOverride != null) return serverUrlOverride;
        Context c = ContextHolder.getContext();
        return c == null ? null : c.getString(R.string.colombia_ad_server);
    }

    /** GETs a path of the ad server; any answer but 200 is an IOException. */
    public static String fetch(String path) throws IOException {
        String base = getServerUrl();
        if (base == null) throw new IOException("no ad server");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("ad server answered " + c.getResponseCode());
            return new String(readAll(c.getInputStream()), "UTF-8");
        } finally {
            c.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
