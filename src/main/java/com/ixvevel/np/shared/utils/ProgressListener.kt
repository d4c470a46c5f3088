/*
 * Single-method callback that receives a ReadingProgress object when reading progress changes.
 */
package com.ixvevel.np.shared.utils

interface ProgressListener {

    fun onProgressChanged(progress: ReadingProgress)
}
