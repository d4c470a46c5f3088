/*
 * Mutable reading state for one article, with a whole-number completion percentage.
 */
package com.ixvevel.np.shared.utils

class ReadingProgress {
    var viewedItems: Int = 0
    var totalItems: Int = 0
    var completedItems: Int = 0
    var currentIndex: Int = 0

    var articleId: String? = null

    fun getProgressPercent(): Int {
        // E.g. 3 viewed, 2 completed and 20 total give 500 / 20 = 25.
        return (viewedItems + completedItems) * 100 / totalItems
    }
}
