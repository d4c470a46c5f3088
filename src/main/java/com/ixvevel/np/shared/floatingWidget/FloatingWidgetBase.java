/*
 * Provides a base for overlay views that tracks two flags: whether the view is attached to a
 * window, and whether an animation it started is running. Subclasses animate only while attached
 * and otherwise just change visibility. They also check the running flag to avoid starting
 * overlapping animations.
 */
package com.ixvevel.np.shared.floatingWidget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvevel.np.shared.notification.live.TeamInfo;

public abstract class FloatingWidgetBase extends FrameLayout {
    protected boolean attached = false;
    protected boolean animating = false;

    public FloatingWidgetBase(Context context) {
        super(context);
    }

    /**
     * Only toggles visibility: a non-null team gives VISIBLE, and null gives INVISIBLE, so the
     * flag's space is kept. Neither showScore nor any field of data is read.
     */
    public static void setTeamFlag(ImageView view, TeamInfo data, boolean showScore) {
        if (data != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing in the layout editor. The resource must inflate to an AnimatorSet, or the cast
     * throws. The listener sets animating while the animation runs.
     */
    protected void playAnimation(Object target, int resId) {
        if (!isInEditMode()) {
            AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), resId);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    animating = false;
                }
            });
            animator.setTarget(target);
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
