/*
 * Holds nullable campaign identifiers and an in-app notification title, all starting as null.
 */
package com.seldelix.entity.campaign

data class GrxInappNotificationMetaData(
        var campaignId: String? = null,
        var campaignType: String? = null,
        var campaignName: String? = null,
        var inappNotificationTitle: String? = null,
)
