/*
 * Extends the base link data with a chip flag that starts false; setChipVisible overwrites it.
 */
package com.ixvevel.np.shared.notification.deeplink;

/**
 * A deep link to a feed of photos or stories, which may show its section chip.
 */
public class FeedDeeplinkData extends DeeplinkData {
    private boolean chipVisible;

    public void setChipVisible(boolean chipVisible) {
        this.chipVisible = chipVisible;
    }
}
