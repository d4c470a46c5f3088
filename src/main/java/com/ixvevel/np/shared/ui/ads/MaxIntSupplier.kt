/*
 * Returns a random Int from zero up to, excluding, Int.MAX_VALUE.
 */
package com.ixvevel.np.shared.ui.ads

import kotlin.random.Random

internal object MaxIntSupplier : () -> Int {
    public override operator fun invoke(): Int {
        return Random.nextInt(Int.MAX_VALUE)
    }
}
