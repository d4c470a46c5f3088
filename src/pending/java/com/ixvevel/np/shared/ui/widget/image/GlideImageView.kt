/*
 * A FrameLayout that holds one CustomImageView and loads Glide images into that child. The child
 * is created and added the first time networkImageView is read. Each load builds its options from
 * the image-download setting, the default placeholder and a rounded-corner transform, if
 * setRoundedCorner ran before that load. loadImage pairs a main request with a thumbnail from the
 * same ImageUrls, and setImageUrl loads a single URL. setHeightRatio passes the ratio on to the
 * child, which does the sizing.
 */
package com.ixvevel.np.shared.ui.widget.image

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixvevel.np.core.widget.CustomImageView
import manager.SettingsManager
import model.ImageUrls
import res.ResourceUtil
import util.GlideHelper

class GlideImageView : FrameLayout {

    private lateinit var transforms: BitmapTransformation

    /**
     * lazy makes addView run only once; whichever call reads this first, a load or setHeightRatio,
     * attaches the child.
     */
    val networkImageView: CustomImageView by lazy { CustomImageView(context).also { addView(it) } }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @SuppressLint("CheckResult")
    private fun createRequestOptions(@DrawableRes placeholder: Int): RequestOptions {
        // only cached images are shown while image downloads are turned off
        var requestOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.a)
            .priority(Priority.HIGH)
            .onlyRetrieveFromCache(!SettingsManager.getInstance(context).downloadImages)
        // -1 skips the placeholder; any other id covers both loading and error.
        if (placeholder != -1) {
            requestOptions = requestOptions.placeholder(placeholder).error(placeholder)
        }
        // The transform is applied only if setRoundedCorner has already run; otherwise the
        // lateinit field would throw on access.
        if (::transforms.isInitialized) {
            requestOptions = requestOptions.transform(transforms)
        }
        return requestOptions
    }

    private fun loadUrl(url: String?, @DrawableRes defaultPlaceHolder: Int) {
        if (!GlideHelper.isValidContext(context))
            return
        val requestOptions: RequestOptions = createRequestOptions(defaultPlaceHolder)

        Glide.with(context).load(url)
            .apply(requestOptions)
            .into(networkImageView)
    }

    fun loadImage(imageUrls: ImageUrls?, isSmall: Boolean) {
        // Skips the load without error when GlideHelper.isValidContext rejects the context.
        if (!GlideHelper.isValidContext(context))
            return
        val urls = imageUrls?.getUrls(isSmall)
        val requestOptions: RequestOptions = createRequestOptions(ResourceUtil.getDefaultPlaceholder(context))
        Glide.with(context).load(urls?.d())
            .thumbnail(Glide.with(context).load(urls?.c()))
            .apply(requestOptions)
            .into(networkImageView)
    }

    fun setHeightRatio(ratio: Float) {
        networkImageView.setHeightRatio(ratio)
    }

    fun setImageUrl(url: String?) {
        loadUrl(url, ResourceUtil.getDefaultPlaceholder(context))
    }

    /**
     * radius is in dp with a default of 8 and is converted to pixels; it affects only loads
     * started afterwards.
     */
    fun setRoundedCorner(radius: Int = 8) {
        transforms = RoundedCorners(GlideHelper.dpToPx(radius))
    }
}
