/*
 * An embed web view reporting type "MGID" that loads a slot URL from ConfigManager and hides
 * itself when there is nothing to show. loadForSlot picks the mid-slot or other URL and hands it
 * to setupData, which shows or hides the view. Before that, callers can use canShowEmbed, which
 * checks per-region enablement with the selected region's lowercase code. The view is not
 * collapsible and consumes move gestures.
 */
package com.ixvevel.np.shared.ui.widget.web

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import config.EmbedConfig
import manager.ConfigManager
import manager.RegionManager
import java.util.Locale
import util.GlideHelper
import com.ixvevel.np.nplogger.NpLogger

class MgidWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : EmbedWebView(context, attrs, defStyleAttr) {

    private var currentUrl = ""
    override val embedType: String
        get() = "MGID"

    override val isCollapsible: Boolean
        get() = false

    init {
        // move events are consumed so the embedded page does not scroll
        setOnTouchListener { v: View?, event: MotionEvent -> event.action == MotionEvent.ACTION_MOVE }
    }

    fun loadForSlot(isMidSlot: Boolean) {
        val mgidUrl = ConfigManager
                .getInstance(context).getMgidUrl(isMidSlot)
        setupData(mgidUrl)
    }

    private fun setupData(url: String?) {
        // A null or empty URL, or disabled embeds, hides the view and returns before any load.
        if (url == null || TextUtils.isEmpty(url) || !EmbedConfig.isEnabled()) {
            GlideHelper.hide(this)
            return
        }
        // Exceptions while showing or loading are logged and not rethrown; if loadUrl fails, the
        // view stays shown.
        try {
            GlideHelper.show(this)
            if (url == currentUrl)
                return
            loadUrl(url)
        } catch (e: Exception) {
            NpLogger.logException(e)
        }
    }

    companion object {

        @JvmStatic
        fun canShowEmbed(context: Context, isMidSlot: Boolean): Boolean {
            val regionData = RegionManager.getSelectedRegion(context)
            // With no selected region, code and region are both null, and null is what
            // isMgidEnabled receives.
            val code: String? = regionData?.regionCode
            val region: String? = code?.lowercase(Locale.ROOT);
            val config = ConfigManager.getInstance(context)
            // True only when MGID is enabled for the region and the URL for the requested slot is
            // non-empty.
            return if (config.isMgidEnabled(region)) {
                !TextUtils.isEmpty(config.getMgidUrl(isMidSlot))
            } else false
        }
    }
}
