/*
 * Router for this app that only names MainActivity as its activity class, leaving the rest to
 * SharedAppManager.
 */
package com.ixvevel.languages.navigation

import android.content.Context
import com.ixvevel.np.shared.ui.activity.MainActivity
import com.ixvevel.np.shared.adcontrol.SharedAppManager

/**
 * Router whose activity class is MainActivity.
 */
class LanguageNavigator(context: Context) : SharedAppManager(context) {
    override fun getActivityClass(): Class<*> = MainActivity::class.java
}
