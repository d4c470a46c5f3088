/*
 * Chart entry with a count, rank, weight, score, ratio and freshness flag, plus withWeight and
 * withScore.
 */
package com.ixvevel.np.data.model.item;

public interface ElectionChartSection {
    String getCount();

    int getRank();

    float getWeight();

    float getScore();

    float getRatio();

    boolean isFresh();

    ElectionChartSection withWeight(float f);

    ElectionChartSection withScore(float f);
}
