/*
 * Scales gallery pages as they slide, relative to the first fractional position seen. The first
 * offset between 0 and 1 is stored once in startOffset. Every later offset is shifted by it, and
 * the shifted value sets the page's scale through applyScale, which caps it at 1.2 horizontally
 * and 1.3 vertically.
 */
package com.ixvevel.np.shared.ui.fragment.gallery.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GalleryPager extends ViewPager implements ViewPager.PageTransformer {

    private final float restOffset = 0.0F;
    private float startOffset = 0.0F;
    private final boolean transitionEnabled = true;

    public GalleryPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void applyScale(View view, float scaleX, float scaleY) {
        scaleX = Math.min(1.2F, scaleX);
        scaleY = Math.min(1.3F, scaleY);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    public void initPager() {
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        this.setPageTransformer(false, this);
        this.setOffscreenPageLimit(2);
    }

    @Override
    public void transformPage(View view, float offset) {
        // Captured only once: after startOffset is non-zero, later offsets in (0,1) no longer
        // replace it.
        if (this.startOffset == 0.0F && offset > 0.0F && offset < 1.0F) {
            this.startOffset = offset;
        }

        offset -= this.startOffset;
        float offsetAbsValue = Math.abs(offset);
        // Pages more than one page away after the shift keep whatever scale and alpha they last
        // had.
        if (offset < -1.0F || offset > 1.0F) {
            return;
        }

        if (offset == 0.0F) {
            this.applyScale(view, this.startOffset + 1.0F, this.startOffset + 1.0F);
            view.setAlpha(1.0F);
        } else {
            // Scale grows linearly from 1 at a shifted offset of ±1 to 1 + startOffset at 0; e.g.
            // startOffset 0.2 and offset 0.5 give 1 + 0.5 × 0.2 = 1.1.
            float valLinear = 1.0F * (1.0F - offsetAbsValue * 1.0F);
            float transitionEffectWeightForStartOffset = valLinear * this.startOffset;
            float calculatedScale = 1.0F + transitionEffectWeightForStartOffset;
            this.applyScale(view, calculatedScale, calculatedScale);
        }

    }
}
