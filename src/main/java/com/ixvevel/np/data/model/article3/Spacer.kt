/*
 * An item with no data of its own whose prepare step does nothing.
 */
package com.ixvevel.np.data.model.article3

class Spacer : BaseItem() {
    override fun prepare() {
        // Default
    }
}
