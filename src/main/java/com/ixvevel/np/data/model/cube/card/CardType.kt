package com.ixvevel.np.data.model.cube.card

/**
 * Types a [CubeItem] can have.
 */
enum class CardType {
    /**
     * Also the value CubeItem.fromKey returns for empty or unknown keys.
     */
    AD,

    Election,

    Cricket,

    News
}
