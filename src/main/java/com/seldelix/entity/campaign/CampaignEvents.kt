/*
 * Event name constants for notification outcomes; each value is the same text as its constant's
 * name.
 */
package com.seldelix.entity.campaign

object CampaignEvents {
    const val NOTI_OPENED = "NOTI_OPENED"
    const val NOTI_DELIVERED = "NOTI_DELIVERED"
    const val NOTI_SENT_SUCCESS = "NOTI_SENT_SUCCESS"
    const val NOTI_CLOSED = "NOTI_CLOSED"
    const val NOTI_NOT_EXIST = "NOTI_NOT_EXIST"
    const val NOTI_CRITERION_FAILED = "NOTI_CRITERION_FAILED" // if criteria failed
}
