/*
 * Hosts one StoryPageView for a story item at the top or bottom of its parent and slides it in
 * from that edge. bind discards the previous child and animation and builds the new page. It then
 * sets gravity and a SlideAnimation from the item's position and starts that animation once.
 * playEnter and playExit forward to whatever animation is current.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.widget.FrameLayout
import ap.StoryPageView
import si.StoryDetailModel
import si.StoryItem
import xo.SlideAnimation

class WebStoryDescriptionView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var animation: SlideAnimation? = null
    private var animationStarted: Boolean = false

    private fun clearAnimation() {
        removeAllViews()
        animation?.also {
            it.setAnimationListener(null)
            it.cancel()
        }
        animation = null
        animationStarted = false
    }

    private fun startViewAnimation(view: StoryPageView) {
        // Keeps the slide to at most one run per bind; clearAnimation resets the flag.
        if (animationStarted || animation == null) return
        view.startAnimation(animation)
        animationStarted = true
    }

    fun bind(detailModel: StoryDetailModel, item: StoryItem) {
        clearAnimation()
        val child: StoryPageView = StoryPageView.create(context, detailModel, item)
        (layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.BOTTOM
            when (item.position) {
                "top" -> {
                    gravity = Gravity.TOP
                    // Offsets are fractions of the view's own height: -1 starts one full height
                    // above, and 0 is the resting place.
                    animation = AnimationFactory.buildTranslate(-1f, 0f)
                }
                "bottom" -> animation = AnimationFactory.buildTranslate(1f, 0f)
                else -> animation = null
            }
        }
        addView(child)
        startViewAnimation(child)
    }

    fun playEnter() {
        animation?.enter()
    }

    fun playExit() {
        animation?.exit()
    }

    companion object AnimationFactory {
        private fun buildTranslate(yFrom: Float, yTo: Float) = SlideAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            yFrom,
            Animation.RELATIVE_TO_SELF,
            yTo,
        ).apply {
            interpolator = AccelerateInterpolator()
            duration = 1500
        }
    }
}
