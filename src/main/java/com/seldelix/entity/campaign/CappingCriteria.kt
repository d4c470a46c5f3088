/*
 * Describes one capping rule by type, count, time window, days and duration; every field is
 * nullable.
 */
package com.seldelix.entity.campaign

class CappingCriteria {
        var _ct: String? = null
        var type: String? = null
        var count: Int? = null
        var startTime: String? = null
        var endTime: String? = null
        var day: List<String>? = null
        var duration: Int? = null
}
