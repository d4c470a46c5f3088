/*
 * Template for showing a custom snackbar. display runs prepare, inflates the subclass layout, lets
 * the subclass bind its views and then presents them through CustomSnackBar using the subclass
 * duration. A private callback routes the Snackbar's shown, timeout and dismiss events back to the
 * subclass hooks. The last CustomSnackBar is kept so dismiss can close it.
 */
package com.ixvevel.np.shared.snackbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public abstract class SnackBarPresenter {
    private CustomSnackBar snackBar;

    public void dismiss() {
        if (snackBar != null) snackBar.dismiss();
    }

    abstract protected void prepare(Context context);

    protected void presentSnackBar(View contentView, View hostView) {
        // getDuration is read as seconds, since setDuration multiplies by 1000. Each call replaces
        // the stored reference without dismissing an earlier snackbar.
        snackBar = CustomSnackBar.create()
                .setContentView(contentView)
                .setDuration(getDuration())
                .setCallback(new SnackBarCallback())
                .showOn(hostView);


        snackBar.show();
    }

    public void display(Context context, View hostView) {
        prepare(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means the layout's root layout params are not applied.
        View contentView = inflater.inflate(getLayoutId(), null);
        bindViews(contentView);
        presentSnackBar(contentView, hostView);
    }

    public abstract int getLayoutId();

    public abstract void bindViews(View rootView);

    public abstract int getDuration();

    abstract public void onShown(Context context);

    abstract public void onTimedOut(Context context);

    /**
     * No-op by default; called on every dismissal, including timeouts.
     */
    public void onDismissed( Context context){

    }

    private class SnackBarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            // For a timeout, onTimedOut runs before the general onDismissed hook, so subclasses
            // see both calls in that order.
            if (event == DISMISS_EVENT_TIMEOUT) onTimedOut(snackbar.getContext());
            super.onDismissed(snackbar, event);
            SnackBarPresenter.this.onDismissed(snackbar.getContext());
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            SnackBarPresenter.this.onShown(snackbar.getContext());
        }
    }
}
