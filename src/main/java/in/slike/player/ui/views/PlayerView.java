/*
 * Inflates the player layout into this RelativeLayout and keeps references to its control bar,
 * error view, progress bar, media container and background image. Playback status, ad status and
 * errors arrive through the on* methods and are forwarded to the SLControl. Errors also show the
 * error view and hide the progress bar. Tapping the error view retries through the SlikePlayer2
 * singleton once a network is available. setLifeCycle registers the control as a lifecycle
 * observer and supplies the IMediaStatus used to look up messages; until it runs, that status is
 * null.
 */
package in.slike.player.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import in.slike.player.ui.R;
import in.slike.player.v3.SLControl;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.views.ErrorView;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

public class PlayerView extends RelativeLayout {

    private SLControl control;
    private ErrorView errorView;
    private ProgressBar progressBar;
    private FrameLayout layoutContainer;
    /**
     * Set only by setLifeCycle and passed to CoreUtilsBase.getMsg when the error view needs a
     * fallback message; null before that call.
     */
    private IMediaStatus mediaStatus = null;
    private ImageView playerBackground = null;
    /**
     * Filled by the runnable posted in init, so getFirstMeasuredHeight returns 0 until that
     * runnable has run on the UI thread.
     */
    private int measuredHeight = 0;

    /**
     * This constructor calls init, so the layout is inflated and the child view fields are set, as
     * with the other constructors.
     */
    public PlayerView(Context context) {
        super(context);
        init(context);
    }


    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Attaches the layout's children directly to this view, so the findViewById calls below
        // can resolve them.
        inflate(context, R.layout.player_layout, this);
        control = findViewById(R.id.control);
        errorView = findViewById(R.id.errorview);
        progressBar = findViewById(R.id.progress);
        layoutContainer = findViewById(R.id.container);
        playerBackground = findViewById(R.id.showPlayerBackground);
        errorView.setOnClickListener(v -> {retry();});
        // Posted rather than read now because the view has not been measured during construction;
        // only this runnable writes the field, so the height captured then is never refreshed.
        post(() -> measuredHeight = getMeasuredHeight());
    }

    private void retry() {
        // Without a network the error view stays visible and only its text changes to the
        // no-internet message, so the user can tap again later.
        if(!CoreUtilsBase.isNetworkAvailable()) {
            errorView.setText(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_no_internet));
            return;
        }

        // Hidden before the player retries, so a new error can show it again through onError.
        errorView.setVisibility(GONE);
        SlikePlayer2.get().retry();
    }

    /**
     * destroys the control
     */
    public void destroyControl() {
        // No null check here, unlike the hide and show methods.
        control.destroyControl();
    }

    /**
     * enables fast seek
     */
    public void enableFastSeek() {
        if (control != null) {
            control.enableFastSeek();
        }
    }

    /**
     * returns the id of the player container
     */
    public int getContainer() {
        // Returns the resource id of the container, not the FrameLayout itself; use
        // getLayoutContainer for the view.
        return R.id.container;
    }

    /**
     * gets the control
     */
    public SLControl getControl() {
        return control;
    }

    /**
     * returns error view for the player
     */
    public ErrorView getErrorView() {
        return errorView;
    }

    public int getFirstMeasuredHeight() {
        return measuredHeight;
    }

    /**
     * returns layoutcontainer
     */
    public FrameLayout getLayoutContainer() {
        return layoutContainer;
    }

    /**
     * gets progressbar
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * hides the close button
     */
    public void hideCloseButton() {
        if (control != null) {
            control.hideCloseButton();
        }
    }

    /**
     * hides the fullscreen button
     */
    public void hideFullScreenButton() {
        if (control != null) {
            control.hideFullScreenButton();
        }
    }

    /**
     * hides the mute button
     */
    public void hideMuteButton() {
        if (control != null) {
            control.hideMuteButton();
        }
    }

    /**
     * hides the setting button
     */
    public void hideSettingButton() {
        if (control != null) {
            control.hideSettingButton();
        }
    }

    /**
     * hides the share button
     */
    public void hideShareButton() {
        if (control != null) {
            control.hideShareButton();
        }
    }

    public void onAdStatus(AdsStatus adsStatus) {
        control.onAdStatus(adsStatus);
    }

    public void onError(SAException error) {
        // Prefers the exception's own message; a null error or a null message falls back to the
        // generic something-went-wrong string.
        if(error!=null && error.getMessage() !=null) {
            errorView.setText(error.getMessage());
        } else {
            errorView.setText(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_something_went_wrong));
        }
        errorView.setVisibility(VISIBLE);
        control.onError(error);
        showProgress(false);
    }

    /**
     * Status updates go straight to the control; unlike onError, this does not touch the error
     * view or the progress bar.
     */
    public void onStatus(Status status) {
        control.onStatus(status);
    }

    public void setLifeCycle(Lifecycle lifecycle, IMediaStatus _mediaStatus) {
        // The cast requires the SLControl instance to implement LifecycleObserver, otherwise it
        // throws ClassCastException.
        lifecycle.addObserver((LifecycleObserver) control);
        this.mediaStatus = _mediaStatus;
    }

    public void showHideErrorView(boolean shouldShow) {
        // Only switches between VISIBLE and GONE: a view that is INVISIBLE stays INVISIBLE whether
        // shouldShow is true or false, and the same rule holds for the background and progress
        // toggles below.
        if(!shouldShow) {
            if (errorView.getVisibility() == VISIBLE) {
                errorView.setVisibility(GONE);
            }
        } else {
            if (errorView.getVisibility() == GONE) {
                errorView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * shows the next button
     */
    public void showNextButton() {
        if (control != null) {
            control.showNextButton();
        }
    }

    /**
     * shows the PIP button
     */
    public void showPipButton() {
        if (control != null) {
            control.showPipButton();
        }
    }

    /**
     * shows or hides the player background
     */
    public void showPlayerBackground(boolean shouldShow) {
        if(!shouldShow) {
            if(playerBackground.getVisibility() == VISIBLE) {
                playerBackground.setVisibility(GONE);
            }
        } else {
            if(playerBackground.getVisibility() == GONE) {
                playerBackground.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * shows the prev button
     */
    public void showPrevButton() {
        if (control != null) {
            control.showPrevButton();
        }
    }

    /**
     * onError calls this with false to clear the spinner; calling it with the state already set
     * changes nothing.
     */
    public void showProgress(boolean shouldShow) {
        if(!shouldShow) {
            if(progressBar.getVisibility() == VISIBLE) {
                progressBar.setVisibility(GONE);
            }
        } else {
            if(progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * shows title
     */
    public void showTitle() {
        if (control != null) {
            control.showTitle();
        }
    }


}
