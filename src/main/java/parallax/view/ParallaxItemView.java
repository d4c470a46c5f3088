/*
 * Base frame layout for parallax ad views, holding the scroll geometry, screen size, visibility
 * checker and translate listener that subclasses share. Subclasses display an item through bind,
 * position it in applyScroll and free it in releaseResources or recycle. The screen size fields
 * are read once at construction.
 */
package parallax.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvevel.colombia.android.commons.CommonUtil;
import com.ixvevel.colombia.android.internal.Utils.VisibilityTracker;
import com.ixvevel.colombia.android.service.NativeItem;

public abstract class ParallaxItemView extends FrameLayout {
    public interface TranslateListener {
        boolean doTranslate();
    }

    private final int screenHeight;
    private final int screenWidth;
    private final TranslateListener translateListener;
    private final VisibilityTracker.c_2 visibilityChecker;
    private OnClickListener clickListener;
    private int scrollBase;
    private int scrollRange;
    private int slideHeight;

    public ParallaxItemView(final Context context, final VisibilityTracker.c_2 visibilityChecker, final TranslateListener translateListener) {
        super(context);
        this.visibilityChecker = visibilityChecker;
        this.translateListener = translateListener;
        this.screenWidth = CommonUtil.e();
        this.screenHeight = CommonUtil.d();
    }

    /**
     * The base is always stored, but the range only when it exceeds the base; setScrollBounds(100,
     * 50) sets the base to 100 and keeps the previous range.
     */
    public final void setScrollBounds(final int scrollBase, final int scrollRange) {
        this.scrollBase = scrollBase;
        if (scrollRange > scrollBase)
            this.scrollRange = scrollRange;
    }

    public final void setScrollRange(final int scrollRange) {
        this.scrollRange = scrollRange;
    }

    public abstract void recycle();

    /**
     * Does nothing by default; ImageParallaxView overrides it to rebuild its bitmap on size
     * changes.
     */
    public void updateParallax() {
    }

    public abstract void applyScroll(final int scrollY);

    public abstract void bind(final NativeItem nativeItem);

    public abstract void releaseResources();

    /**
     * Keeps its own copy of the listener so subclasses can forward clicks from child views, as
     * WebParallaxView does for taps on its web view.
     */
    @Override
    public void setOnClickListener(final OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        this.clickListener = onClickListener;
    }

    public final OnClickListener getClickListener() {
        return this.clickListener;
    }

    public final void setSlideHeight(final int slideHeight) {
        this.slideHeight = slideHeight;
    }

    public final int getScrollRange() {
        return this.scrollRange;
    }

    public final int getSlideHeight() {
        return this.slideHeight;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final TranslateListener getTranslateListener() {
        return this.translateListener;
    }

    public final int getScrollBase() {
        return this.scrollBase;
    }

    public final VisibilityTracker.c_2 getVisibilityChecker() {
        return this.visibilityChecker;
    }
}
