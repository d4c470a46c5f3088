/*
 * Holds one campaign's settings and its sub-campaigns. The criteria, capping and count criteria
 * start empty rather than null, and delay and dwell time start at zero.
 */
package com.seldelix.entity.campaign

class Campaign {
        var properties: Properties? = null
        var campaigns: MutableList<SubCampaign>? = mutableListOf()
        var criteriaList: MutableList<Criteria> = mutableListOf()
    var cappingCriteriaList: MutableList<CappingCriteria> = mutableListOf()
        var countCriteria: CountCriteria =
            CountCriteria()
        var delay: Long = 0
        var dwellTime = 0L
        var retention: String? = null
    var behaviourSegmentId: String? = null
    var campaignId: String? = null
}
