/*
 * Shows a caller-supplied view inside a Material Snackbar. Callers chain setContentView,
 * setDuration and setCallback, then call showOn(host) and then show(). showOn builds the Snackbar,
 * hides its own text and action, makes it transparent and inserts the content view. Calling show()
 * or relying on dismiss() before showOn fails or does nothing, because snackbar is still null.
 */
package com.ixvevel.np.shared.snackbar;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ixvevel.np.shared.R;

public class CustomSnackBar {
    private boolean resetBehavior = true;
    private Snackbar snackbar;
    private BaseTransientBottomBar.BaseCallback<Snackbar> callback;
    private Snackbar.SnackbarLayout snackbarLayout;
    private View contentView;
    /**
     * Held in milliseconds; the default is 5000 and is read only when showOn creates the Snackbar.
     */
    private int duration = 1000 * 5;

    private CustomSnackBar() {
    }

    public static CustomSnackBar create() {
        return new CustomSnackBar();
    }

    private void applyTransparentStyle() {
        // Relies on showOn having set snackbarLayout; the built-in text and action are made
        // invisible rather than gone, so they still take up layout space.
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundResource(android.R.color.transparent);
        View snackBarTextRoot = snackbarLayout.findViewById(R.id.snackbar_text);
        ((TextView) snackBarTextRoot).setVisibility(View.INVISIBLE);
        View snackBarActionRoot = snackbarLayout.findViewById(R.id.snackbar_action);
        ((TextView) snackBarActionRoot).setVisibility(View.INVISIBLE);
    }

    public CustomSnackBar showOn(View hostView) {
        if(hostView==null) throw new CustomSnackbarException("view can not be null");
        if (contentView == null) {
            throw new CustomSnackbarException("contentView cannot be null");
        } else {
            // Empty text, because the visible content is the inserted contentView; a setDuration
            // call made after this point has no effect.
            snackbar = Snackbar.make(hostView, "", duration);
            snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            if (!resetBehavior) {
                snackbarLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself on the first pre-draw and then clears the
                        // CoordinatorLayout behavior; the cast throws if the layout params are not
                        // CoordinatorLayout.LayoutParams.
                        snackbarLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        CoordinatorLayout.LayoutParams params =
                                (CoordinatorLayout.LayoutParams) snackbarLayout.getLayoutParams();
                        params.setBehavior(null);
                        return true;
                    }
                });
            }
            applyTransparentStyle();

            // Index 0 places the custom view before the Snackbar's built-in children.
            snackbarLayout.addView(contentView, 0);
        }
        return this;
    }

    public CustomSnackBar setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public void dismiss() {
        if (snackbar != null) snackbar.dismiss();
    }

    public CustomSnackBar setDuration(int duration) {
        // Takes seconds: 3 becomes 3000 ms.
        this.duration = duration * 1000;
        return this;
    }

    public CustomSnackBar setCallback(BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        // The callback is only attached here, so one set after show() is never registered.
        snackbar.addCallback(callback);
        snackbar.show();
    }

    public class CustomSnackbarException extends RuntimeException {
        public CustomSnackbarException(String message) {
            super(message);
        }
    }
}
