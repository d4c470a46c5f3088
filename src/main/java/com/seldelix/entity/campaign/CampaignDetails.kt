/*
 * Groups a list of campaigns under one event name and matching type.
 */
package com.seldelix.entity.campaign

class CampaignDetails{
    var matchingType : String? = null
    var eventName = ""
    var campaigns = mutableListOf<Campaign>()

}
