// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. Encodes the characters of a URL that may
// not stand in one (spaces and the like), keeping its structure.
package app.util.common;

import java.net.URI;
import java.net.URL;

public final class UrlEncoder {
    private UrlEncoder() {}

    public static String encode(String url) throws Exception {
        URL u = new URL(url);
        return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef())
                .toASCIIString();
    }
}
