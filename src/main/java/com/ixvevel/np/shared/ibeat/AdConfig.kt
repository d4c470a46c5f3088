/*
 * A mutable holder bundling an IbeatData config with a news item of either type and its index,
 * which is -1 until set.
 */
package com.ixvevel.np.shared.ibeat

import com.ixvevel.np.data.model.ibeat.IbeatData
import com.ixvevel.np.data.model.news.NewsItem
import com.ixvevel.np.data.model.news.NewsItem2

class AdConfig {
    var primaryConfig: IbeatData? = null
    var article: NewsItem? = null
    var newsItem: NewsItem2? = null
    var index = -1
}
