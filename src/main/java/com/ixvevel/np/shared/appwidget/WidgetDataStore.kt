/*
 * Holds one shared, lazily created store whose news item list is set and read by reference. The
 * list is null until setItems is called.
 */
package com.ixvevel.np.shared.appwidget

import com.ixvevel.np.data.model.news.NewsItem2

class WidgetDataStore private constructor() {

    private var items: ArrayList<NewsItem2>? = null

    fun getItems(): ArrayList<NewsItem2>? = items
    fun setItems(value: ArrayList<NewsItem2>?) {
        items = value
    }

    companion object {
        private var instance: WidgetDataStore? = null

        @JvmStatic
        fun getSharedInstance(): WidgetDataStore? {
            // The store is created on the first call, and later calls return the same instance.
            if (instance == null) {
                instance = WidgetDataStore()
            }
            return instance
        }
    }
}
