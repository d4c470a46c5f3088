/*
 * Implements the tab animator backend on one Android ValueAnimator created with the backend,
 * forwarding each call to it. Backend listeners and update callbacks are adapted to
 * ValueAnimator's listener types, so timing, interpolation and event order follow ValueAnimator.
 */
package com.ixvevel.np.core.widget.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

class ValueAnimatorBackend extends TabAnimator.AnimatorBackend {

    final ValueAnimator animator;

    ValueAnimatorBackend() {
        animator = new ValueAnimator();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    @Override
    public int getAnimatedValue() {
        // getAnimatedValue returns a boxed Object, and the cast unboxes it as an Integer, so this
        // expects the values to have been set with setIntValues.
        return (int) animator.getAnimatedValue();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    @Override
    public void setFloatValues(float values, float values2) {
        animator.setFloatValues(values, values2);
    }

    @Override
    public void setIntValues(int values, int values2) {
        animator.setIntValues(values, values2);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.animator.setInterpolator(interpolator);
    }

    @Override
    public void addListener(BackendListener listener) {
        // Only start, cancel and end are relayed; repeats are dropped. On cancel, ValueAnimator
        // calls onAnimationCancel and then onAnimationEnd, so a listener sees onCancel followed by
        // onEnd.
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }

        });
    }

    @Override
    public void addUpdateListener(BackendUpdateCallback callback) {
        // Runs on every animation frame; the animation argument is dropped because the callback
        // reads values through its TabAnimator.
        animator.addUpdateListener(animation -> callback.onUpdate());
    }

    @Override
    public void start() {
        animator.start();
    }
}
