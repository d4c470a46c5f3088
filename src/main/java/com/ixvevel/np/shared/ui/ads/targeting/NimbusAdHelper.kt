/*
 * Holds ad-targeting settings as mutable global fields, along with helpers that turn targeting
 * data into ad request inputs. A key-value map has its empty entries dropped and is then copied
 * into a Bundle, with an "npa" flag added when personalized ads are off. Section values are joined
 * into one comma-separated string, and banner requests get custom event extras chosen by slot
 * type. The fields are plain statics with no locking, so toBundle reads whatever personalizedAds
 * holds at call time.
 */
package com.ixvevel.np.shared.ui.ads.targeting

import android.os.Bundle
import android.text.TextUtils
import app.article.parser.ContentUtils
import com.valtator.google.NimbusCustomEventBanner
import com.google.android.gms.ads.AdRequest

object NimbusAdHelper {

    @JvmField
    var enabled: Boolean = false

    @JvmField
    var personalizedAds: Boolean = true

    @JvmField
    var counter: Int = 0

    @JvmField
    var adTag: String = ""

    @JvmStatic
    fun removeEmptyValues(map: HashMap<String, String?>): HashMap<String?, String?> {
        val out = HashMap<String?, String?>()
        for ((key, value) in map) {
            // Null or empty keys and values are skipped, so {"a" to "", "b" to "x"} yields {"b" to
            // "x"}.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue
            out[key] = value.toString()
        }
        return out
    }

    @JvmStatic
    fun addBannerExtras(builder: AdRequest.Builder, type: Int) {
        // Types 1 and 2 pick the two 320x50 names; any other value, including 0, falls back to the
        // 300x250 name.
        val adName = when (type) {
            1 -> "320x50_ATF_AOS"
            2 -> "320x50_BTF_AOS"
            else -> "300x250_MREC_AOS"
        }
        builder.addCustomEventExtrasBundle(
            NimbusCustomEventBanner::class.java,
            NimbusCustomEventBanner.newRequestParameters(adName, 4)
        )
    }
    @JvmStatic
    fun buildSectionTargeting(map: HashMap<String, String>): String {
        // A missing key gives null, which is passed on to the joiner like any other value.
        return ContentUtils.joinNonEmpty(
            ",", map["Section"], map["SubSCN"],
            map["LastSubSCN"]
        )
    }

    @JvmStatic
    fun toBundle(targetMap: HashMap<String?, String?>): Bundle {
        val bundle = Bundle()
        // The flag is written before the loop, so a targetMap entry keyed "npa" overwrites it.
        if (!personalizedAds) {
            bundle.putString("npa", "1")
        }
        for ((key, value) in targetMap) {
            bundle.putString(key, value)
        }
        return bundle
    }
}
