/*
 * Shows a story item's image through Glide, optionally with a zoom, and reports the page as loaded
 * to a StoryPageLoader. bindItem cancels the previous animation, picks a zoom from the item's
 * animation name and starts a Glide load with this view as its RequestListener. When Glide
 * delivers the image, onResourceReady starts the zoom and notifies the loader. With animation
 * turned off, it only notifies, and a failed load notifies nothing. The companion also preloads
 * every image of a story model.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import pg.GlideHelper
import si.StoryDetailModel
import si.StoryItem
import xo.ZoomAnimation
import yo.StoryPageLoader

class WebStoryImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs), RequestListener<Drawable> {
    private var animation: ZoomAnimation? = null
    /**
     * Makes onImageReady act once per bind; resetAnimation clears it again.
     */
    private var loaded: Boolean = false
    private var pageIndex: Int = 0
    private var animationNeeded = true

    var storyPageLoader: StoryPageLoader? = null

    private fun resetAnimation() {
        animation?.also {
            it.setAnimationListener(null)
            it.cancel()
        }
        animation = null
        loaded = false
    }

    private fun onImageReady() {
        if (loaded) return
        loaded = true
        animation?.also {
            startAnimation(it)
        }
        storyPageLoader?.onPageLoaded(pageIndex)
    }

    @SuppressLint("CheckResult")
    fun bindItem(item: StoryItem, isAnimationNeeded : Boolean? = true) {
        resetAnimation()
        // A null argument counts as true.
        animationNeeded = isAnimationNeeded ?: true
        if(animationNeeded)
            animation = ImageFactory.chooseAnimation(item.animation)
        pageIndex = item.pageIndex
        ImageFactory.loadImage(this, item.imageUrl, this)
    }

    fun release() {
        resetAnimation()
        storyPageLoader = null
    }

    fun clearImage() {
        resetAnimation()
        GlideHelper.clear(this)
    }

    init {
        scaleType = ScaleType.FIT_XY
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide show the black error drawable itself.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        if(animationNeeded)
            onImageReady()
        else
            storyPageLoader?.onPageLoaded(pageIndex)
        // Returning false lets Glide set the drawable into the view; the loaded flag is consulted
        // only on the animated path.
        return false
    }

    fun pauseAnimation() {
        animation?.pause()
    }

    fun resumeAnimation() {
        animation?.resume()
    }

    companion object ImageFactory {
        private fun chooseAnimation(animationName: String?): ZoomAnimation? {
            return when (animationName) {
                "zoom-in" -> buildZoom(1f, 1.3f)
                "zoom-out" -> buildZoom(1.3f, 1f)
                else -> null
            }
        }

        private fun buildZoom(scaleFrom: Float, scaleTo: Float) =
            ZoomAnimation(
                scaleFrom, scaleTo, scaleFrom, scaleTo,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f
            ).apply {
                interpolator = LinearInterpolator()
                // Runs at a constant rate for five seconds, and fillAfter keeps the final scale
                // once it ends.
                duration = 5_000
                fillAfter = true
            }

        fun loadImage(imageView: ImageView, imageUrl: String?, listener: RequestListener<Drawable>?) {
            // centerCrop transforms the bitmap itself, so it applies even though the view uses
            // FIT_XY; DiskCacheStrategy.ALL caches both source and transformed data.
            val option = (RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL) as RequestOptions)
                .let { it.placeholder(ColorDrawable(Color.BLACK)) as RequestOptions }
                .let { it.error(ColorDrawable(Color.BLACK)) as RequestOptions }
                .let { it.priority(Priority.HIGH) as RequestOptions }
            Glide.with(imageView.context).load(imageUrl)
                .apply(option)
                .listener(listener)
                .into(imageView)
        }

        fun preloadImages(context: Context, detailModel: StoryDetailModel) {
            val option = RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .let { it.priority(Priority.HIGH) as RequestOptions }
            detailModel.detailItems.forEach {
                // Only items whose type equals 1 and that have a non-empty URL are fetched;
                // preload loads them without a target view.
                if (it.type == 1) {
                    if (!TextUtils.isEmpty(it.imageUrl)) {
                        Glide.with(context).load(it.imageUrl)
                            .apply(option).preload()
                    }
                }
            }
        }
    }
}
