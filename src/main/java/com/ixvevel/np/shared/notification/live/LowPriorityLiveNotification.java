/*
 * A holder of one notification id, 1101, which differs from the high-priority id 1102, so the two
 * notifications never replace each other.
 */
package com.ixvevel.np.shared.notification.live;

/**
 * The quiet live-score notification, posted and cancelled under this id.
 */
public final class LowPriorityLiveNotification {

    public static final int NOTIFY_ID_LOW_PRIO = 1101;

    private LowPriorityLiveNotification() {
    }
}
