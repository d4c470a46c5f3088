/*
 * Exposes ActivityTracker under this name without adding any behaviour.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import com.ixvevel.np.core.di.ActivityTracker

class CoreManager(context: Context) : ActivityTracker(context)
