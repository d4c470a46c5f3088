/*
 * Android application class for Hilt, inheriting NewsApplication's behaviour unchanged.
 */
package com.ixvevel.languages.application

import com.ixvevel.np.shared.application.NewsApplication
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class LanguagesApplication: NewsApplication() {

}
