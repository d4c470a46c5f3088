/*
 * Records when and how often a campaign was shown, counting per session, per day and per day over
 * recent days.
 */
package com.seldelix.entity.campaign

class CampaignStatus{
    var sessionId:String? = null
    var lastShownTime:Long = 0
    var shownCountPerDay:Int = 0
    var shownCountPerSession = 0
    var shownCountPerDayLastXDays = hashMapOf<String,Int>()
    var totalDaysShown = 0
    var createdTime = 0L
    var countResetDate:String? = null
    var count = 0
    var campaignId:String? = null
}
