package com.ixvevel.np.data.model.dottedline

/**
 * Plain paging state. Every field starts at zero or false.
 */
class DottedLineConfig {
    var page: Int = 0
    var limit: Int = 0
    var count: Int = 0
    var hasMore: Boolean = false
}
