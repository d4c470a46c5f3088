/*
 * A single-method callback that signals some work has finished.
 */
package com.ixvevel.np.shared.utils

interface TaskCallback {
    fun onDone()
}
