/*
 * Mutable record for one sub-campaign with its identity, type, raw custom properties string,
 * nested Properties and nullable allocation.
 */
package com.seldelix.entity.campaign

class SubCampaign {
    var campaignId: String? = null
    var isSingleCampaign = false
    var type: String? = null
    var campaignName: String? = null
    var name: String? = null
    var customProperties: String? = null
    var properties: Properties? = null
    var allocation: Int? = null
}
