package com.ixvevel.languages.application

import android.content.Context
import com.ixvevel.languages.navigation.LanguageNavigator
import com.ixvevel.np.core.di.ActivityRouter
import com.ixvevel.np.shared.application.NewsApplication

class LanguagesGDPRApplication : NewsApplication() {
    /**
     * Called once by BaseApplication's appManager getter, which caches the returned router.
     */
    override fun createAppManager(context: Context): ActivityRouter {
        return LanguageNavigator(context)
    }
}
