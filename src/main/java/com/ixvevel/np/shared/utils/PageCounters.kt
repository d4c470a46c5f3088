/*
 * Keeps four event tallies that start at zero; outside code can read them but changes each only by
 * one through its increment method.
 */
package com.ixvevel.np.shared.utils

open class PageCounters {
    var viewCount: Int = 0
        private set
    var tapCount: Int = 0
        private set
    var shareCount: Int = 0
        private set
    var openCount: Int = 0
        private set

    fun incrementViewCount() {
        viewCount++
    }

    fun incrementTapCount() {
        tapCount++
    }

    fun incrementShareCount() {
        shareCount++
    }

    fun incrementOpenCount() {
        openCount++
    }
}
