/*
 * Draws a filled circle bullet in a line's leading margin and reserves room for it. It draws only
 * on the line where the span starts. The paint's style, and its color when useColor is set, are
 * restored afterwards because the same paint draws the text.
 */
package app.text.span

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

class CircleMarginSpan(
    private val radius: Int,
    private val margin: Int
) : LeadingMarginSpan {

    private var useColor: Boolean = false
    private var color: Int = 0

    @SuppressLint("NewApi")
    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int,
        bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        // The cast throws if text is not Spanned.
        if ((text as Spanned).getSpanStart(this) == start) {
            val style = p.style
            val prevColor = if (useColor) {
                val t = p.color
                p.color = color
                t
            } else {
                0
            }
            p.style = Paint.Style.FILL
            if (c.isHardwareAccelerated) {
                // The path lives in the companion object, so it is created once and shared by
                // every instance; its size follows the radius of the first span drawn on a
                // hardware-accelerated canvas.
                if (sCircle == null) {
                    sCircle = Path()
                    sCircle!!.addCircle(0.0f, 0.0f, radius * 1.2f, Path.Direction.CW)
                }
                c.save()
                // dir is -1 for right-to-left, so the centre moves inward from x; radius 5 puts it
                // 7 px away here and 6 px in the software branch.
                c.translate(
                    x + dir * (radius * 1.2f + 1),
                    (top + bottom) / 2.0f
                )
                c.drawPath(sCircle!!, p)
                c.restore()
            } else {
                c.drawCircle(
                    (x + dir * (radius + 1)).toFloat(), (top + bottom) / 2.0f,
                    radius.toFloat(), p
                )
            }
            if (useColor) {
                p.color = prevColor
            }
            p.style = style
        }
    }

    /**
     * Radius 5 and margin 10 reserve 20 px.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return 2 * radius + margin
    }

    companion object {
        private var sCircle: Path? = null
    }
}
