/*
 * Declares an open subclass of LifecycleComponent that only forwards its Context to the
 * superclass.
 */
package com.ixvevel.np.core.base

import android.content.Context

open class ManagedComponent(context: Context) : LifecycleComponent(context)
