/*
 * Draws a character prefix such as "a. " on the span's first line and indents the text by its
 * width plus gap.
 */
package app.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LeadingMarginSpan

class PrefixMarginSpan(textPaint: TextPaint, character: Char?, private val gap: Int) : LeadingMarginSpan {
    /**
     * A null character renders as "null. ".
     */
    private val prefix = "$character. "
    private val prefixWidth = textPaint.measureText(prefix).toInt()

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int,
        bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        if (text is Spanned && text.getSpanStart(this) == start) {
            // The prefix is drawn at x whatever the text direction.
            c.drawText(prefix, x.toFloat(), baseline.toFloat(), p)
        }
    }

    override fun getLeadingMargin(first: Boolean) = prefixWidth + gap
}
