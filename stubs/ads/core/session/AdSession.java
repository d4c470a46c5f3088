// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. The SDK's session: an id and its start.
package ads.core.session;

import android.content.Context;

import java.util.UUID;

public class AdSession {
    private final String id = UUID.randomUUID().toString();
    private final long start = System.currentTimeMillis();

    public AdSession(Context context) {}

    public String getId() { return id; }

    public long getStart() { return start; }
}
