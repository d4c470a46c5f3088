/*
 * Lists the states a match can be in: none, live, completed or upcoming.
 */
package com.ixvevel.np.data.model.home.match

enum class MatchStatus {
    NONE,
    LIVE,
    COMPLETED,
    UPCOMING
}
