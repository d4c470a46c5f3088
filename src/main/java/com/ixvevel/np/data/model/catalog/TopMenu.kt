/*
 * Parses a JSON array of CatalogEntry objects, drops hidden ones, sorts the rest by order and
 * passes them through CatalogGroup.markAlternateRows before storing them.
 */
package com.ixvevel.np.data.model.catalog

import android.util.JsonReader

import com.ixvevel.np.data.model.JsonModel

class TopMenu(private val fromNav: Boolean) : JsonModel {

    val items = ArrayList<CatalogEntry>()

    private fun isVisible(entry: CatalogEntry): Boolean {
        // An entry whose mcode is "Games" is kept only when fromNav is true; every other entry is
        // kept.
        return if ("Games" == entry.mcode) fromNav else true
    }

    private fun compareByOrder(o1: CatalogEntry, o2: CatalogEntry): Int {
        // Sorts ascending by order, e.g. orders 3, 1, 2 come out as 1, 2, 3.
        return o1.order - o2.order
    }

    override fun readFrom(reader: JsonReader): TopMenu {
        reader.beginArray()
        val list = ArrayList<CatalogEntry>()
        while (reader.hasNext()) {
            val entry = CatalogEntry().readFrom(reader)
            if (isVisible(entry)) {
                list.add(entry)
            }
        }
        // When no entry is visible, items is left as it was rather than cleared.
        if (list.size > 0) {
            list.sortWith { e1, e2 -> compareByOrder(e1, e2) }
            items.clear()
            items.addAll(CatalogGroup.markAlternateRows(list))
        }
        reader.endArray()
        return this
    }

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }
}
