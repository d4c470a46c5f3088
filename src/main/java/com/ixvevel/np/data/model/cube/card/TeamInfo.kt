package com.ixvevel.np.data.model.cube.card

/**
 * Title, subtitle and a visibility flag.
 */
class TeamInfo {
    var title: String? = null

    var subtitle: String? = null

    var visible: Boolean = false

    /**
     * Named companion object; it declares no members of its own.
     */
    companion object ElectionMetaFactory
}
