/*
 * Forwards each scroll change reported by a view tree observer to the translate listener, so the
 * parallax position is recomputed while scrolling.
 */
package parallax.view;

import android.view.ViewTreeObserver;

public final class ImageScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ParallaxItemView.TranslateListener translateListener;

    @Override
    public final void onScrollChanged() {
        this.translateListener.doTranslate();
    }

    public ImageScrollListener(final ParallaxItemView.TranslateListener translateListener) {
        this.translateListener = translateListener;
    }

}
