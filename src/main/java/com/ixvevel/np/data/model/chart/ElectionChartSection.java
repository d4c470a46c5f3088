/*
 * Contract for a chart slice whose setters return the section itself, so value and base value can
 * be chained.
 */
package com.ixvevel.np.data.model.chart;

/**
 * One slice of an election chart: its count, colour and the values the chart animates between.
 */
public interface ElectionChartSection {

    String getCount();

    int getColor();

    boolean isHighlighted();

    float getValue();

    float getBaseValue();

    float getDelta();

    ElectionChartSection setValue(float value);

    ElectionChartSection setBaseValue(float baseValue);
}
