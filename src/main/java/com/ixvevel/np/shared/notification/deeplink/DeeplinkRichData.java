/*
 * Adds one flag, false by default, to the base link data, and hasCarousel reports it.
 */
package com.ixvevel.np.shared.notification.deeplink;

/**
 * A deep link from a rich notification, which may carry a carousel of stories.
 */
public class DeeplinkRichData extends DeeplinkData {
    private boolean carousel;

    public boolean hasCarousel() {
        return carousel;
    }
}
