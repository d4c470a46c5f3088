// Stand-in for a missing internal of the bundled Colombia ad SDK (its VAST trackers are not in the
// tree): the ad network is not rebuilt. One tracking URL and whether it was sent.
package com.ixvevel.colombia.android.vast;

public class VastTrackingEvent {
    private final String url;
    private final boolean repeatable;
    private boolean tracked;

    public VastTrackingEvent(String url, boolean repeatable, boolean tracked) {
        this.url = url;
        this.repeatable = repeatable;
        this.tracked = tracked;
    }

    public String getUrl() { return url; }

    public boolean isRepeatable() { return repeatable; }

    public boolean isTracked() { return tracked; }

    public void setIsTracked(boolean tracked) { this.tracked = tracked; }
}
