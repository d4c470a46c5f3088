// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. The VAST data of a video item; the stand-in
// ad server sends none, so its lists are empty.
package com.ixvevel.colombia.android.service;

import java.util.Collections;
import java.util.List;

public class VASTHelper {
    private final NativeItem item;
    private final String mediaFileUrl;

    public VASTHelper(NativeItem item, String mediaFileUrl) {
        this.item = item;
        this.mediaFileUrl = mediaFileUrl;
    }

    public NativeItem getItem() { return item; }

    public String getMediaFileUrl() { return mediaFileUrl; }

    public List<String> getImpressionTrackerUrl() { return Collections.emptyList(); }

    public List<String> getVastTrackingByType(int type) { return Collections.emptyList(); }

    public List<String> getVastProgressEvent(int second) { return Collections.emptyList(); }

    public List<String> getCustomEvents(int second) { return Collections.emptyList(); }

    /** The second at which the start event is due; -1, as there is none. */
    public int getStartNotifyTime() { return -1; }

    public void resetVtEvents() {}
}
