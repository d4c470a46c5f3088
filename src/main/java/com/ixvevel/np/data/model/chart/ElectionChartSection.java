package com.ixvevel.np.data.model.chart;

/**
 * One slice of an election chart: its count, colour and the values the chart animates between.
 * Seat tallies animate between a base value and a value; party results split won and total.
 */
public interface ElectionChartSection {

    String getCount();

    int getSectionColor();

    default boolean isHighlighted() {
        return false;
    }

    default boolean isLeading() {
        return false;
    }

    default float getValue() {
        return 0f;
    }

    default float getBaseValue() {
        return 0f;
    }

    default float getDelta() {
        return getValue() - getBaseValue();
    }

    default ElectionChartSection setValue(float value) {
        return this;
    }

    default ElectionChartSection setBaseValue(float baseValue) {
        return this;
    }

    default float getWon() {
        return 0f;
    }

    default float getTotal() {
        return 0f;
    }

    default float getRemaining() {
        return getTotal() - getWon();
    }

    default ElectionChartSection setWon(float won) {
        return this;
    }

    default ElectionChartSection setTotal(float total) {
        return this;
    }
}
