/*
 * Returns 1 only for exactly "scroll_video"; null, empty or any other string gives 0.
 */
package com.ixvevel.np.data.model.section

import android.text.TextUtils

object ScrollVideoChecker {
    fun isScrollVideo(type: String?): Int {
        return if (!TextUtils.isEmpty(type) && type == "scroll_video") 1 else 0
    }
}
