/*
 * A holder of one notification id that can't be instantiated; its id differs from the low-priority
 * id 1101.
 */
package com.ixvevel.np.shared.notification.live;

/**
 * The heads-up live-score notification, posted and cancelled under this id.
 */
public final class HighPriorityLiveNotification {

    public static final int NOTIFY_ID_HIGH_PRIO = 1102;

    private HighPriorityLiveNotification() {
    }
}
