/*
 * Returns drawable, style and color values chosen by the theme mode from
 * AppUtils.getThemeSelection, and sets a few views from them. Every theme check compares the mode
 * with 1, so any other value gets the default variant. The two color-array methods also read a
 * second flag, either passed in or taken from isDetailLayout. They return three slots that callers
 * index by position.
 */
package com.ixvevel.np.shared.appwidget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import com.ixvevel.np.data.model.news.NewsItem2
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.utils.RemoteConfigManager.Companion.isDetailLayout

/**
 * Theme-dependent icons and colors; a theme mode of 1 selects the dark variants.
 */
object WidgetDrawables {

    @JvmStatic
    fun getPushSettingsIcon(context: Context?): Int {
        return if (AppUtils.getThemeSelection(context) == 1)
            R.drawable.ic_pushnotif_settings_dark
        else
            R.drawable.ic_pushnotif_settings_default
    }

    @JvmStatic
    fun getClearNotificationIcon(context: Context?): Int {
        return if (AppUtils.getThemeSelection(context) == 1)
            R.drawable.dark_clear_notificaton
        else
            R.drawable.white_clear_notificaton
    }


    @JvmStatic
    fun getDetailBackIcon(context: Context?): Int {
        return if (AppUtils.getThemeSelection(context) == 1)
            R.drawable.detail_back_dark
        else
            R.drawable.detail_back_default
    }


    @JvmStatic
    fun getImagePlaceholderIcon(context: Context): Int {
        return if (AppUtils.getThemeSelection(context) == 1)
            R.drawable.image_placeholder_rectangle_dark
        else
            R.drawable.image_placeholder_rectangle
    }

    @JvmStatic
    fun getBackArrowIcon(context: Context?): Int {
        return if (AppUtils.getThemeSelection(context) == 1)
            R.drawable.ic_arrow_back_black_dark_24dp
        else
            R.drawable.ic_arrow_back_black_24dp
    }

    /** The screen theme: a theme mode of 1 selects the dark theme. */
    @JvmStatic
    fun getThemeResId(context: Context?): Int {
        return if (AppUtils.getThemeSelection(context) == 1) R.style.DarkTheme else R.style.DefaultTheme
    }

    /**
     * Resolves a color resource to an ARGB int through ContextCompat. It is used for the third
     * slot of getIndicatorColors.
     */
    @JvmStatic
    fun getColor(context: Context, res: Int): Int {
        return ContextCompat.getColor(context, res)
    }

    @JvmStatic
    fun getMenuIconColors(context: Context, isFlagOn: Boolean): IntArray {
        // Slots 0 and 1 hold parsed colors, but slot 2 holds a drawable resource id. For example,
        // the light theme with the flag on gives #f6f6f6, #d8d8d8 and ic_menu_horizontal_default.
        // In the dark theme the flag is ignored.
        val colors = IntArray(3)
        if (AppUtils.getThemeSelection(context) == 1) {
            colors[0] = Color.parseColor("#000000")
            colors[1] = Color.parseColor("#6c6c6c")
            colors[2] = R.drawable.ic_menu_horizontal
        } else {
            colors[0] = if (isFlagOn) Color.parseColor("#f6f6f6") else Color.parseColor("#e9e9ea")
            colors[1] = Color.parseColor("#d8d8d8")
            colors[2] = R.drawable.ic_menu_horizontal_default
        }
        return colors
    }

    @JvmStatic
    fun getIndicatorColors(context: Context): IntArray {
        val isFlagOn = context.isDetailLayout()
        // Here all three slots are colors, and slot 2 is the same resolved color in both themes.
        // For example, the dark theme with the flag off gives #000000, #999999 and final_red.
        val colors = IntArray(3)
        if (AppUtils.getThemeSelection(context) == 1) {
            colors[0] = Color.parseColor("#000000")
            colors[1] = if (isFlagOn) Color.parseColor("#909090") else Color.parseColor("#999999")
        } else {
            colors[0] = if (isFlagOn) Color.parseColor("#f6f6f6") else Color.parseColor("#e9e9ea")
            colors[1] = if (isFlagOn) Color.parseColor("#ced2d5") else Color.parseColor("#666666")
        }
        colors[2] = getColor(context, R.color.final_red)
        return colors
    }
    @JvmStatic
    fun setNavDrawerIcon(context: Context?, drawerToggle: ActionBarDrawerToggle?) {
        // With no toggle, nothing is changed.
        if (drawerToggle == null) return
        // Only the indicator drawable is swapped, and the toggle's other state is left as it is.
        drawerToggle.setHomeAsUpIndicator(
            if (AppUtils.getThemeSelection(context) == 1)
                R.drawable.nav_drawer_dark else R.drawable.nav_drawer_default
        )
    }


    @JvmStatic
    fun setIndicatorIcon(iconIndicator: ImageView, newsItem: NewsItem2) {
        val resId =
            getMediaIconRes(newsItem.getType(), newsItem.isVideo())

        // Zero from getMediaIconRes means no icon, so the view is hidden with GONE and takes no
        // layout space.
        if (resId != 0) {
            iconIndicator.setImageResource(resId)
            iconIndicator.visibility = View.VISIBLE
        } else {
            iconIndicator.visibility = View.GONE
        }
    }

    // type 4 gets the video icon, type 8 the gallery icon
    private fun getMediaIconRes(type: Int, video: Boolean): Int {
        // The video flag is checked first, so a video item of type 8 still gets the video icon.
        return if (video || type == 4) {
            R.drawable.video_play_red
        } else if (type == 8) {
            R.drawable.gallery_icon_red
        } else {
            0 // NO ICON for other types
        }
    }

}
