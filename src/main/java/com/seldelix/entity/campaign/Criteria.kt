/*
 * Describes one matching condition by type, identifier, field, value and matching type, with
 * optional date bounds.
 */
package com.seldelix.entity.campaign

class Criteria{
    var type: String? = null
    var identifier: String? = null
    var field: String? = null
    var value: String? = null
    var matchingType: String? = null
    var toDate: String? = null
    var fromDate: String? = null
    var criteriaType: String? = null
}
