package com.ixvevel.np.shared.settings

object FeatureSettings {
    /**
     * Comma-separated feature names.
     */
    var features: String = "font,bookmark,tts,comment"
    @JvmField
    var defaultEnabled: Boolean = true
    @JvmField
    var enabledFlag: Boolean = false
    @JvmField
    var featureSet: Set<String>? = null
    /** Whether article images zoom on pinch, as the root feed sets it. */
    var imagePinchZoom: Boolean = true

}
