/*
 * Reads a JSON object whose topMenu and drawerMenu values are parsed into TopMenu and DrawerMenu;
 * other keys and null values are skipped, and a skipped or absent menu stays null.
 */
package com.ixvevel.np.data.model.catalog

import android.util.JsonReader
import android.util.JsonToken

import com.ixvevel.np.data.model.JsonModel

class MenuConfig : JsonModel {
    var topMenu: TopMenu? = null
        private set
    var drawerMenu: DrawerMenu? = null
        private set
    private var fromNav: Boolean = false

    /**
     * Call this before readFrom: the flag is passed into each menu's constructor during parsing,
     * so later changes don't reach menus already built.
     */
    fun setFromNav(fromNav: Boolean) {
        this.fromNav = fromNav
    }

    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("topMenu" == name) {
                topMenu = TopMenu(fromNav).readFrom(reader)
            } else if ("drawerMenu" == name) {
                drawerMenu = DrawerMenu(fromNav).readFrom(reader)
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
