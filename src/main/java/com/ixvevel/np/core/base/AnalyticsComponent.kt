/*
 * Declares an open subclass of BufferedListComponent typed to Any, built from a Context.
 */
package com.ixvevel.np.core.base

import android.content.Context

open class AnalyticsComponent(context: Context) : BufferedListComponent<Any>(context)
