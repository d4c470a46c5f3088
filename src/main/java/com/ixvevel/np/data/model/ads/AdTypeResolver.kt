/*
 * Maps "ad_dfp" to 1, "ad_dfp100" to 2 and "ad_ctn" to 3; any other string, or null, gives -1.
 */
package com.ixvevel.np.data.model.ads

object AdTypeResolver {
    @JvmStatic
    fun getAdTypeFromString(adType: String?): Int {
        return if (("ad_dfp" == adType)) {
            1
        } else if (("ad_dfp100" == adType)) {
            2
        } else if (("ad_ctn" == adType)) {
            3
        } else {
            -1
        }
    }
}
