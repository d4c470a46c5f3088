/*
 * Draws a list number such as "3." in the leading margin of the span's first line and indents the
 * text by the label width plus gap.
 */
package app.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LeadingMarginSpan

class NumberMarginSpan(
        textPaint: TextPaint,
        number: Int,
        private val gap: Int
) : LeadingMarginSpan {
    private val label = "$number."
    /**
     * Measured once with the constructor's paint, while drawing uses the paint passed to
     * drawLeadingMargin.
     */
    private val labelWidth = textPaint.measureText(label).toInt()

    override fun drawLeadingMargin(
            canvas: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int,
            bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        if (text is Spanned && text.getSpanStart(this) == start) {
            canvas.drawText(label, x.toFloat(), baseline.toFloat(), p)
        }
    }

    override fun getLeadingMargin(first: Boolean) = labelWidth + gap
}
