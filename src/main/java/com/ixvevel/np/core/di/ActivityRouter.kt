/*
 * Base router held by the application. Constructing it configures the shared NetworkManager, and
 * its FragmentFactory is built by createHolder on the first read of holder and reused after that.
 */
package com.ixvevel.np.core.di

import android.content.Context
import com.ixvevel.np.core.fragment.FragmentFactory
import com.ixvevel.np.networking.NetworkManager

abstract class ActivityRouter(context: Context) {
    private val lazyHolder: FragmentFactory by lazy { createHolder() }

    init {
        NetworkManager.getInstance().configure(context)
    }

    protected abstract fun createHolder(): FragmentFactory
    abstract fun initialize()

    abstract fun getActivityClass(): Class<*>?

    val holder: FragmentFactory
        get() = lazyHolder

    companion object {
        @JvmStatic
        fun <T: ActivityRouter> getAppManager(context: Context?): T {
            // Needs a non-null context whose application object is a BaseApplication; the cast to
            // T is unchecked, so a wrong T fails only where the result is used.
            val application = context?.applicationContext as BaseApplication
            return application.appManager as T
        }

        /* The same router, as the activities and screens ask for it */
        @JvmStatic
        fun getInstance(context: Context?): ActivityRouter = getAppManager(context)
    }
}
