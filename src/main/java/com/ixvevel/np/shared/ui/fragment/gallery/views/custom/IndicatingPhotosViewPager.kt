/*
 * Draws a row of round page indicators along the bottom edge of a FrameLayout, one dot per page up
 * to a cap, with the dot for the current page in the highlight color. setPageCount clears all
 * children, stores the capped count and, when more than one page is passed, attaches the lazily
 * built horizontal row and fills it for page 0. updateBullets then rebuilds the whole row for a
 * new page. Sizes, margin and colors sit in shared fields that are read when dots are built and
 * when they draw, so the setters should run before the row is built.
 */
package com.ixvevel.np.shared.ui.fragment.gallery.views.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

class IndicatingPhotosViewPager(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private var activeBulletSize: Int = 0
    private var inactiveBulletSize: Int = 0
    private var circleMargin: Int = 0
    private var pageCount: Int = 0

    /**
     * Built on first access; setupBullets attaches this same instance, and updateBullets refills
     * it in place.
     */
    private val bulletLayout: LinearLayout by lazy { createBulletLayout() }

    /**
     * Both colors are read inside onDraw, so a change reaches existing dots at their next redraw
     * without a rebuild.
     */
    private var highLightColor = Color.RED
    private var nonHighLightColor: Int = Color.GRAY

    init{
        computeBulletSizes()
    }

    private fun createBulletLayout(): LinearLayout {
        return LinearLayout(context).also {
            val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.BOTTOM
            it.layoutParams = params
            it.orientation = LinearLayout.HORIZONTAL
            it.gravity = Gravity.CENTER
        }
    }

    private fun setupBullets() {
        createBulletLayout()

        updateBullets(0)
        addView(bulletLayout)
    }

    /**
     * Wraps one dot in a square cell whose side is 2 * radius + circleMargin. With density 2 the
     * radius is 8 px, so the cell is 23 px; the circle is drawn centred at (radius, radius),
     * covering 0 to 16 px, and leaves the margin unpainted.
     */
    private fun createBulletItem(position: Int, tmpPosition: Int): View {
        val bulletSize: Int =
            if (isActiveBullet(position, tmpPosition)) activeBulletSize else inactiveBulletSize
        val bulletView = LinearLayout(context)
        val bulletContainerParams = FrameLayout.LayoutParams(
            2 * bulletSize + circleMargin,
            2 * bulletSize + circleMargin
        )
        bulletContainerParams.gravity = Gravity.CENTER_VERTICAL
        bulletView.layoutParams = bulletContainerParams
        if (isActiveBullet(position, tmpPosition)) {
            val bullet = ActiveBulletView(context)
            bulletView.addView(bullet)
        } else {
            val bullet = IdleBulletView(context)
            bulletView.addView(bullet)
        }
        return bulletView
    }

    /**
     * Both radii start at 4 dp converted to pixels and truncated to Int; circleMargin is 7 plain
     * pixels and is not scaled by density.
     */
    private fun computeBulletSizes() {
        val density = context.resources.displayMetrics.density
        activeBulletSize = (4 * density).toInt()
        inactiveBulletSize = activeBulletSize
        circleMargin = 7
    }

    /**
     * Maps a 0-based page index to the 1-based bullet it lights: (page + 1) % pageCount, where a
     * result of 0 means the last bullet. With 3 pages, page 0 lights bullet 1, and page 2 gives 3
     * % 3 = 0, which lights bullet 3. pageCount must be above 0, which holds because updateBullets
     * only calls this inside its 1..pageCount loop.
     */
    @Suppress("SameParameterValue")
    private fun isActiveBullet(position: Int, tmpPosition: Int): Boolean {
        val temp = (tmpPosition + 1) % pageCount
        return if (temp == 0) {
            position == pageCount
        } else {
            position == temp
        }
    }

    /**
     * Affects cell sizes only for dots built after this call, while drawn radii change at the next
     * draw.
     */
    fun setBulletSizes(activeBulletSize: Int, inactiveBulletSize: Int) {
        this.activeBulletSize = activeBulletSize
        this.inactiveBulletSize = inactiveBulletSize
    }

    /**
     * The stored count is capped at maxItemShown, but the row is attached only when the passed
     * pageCount is above 1. removeAllViews detaches any previously attached row first, so the same
     * instance can be added again.
     */
    fun setPageCount(pageCount: Int, maxItemShown: Int) {
        this.pageCount = minOf(maxItemShown, pageCount)
        removeAllViews()
        if (pageCount > 1) {
            setupBullets()
        }
    }

    /**
     * Discards every dot and creates pageCount fresh ones, so which dot is active follows position
     * as traced at isActiveBullet.
     */
    fun updateBullets(position: Int) {
        if (bulletLayout == null) return
        bulletLayout?.removeAllViews()
        for (i in 1..pageCount) {
            val bulletItem = createBulletItem(i, position)
            bulletLayout?.addView(bulletItem)
        }
    }


    /**
     * Inner class, so each draw reads the outer color and radius fields as they are at that
     * moment.
     */
    inner class IdleBulletView(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) {
            val paint = Paint()
            paint.color = nonHighLightColor
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            canvas.drawCircle(
                inactiveBulletSize.toFloat(),
                inactiveBulletSize.toFloat(),
                inactiveBulletSize.toFloat(),
                paint
            )
        }
    }


    inner class ActiveBulletView(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) {
            val paint = Paint()
            paint.color = highLightColor
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            canvas.drawCircle(
                activeBulletSize.toFloat(),
                activeBulletSize.toFloat(),
                activeBulletSize.toFloat(),
                paint
            )
        }
    }

    fun setCircleMargin(circleMargin: Int) {
        this.circleMargin = circleMargin
    }

    fun setHighLightColor(highLightColor: Int) {
        this.highLightColor = highLightColor
    }

    fun setNonHighLightColor(nonHighLightColor: Int) {
        this.nonHighLightColor = nonHighLightColor
    }


}
