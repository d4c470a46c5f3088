/*
 * Reserves a blank leading margin on the first lines of a paragraph. Android asks
 * getLeadingMarginLineCount how many lines count as first; those lines get the margin width and
 * later lines get zero. drawLeadingMargin paints nothing, so the indent is just empty space.
 */
package com.ixvevel.np.data.model.article;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

    private final int margin;
    private final int lineCount;

    public IndentSpan(int linesToIndent, int margin) {
        this.margin = margin;
        this.lineCount = linesToIndent;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return first ? margin : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
                                  int baseline, int bottom, CharSequence text,
                                  int start, int end, boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }
}
