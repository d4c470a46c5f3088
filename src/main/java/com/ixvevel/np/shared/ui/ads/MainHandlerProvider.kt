/*
 * Each call returns a new Handler bound to the main looper.
 */
package com.ixvevel.np.shared.ui.ads

import android.os.Handler
import android.os.Looper

internal object MainHandlerProvider : () -> Handler {
    public override operator fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
