/*
 * Reads a JSON array into a list of CatalogList objects, handing each the fromNav flag before it
 * parses its element.
 */
package com.ixvevel.np.data.model.catalog

import android.util.JsonReader

import com.ixvevel.np.data.model.JsonModel

class DrawerMenu(private val fromNav: Boolean) : JsonModel {

    val items = ArrayList<CatalogList>()

    override fun readFrom(reader: JsonReader): DrawerMenu {
        reader.beginArray()
        // Cleared first, so reading again replaces the items rather than appending to them.
        items.clear()
        while (reader.hasNext()) {
            val tmp = CatalogList()
            tmp.setIncludeGames(fromNav)
            items.add(tmp.readFrom(reader))
        }
        reader.endArray()
        return this
    }
}
