package com.ixvevel.np.data.model.home

/**
 * A ranked entry with a label, value, unit and note.
 */
class Reading {
    /**
     * Plain holder; nothing here reads it from JSON.
     */
    var rank: Int = 0

    var label: String? = null

    var value: String? = null

    var unit: String? = null

    var note: String? = null
}
