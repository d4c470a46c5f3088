package com.ixvevel.np.shared.ui.fragment.gallery.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ArticleNewsCustomViewPager extends ViewPager implements ViewPager.PageTransformer {

    public ArticleNewsCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }

    private void setupPager() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, this);
        // Keeps two pages on each side attached so neighbours already carry their scale when a
        // swipe starts.
        setOffscreenPageLimit(2);
    }

    @Override
    public void transformPage(View view, float v) {

            if (v < -1) {    // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (v <= 1) { // [-1,1]

                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(0.65f, 1 - Math.abs(v));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Alpha is reset to 1 because views recycled from off-screen positions were set to
                // 0.
                view.setAlpha(1F);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }

    }
}
