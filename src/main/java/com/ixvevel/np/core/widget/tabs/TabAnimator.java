/*
 * Exposes animation controls to tab code while forwarding every call to the AnimatorBackend it was
 * built with. The backend reports lifecycle and frame events through its own callback interfaces.
 * addListener and addUpdateListener turn those callbacks back into TabAnimator-level ones and pass
 * this TabAnimator as the argument, so handlers can read getAnimatedValue or getAnimatedFraction.
 * Instances come from an AnimatorProvider such as the one in TabAnimatorFactory.
 */
package com.ixvevel.np.core.widget.tabs;

import android.view.animation.Interpolator;

class TabAnimator {

    /**
     * Set once in the constructor and never replaced; duration, values and running state all live
     * in the backend.
     */
    private final AnimatorBackend backend;

    TabAnimator(AnimatorBackend backend) {
        this.backend = backend;
    }

    /**
     * Contract a concrete engine implements; its methods are package-private, so only classes in
     * this package can supply a backend.
     */
    abstract static class AnimatorBackend {
        interface BackendUpdateCallback {
            void onUpdate();
        }

        interface BackendListener {
            void onStart();

            void onCancel();

            void onEnd();
        }

        abstract void cancel();

        abstract float getAnimatedFraction();

        abstract int getAnimatedValue();

        abstract long getDuration();

        abstract boolean isRunning();

        abstract void setDuration(int duration);

        abstract void setFloatValues(float values, float values2);

        abstract void setIntValues(int values, int values2);

        abstract void setInterpolator(Interpolator interpolator);

        abstract void addListener(BackendListener listener);

        abstract void addUpdateListener(BackendUpdateCallback callback);

        abstract void start();
    }

    interface AnimatorProvider {
        TabAnimator create();
    }

    interface AnimatorListener {
        void onStart(TabAnimator animator);

        void onCancel(TabAnimator animator);

        void onEnd(TabAnimator animator);
    }

    /**
     * Ignores all three events; a subclass can override just the callbacks it needs.
     */
    static class NoOpAnimatorListener implements AnimatorListener {
        @Override
        public void onStart(TabAnimator animation) {

        }

        @Override
        public void onCancel(TabAnimator animation) {

        }

        @Override
        public void onEnd(TabAnimator animation) {

        }
    }

    public void cancel() {
        backend.cancel();
    }

    public float getAnimatedFraction() {
        return backend.getAnimatedFraction();
    }

    public int getAnimatedValue() {
        return backend.getAnimatedValue();
    }

    public long getDuration() {
        return backend.getDuration();
    }

    public boolean isRunning() {
        return backend.isRunning();
    }

    public void setDuration(int duration) {
        backend.setDuration(duration);
    }

    public void setFloatValues(float values, float values2) {
        backend.setFloatValues(values, values2);
    }

    public void setIntValues(int values, int values2) {
        backend.setIntValues(values, values2);
    }

    public void setInterpolator(Interpolator interpolator) {
        backend.setInterpolator(interpolator);
    }

    /**
     * Wraps the listener so each backend event is re-raised with this TabAnimator as the argument;
     * a null listener reaches the backend as null rather than wrapped.
     */
    public void addListener(final AnimatorListener listener) {
        if (listener != null) {
            backend.addListener(new AnimatorBackend.BackendListener() {
                @Override
                public void onStart() {
                    listener.onStart(TabAnimator.this);
                }

                @Override
                public void onCancel() {
                    listener.onCancel(TabAnimator.this);
                }

                @Override
                public void onEnd() {
                    listener.onEnd(TabAnimator.this);
                }
            });
        } else {
            backend.addListener(null);
        }
    }

    interface UpdateAction {
        void apply(TabAnimator animator);
    }

    private void applyAction(UpdateAction action) {
        action.apply(this);
    }

    public void addUpdateListener(final UpdateAction action) {
        if (action != null) {
            // The lambda captures action and calls it through applyAction with this animator on
            // each frame the backend reports; null is forwarded as is.
            backend.addUpdateListener(() -> applyAction(action));
        } else {
            backend.addUpdateListener(null);
        }
    }

    public void start() {
        backend.start();
    }
}
