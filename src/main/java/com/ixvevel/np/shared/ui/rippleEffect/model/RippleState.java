/*
 * Holds the values one ripple needs between frames (center, start, current and drawn radii,
 * maximum radius, progress, a running flag and the shape) behind plain accessors with no
 * validation. reset() returns only the animation values to idle; center, maximum radius and shape
 * survive it.
 */
package com.ixvevel.np.shared.ui.rippleEffect.model;

import com.ixvevel.np.shared.ui.rippleEffect.shape.RippleShape;

public class RippleState {

    private int currentRadius;
    private float rippleRadius;
    private int startRadius;
    private float progress;
    private boolean running;
    private int centerX;
    private int centerY;
    private int maxRadius;
    /**
     * The only field set by the constructor; the others keep Java defaults until a setter or
     * reset() changes them.
     */
    private RippleShape shape;

    public RippleState(RippleShape shape) {
        this.shape = shape;
    }

    public RippleShape getShape() {
        return shape;
    }

    public int getCurrentRadius() {
        return currentRadius;
    }

    public float getRippleRadius() {
        return rippleRadius;
    }

    public int getStartRadius() {
        return startRadius;
    }

    public float getProgress() {
        return progress;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getMaxRadius() {
        return maxRadius;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * rippleRadius goes to -1 rather than 0, while the integer radii and progress go to zero.
     */
    public void reset() {
        running = false;
        rippleRadius = -1;
        progress = 0f;
        startRadius = 0;
        currentRadius = 0;
    }

    public void setShape(RippleShape shape) {
        this.shape = shape;
    }

    public void setCurrentRadius(int currentRadius) {
        this.currentRadius = currentRadius;
    }

    public void setRippleRadius(float rippleRadius) {
        this.rippleRadius = rippleRadius;
    }

    /**
     * Also copies the value into currentRadius, so after setStartRadius(12) both getters return 12
     * until setCurrentRadius is called.
     */
    public void setStartRadius(int startRadius) {
        this.startRadius = startRadius;
        setCurrentRadius(startRadius);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }
}
