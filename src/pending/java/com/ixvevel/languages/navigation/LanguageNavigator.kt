package com.ixvevel.languages.navigation

import android.content.Context
import com.ixvevel.languages.activity.LanguageMainActvity
import com.ixvevel.np.shared.adcontrol.SharedAppManager

/**
 * Router whose activity class is LanguageMainActvity.
 */
class LanguageNavigator(context: Context) : SharedAppManager(context) {
    override fun getActivityClass(): Class<*> = LanguageMainActvity::class.java
}
