package com.ixvevel.np.shared.ui.fragment.home.election;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixvevel.np.data.model.chart.ElectionChartSection;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.ArrayList;

/**
 * Ring chart for election seat counts: each section becomes an arc with a leader line and a count
 * label.
 */
public class CustomPieView extends View {

    // geometry overrides
    private double ringWidthRatio = 0.12;
    private double ringOffsetRatio = 0.08;

    private float textSize = 30;
    private int lineColor;

    /**
     * Degrees of the circle left empty. With 90, sections share 270 degrees and the gap is centred
     * at the bottom.
     */
    private float startAngle=90;
    /**
     * Half the screen width, not the view width, so labels are split left or right by screen
     * position.
     */
    private final float centerX;

    private ArrayList<? extends ElectionChartSection> chartSections;
    private int totalCount;
    public CustomPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerX = AppUtils.getScreenWidth(context) / 2;
    }

    private Paint.Align alignForX(float x) {
        // Both branches return CENTER; the side offset is applied to labelX at draw time.
        return x >= centerX ? Paint.Align.CENTER : Paint.Align.CENTER;
    }

    /**
     * Requires setTotalCount and setChartSectionList first; a totalCount of zero divides by zero
     * into infinite or NaN angles.
     */
    public void computeSectionAngles() {
        // Index of the last section; an empty list gives -1, the loop never runs, and one gap is
        // added back to the total.
        int geometryIndex = chartSections.size() - 1;
        float gapDegrees = 0.4f;

        // Example: startAngle 85 with four sections gives 275 - 3 * 0.4 = 273.8 degrees shared
        // among the counts.
        float totalValue = 360f - startAngle;
        totalValue -= geometryIndex * gapDegrees; // remove gaps

        // With startAngle 85 drawing begins at 132.5 degrees, so the empty wedge of 85 degrees is
        // centred at 90, straight down on the canvas.
        final float labelOffset = startAngle/2+90;

        float sectionStartAngle = labelOffset;

        ArrayList<ElectionChartSection> updatedSections = new ArrayList<>();

        for (int i = 0; i <= geometryIndex; i++) {
            ElectionChartSection section = chartSections.get(i);

            // Throws NumberFormatException on an empty or non-numeric count, unlike onDraw, which
            // skips such sections.
            int count = Integer.parseInt(section.getCount());
            float sectionAngle = (totalValue * count) / totalCount;

            // The original section is added below, so the angles are expected to be set on it in
            // place.
            ElectionChartSection updatedSection = section.setStartAngle(sectionStartAngle);

            sectionStartAngle += sectionAngle;
            updatedSection.setEndAngle(sectionStartAngle);

            // No gap follows the last section, so it ends exactly where the empty wedge begins.
            if (i != geometryIndex) {
                sectionStartAngle += gapDegrees;
            }

            updatedSections.add(section);
        }

        this.chartSections = updatedSections;
        invalidate();
    }

    public void setGeometry(double ringWidthRatio, double ringOffsetRatio,float startAngle) {
        this.ringWidthRatio = ringWidthRatio;
        this.ringOffsetRatio = ringOffsetRatio;
        this.startAngle = startAngle;
    }

    public void setLabelStyle(float spTextSize, int lineColor) {
        this.textSize = spTextSize;
        this.lineColor = lineColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (chartSections == null || chartSections.size() == 0) {
            return;
        }

        final int viewWidth = getWidth();
        final float ringWidth = (float) (viewWidth * ringWidthRatio);
        // The fixed 60 px inset leaves room outside the ring for leader lines and labels.
        final float padding = (float) (viewWidth * ringOffsetRatio) + 60;

        // The box is square from the width alone, so the view height is assumed to be at least its
        // width.
        final RectF ringBounds = new RectF(padding, padding,
                padding + viewWidth - (padding * 2), viewWidth - padding);

        // Radius of the outer ring edge: half the arc box plus half the stroke, pulled in 5 px so
        // the line starts on the ring.
        final float ringRadius = (ringBounds.right - ringBounds.left) / 2
                + ringWidth / 2 - 5;

        final float labelLineRadius = ringRadius + 30;
        final float valueLabelRadius = labelLineRadius + 1;

        final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);

        final Paint labelLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelLinePaint.setAntiAlias(true);
        labelLinePaint.setStrokeWidth(6);
        labelLinePaint.setColor(lineColor);
        labelLinePaint.setStyle(Paint.Style.STROKE);
        labelLinePaint.setStrokeJoin(Paint.Join.ROUND);

        final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(textSize);
        valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        valuePaint.setColor(lineColor);

        AppLogger.debug("CUSTOM_PIE", "Device Center: " + centerX);

        for (ElectionChartSection section : chartSections) {
            // Empty, zero or negative counts get no arc and no label.
            if (TextUtils.isEmpty(section.getCount()) || Integer.parseInt(section.getCount()) <= 0) {
                continue;
            }

            ringPaint.setColor(section.getColor());
            canvas.drawArc(ringBounds, section.getStartAngle(), section.getSweepAngle(), false, ringPaint);

            final float midAngle = (section.getStartAngle() + section.getEndAngle()) / 2;
            final float halfLabelWidth = valuePaint.measureText(section.getCount()) / 2;

            final float ringStartX = (float) ((ringRadius * Math.cos(midAngle * Math.PI / 180.0)) + (viewWidth / 2));
            final float ringStartY = (float) ((ringRadius * Math.sin(midAngle * Math.PI / 180.0)) + (viewWidth / 2));

            final float ringEndX = (float) ((labelLineRadius * Math.cos(midAngle * Math.PI / 180.0)) + (viewWidth / 2));
            final float ringEndY = (float) ((labelLineRadius * Math.sin(midAngle * Math.PI / 180.0)) + (viewWidth / 2));

            if (!section.isPlaceholder()) {
                canvas.drawLine(ringStartX, ringStartY, ringEndX, ringEndY, labelLinePaint);
            }

            float labelX = (float) ((valueLabelRadius * Math.cos(midAngle * Math.PI / 180.0)) + (viewWidth / 2));
            final float labelY = (float) ((valueLabelRadius * Math.sin(midAngle * Math.PI / 180.0)) + (viewWidth / 2));

            if (!section.isPlaceholder()) {
                valuePaint.setTextAlign(alignForX(labelX));
                // The text is centre-aligned, so it is shifted half its width outward to keep it
                // clear of the leader line.
                labelX = labelX >= centerX ? labelX + halfLabelWidth : labelX - halfLabelWidth;
                canvas.drawText(section.getCount(), labelX, labelY, valuePaint);
            }

            AppLogger.debug("CUSTOM_PIE", section.getCount() + " " + ringEndX + " " + ringEndY + " " + labelX + " " + labelY);
        }
    }

    public void setChartSectionList(ArrayList<? extends ElectionChartSection> chartSections) {
        this.chartSections = chartSections;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        // Clears the sections, so it must be called before setChartSectionList or the list just
        // set is lost.
        this.chartSections = new ArrayList<>();
    }
}
