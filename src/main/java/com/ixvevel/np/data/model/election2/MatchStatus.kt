/*
 * Five status values for a match result, including an UNKNOWN state.
 */
package com.ixvevel.np.data.model.election2

enum class MatchStatus {
    LEADING, TRAILING, WON, LOST, UNKNOWN
}
