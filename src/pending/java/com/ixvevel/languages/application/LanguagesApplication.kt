package com.ixvevel.languages.application

import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt generates its component for this class, so it must stay the application class named in the
 * manifest.
 */
@HiltAndroidApp
class LanguagesApplication: MainApplication() {

}
