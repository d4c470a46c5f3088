/*
 * Animates brief pages while they scroll. Pages at or beyond one page away are hidden, and the
 * current page is drawn as is. A page to its right fades, shrinks and slides upward.
 */
package com.ixvevel.np.shared.brief.customViewPager;

import android.view.View;

public class ScaleFadePageTransformer extends BasePageTransformer {

  @Override protected boolean isTransformEnabled() {
    return true;
  }

  @Override protected void transformPage(View view, float pos) {

    if (pos <= -1.0f || pos >= 1.0f) {
      // this page is offscreen.
      view.setAlpha(0f);
    } else if (pos <= 0.0f) {
      view.setAlpha(1f);
      view.setTranslationY(0);
      view.setScaleX(1f);
      view.setScaleY(1f);
    } else if (pos <= 1.0f) {
      // fade, shift up and shrink the page as it moves away.
      view.setAlpha(Math.max(1.0f - pos, 0.5f));
      // Scale runs from 1 at pos 0 toward 0.9 near pos 1, so pos 0.3 gives scale 0.97 and alpha
      // 0.7, while pos 0.8 gives 0.92 with alpha clamped to 0.5.
      float scale = 0.9f + (1 - Math.abs(pos)) * (1.0f - 0.9f);
      view.setPivotX(view.getWidth() * 0.5f);
      view.setTranslationY(view.getHeight() * (-pos));
      view.setScaleX(scale);
      view.setScaleY(scale);
    }
  }
}
