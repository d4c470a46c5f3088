/*
 * Holds paging state (page, limit, count, hasMore) and the dot style values for a dotted line. The
 * style fields are reached through explicit getters and setters rather than Kotlin properties.
 */
package com.ixvevel.np.data.model.dottedline

class DottedLineConfig {
    var page: Int = 0
    var limit: Int = 0
    var count: Int = 0
    var hasMore: Boolean = false

    // Dot style read by CircularDottedLineView.updateStyle, set through Java-style setters
    private var dotRadius: Int = 0
    /**
     * Every style value is 0 or false until its setter runs.
     */
    private var dotColor: Int = 0
    private var dotSpacing: Int = 0
    private var doubleLine: Boolean = false

    fun getDotRadius(): Int = dotRadius
    fun setDotRadius(dotRadius: Int) { this.dotRadius = dotRadius }
    fun getDotColor(): Int = dotColor
    fun setDotColor(dotColor: Int) { this.dotColor = dotColor }
    fun getDotSpacing(): Int = dotSpacing
    fun setDotSpacing(dotSpacing: Int) { this.dotSpacing = dotSpacing }
    fun isDoubleLine(): Boolean = doubleLine
    fun setDoubleLine(doubleLine: Boolean) { this.doubleLine = doubleLine }
}
