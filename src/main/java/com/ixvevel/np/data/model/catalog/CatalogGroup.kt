/*
 * Numbers the entries that are not full width from 1 and passes each one's odd or even position to
 * setOddRow. Full-width entries don't advance the count, and the same list is returned.
 */
package com.ixvevel.np.data.model.catalog

object CatalogGroup {

    @JvmStatic
    fun markAlternateRows(catalogListItems: ArrayList<CatalogEntry>): ArrayList<CatalogEntry> {
        if (catalogListItems.size <= 0) return catalogListItems
        var index = 1
        for (entry in catalogListItems) {
            if (!entry.fullWidth) {
                entry.setOddRow(index % 2 != 0)
                index++
            }
        }
        return catalogListItems
    }
}
