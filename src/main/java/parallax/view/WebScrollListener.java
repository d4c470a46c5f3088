/*
 * Calls the translate listener on every scroll change of the observed view tree; WebParallaxView
 * registers it on its web view's observer.
 */
package parallax.view;

import android.view.ViewTreeObserver;

public final class WebScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ParallaxItemView.TranslateListener translateListener;

    @Override
    public final void onScrollChanged() {
        this.translateListener.doTranslate();
    }

    public WebScrollListener(final ParallaxItemView.TranslateListener translateListener) {
        this.translateListener = translateListener;
    }

}
