/*
 * Process-wide briefs pager position; @JvmStatic exposes static accessors to Java.
 */
package com.ixvevel.np.shared.briefs

/**
 * Position of the briefs pager kept for the app session; a new session starts it at 0.
 */
object BriefsState {
    @JvmStatic
    var position = 0
}
