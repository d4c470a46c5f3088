/*
 * Declares an open class with no members or constructor parameters, available for subclassing.
 */
package com.ixvevel.np.core.base

open class AppStartUpManager
