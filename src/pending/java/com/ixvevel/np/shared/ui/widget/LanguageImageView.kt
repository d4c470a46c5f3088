/*
 * Loads remote images into itself with Glide and can size its own height from its width. State is
 * stored first and applied later: the rounded-corner transform is read each time request options
 * are built, so setRoundedCorner must come before a load to affect it. loadImage pairs a main
 * request with a thumbnail request from the same ImageUrls and honours the image-download setting.
 * loadUrl builds its own options and uses neither that setting nor the transform. A ratio set
 * through setHeightRatio takes over measurement in onMeasure.
 */
package com.ixvevel.np.shared.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import manager.SettingsManager
import model.ImageUrls
import res.ResourceUtil
import util.GlideHelper

class LanguageImageView : AppCompatImageView {

    /**
     * Stays uninitialized until setRoundedCorner runs; the isInitialized check lets earlier loads
     * go ahead with no transform instead of throwing.
     */
    private lateinit var transforms: BitmapTransformation

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @SuppressLint("CheckResult")
    private fun createRequestOptions(@DrawableRes placeholder: Int): RequestOptions {
        // only cached images are shown while image downloads are turned off
        var requestOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.a)
            .priority(Priority.HIGH)
            .onlyRetrieveFromCache(!SettingsManager.getInstance(context).downloadImages)
        // -1 means no placeholder; any other id is used both while loading and on error.
        if (placeholder != -1) {
            requestOptions = requestOptions.placeholder(placeholder).error(placeholder)
        }
        if (::transforms.isInitialized) {
            requestOptions = requestOptions.transform(transforms)
        }
        return requestOptions
    }

    fun loadImage(imageUrls: ImageUrls?, @DrawableRes defaultPlaceHolder: Int, isSmall: Boolean) {
        // Nothing is loaded, and no exception is thrown, when GlideHelper.isValidContext rejects
        // this view's context.
        if (!GlideHelper.isValidContext(context))
            return

        // A null imageUrls gives null urls, and both requests below then receive a null model.
        val urls = imageUrls?.getUrls(isSmall)
        val requestOptions: RequestOptions = createRequestOptions(defaultPlaceHolder)
        // The second request is passed as the thumbnail, so its image can show until the main one
        // arrives.
        Glide.with(context).load(urls?.d())
            .thumbnail(Glide.with(context).load(urls?.c()))
            .apply(requestOptions)
            .into(this)
    }

    fun loadImageAutoSize(imageUrls: ImageUrls?, isSmall: Boolean) {
        loadImage(imageUrls, ResourceUtil.getDefaultPlaceholder(context), isSmall)
    }

    @SuppressLint("CheckResult")
    fun loadUrl(url: String?, @DrawableRes defaultPlaceHolder: Int) {
        if (!GlideHelper.isValidContext(context))
            return
        var requestOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.a)
            .priority(Priority.HIGH)
        // Same -1 rule as createRequestOptions: no placeholder or error drawable is set for -1.
        if (defaultPlaceHolder != -1) {
            requestOptions = requestOptions.placeholder(defaultPlaceHolder).error(defaultPlaceHolder)
        }
        Glide.with(context).load(url)
            .apply(requestOptions)
            .into(this)
    }

    fun setRoundedCorner(radius: Int) {
        // radius is in dp and is converted to pixels here; only loads started after this call use
        // it.
        transforms = RoundedCorners(GlideHelper.dpToPx(radius))
    }

    fun setImageIcon(@DrawableRes appIcon: Int) {
        setImageResource(appIcon)
    }

    fun setImageUrl(url: String?) {
        loadUrl(url, ResourceUtil.getDefaultPlaceholder(context))
    }

    private var heightRatio: Float = 0f
    fun setHeightRatio(ratio: Float) {
        heightRatio = ratio
        // The relayout is posted to the view's message queue rather than run at once, so the new
        // ratio applies on the next layout pass.
        post { requestLayout() }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, ratio 0.5 with a measured width of 400 gives a height of 200. That height
        // is also written into layoutParams so later passes keep it. A ratio of 0 or less, or a
        // width of 0, falls through to normal measurement.
        if (heightRatio > 0.0) {
            // set the image views size
            val width = MeasureSpec.getSize(widthMeasureSpec)
            if (width != 0) {
                val height = (width * heightRatio).toInt()
                layoutParams.height = height
                setMeasuredDimension(width, height)
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
