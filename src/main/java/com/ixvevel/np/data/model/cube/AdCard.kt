/*
 * Plain holder for an ad card in a cube: four optional strings, each null until set, with no
 * parsing or checks of its own.
 */
package com.ixvevel.np.data.model.cube

import com.ixvevel.np.data.model.cube.card.CubeItem

/**
 * A cube card that shows an ad: its picture, the ad it opens and the deep link it leads to.
 */
class AdCard : CubeItem() {
    var title: String? = null

    var imageUrl: String? = null

    var adUrl: String? = null

    var deeplink: String? = null
}
