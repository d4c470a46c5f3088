/*
 * Keeps one pending Uri; takePendingUri returns it once and clears it, so later calls return null.
 */
package com.ixvevel.np.shared.adcontrol

import android.net.Uri

object PendingUriHolder {

    private var pendingUri: Uri? = null

    @JvmStatic
    fun setPendingUri(uri: Uri?) {
        pendingUri = uri
    }

    @JvmStatic
    fun takePendingUri(): Uri? {
        val uri = pendingUri
        pendingUri = null
        return uri
    }
}
