/*
 * Each call creates a new Handler on the main looper, and it serves as RootFeedLoader's lazy
 * initializer.
 */
package com.ixvevel.np.shared.rootfeed

import android.os.Handler
import android.os.Looper

internal object MainHandlerSupplier : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
