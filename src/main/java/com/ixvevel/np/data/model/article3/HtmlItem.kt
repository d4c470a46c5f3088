/*
 * Holds an item's raw text; its prepare step does nothing.
 */
package com.ixvevel.np.data.model.article3

class HtmlItem : BaseItem() {
    var text: String? = null

    override fun prepare() {
        // Default
    }
}
