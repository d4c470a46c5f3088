/*
 * Full-screen dialog that shows an ad and holds back its close controls for a set delay. configure
 * stores the controller and delay and resets canClose. onCreateView inflates the layout, binds the
 * skip views, lets the subclass bind the ad through bindContent, and then starts the countdown. A
 * delayed handler post later calls showCloseControls, while a CountDownTimer rewrites the counter
 * text each second. Clicks on the three skip views dismiss only once canClose is set, and the
 * lifecycle callbacks forward pause, resume and destroy to the ad controller.
 */
package com.ixvevel.np.shared.interstitial;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public abstract class InterstitialAdFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {


    private final Handler handler = new Handler();
    protected NetworkRequest requestHandle;
    /**
     * Seconds left before the ad can be closed; the countdown timer overwrites it on every tick.
     */
    private long delaySeconds;
    /**
     * Gate for every dismissal path; only showCloseControls sets it, and configure resets it.
     */
    private boolean canClose;
    private LanguageFontTextView counterText;
    private View cancelView;
    private View skipIconView;
    protected AdController adController;
    protected ViewGroup adParentView;

    private void startCountdown() {
        updateCounterText();
        if (delaySeconds > 0) {
            // The close controls appear through this delayed post, not through the timer, whose
            // onFinish does nothing; with a delay of 5 the post fires after 5,000 ms.
            handler.postDelayed(this::showCloseControls, delaySeconds * 1_000);
            startTimer();
        } else {
            // A delay of zero or less shows the close controls at once.
            showCloseControls();
        }
    }

    private void bindViews(View v) {
        cancelView = v.findViewById(R.id.cancelView);
        adParentView = v.findViewById(R.id.adParentView);
        counterText = v.findViewById(R.id.counterText);
        skipIconView = v.findViewById(R.id.skipIconView);

        // The cancel view starts hidden. The counter and skip icon are clickable from the start,
        // but their clicks go through the same canClose check.
        cancelView.setVisibility(View.GONE);
        cancelView.setOnClickListener(this);
        counterText.setOnClickListener(this);
        skipIconView.setOnClickListener(this);
    }

    protected void inflateInto(ViewGroup parent, int layoutId) {
        View content = View.inflate(getActivity(), layoutId, null);
        parent.removeAllViews();
        parent.addView(content);
    }

    private void showCloseControls() {
        // Any exception is logged instead of escaping from the posted callback.
        try {
            canClose = true;
            cancelView.setVisibility(View.VISIBLE);
            // From here on the back button and dialog cancel also close the ad.
            setCancelable(true);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void startTimer() {
        new CountDownTimer(1_000 * delaySeconds, 1_000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates the remaining milliseconds, so 4,980 ms left shows as
                // 4 seconds.
                delaySeconds = l / 1000;
                updateCounterText();
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void updateCounterText() {
        if (counterText != null) {
            String text = delaySeconds > 0
                    ? "Skip Ad in " + delaySeconds + " seconds"
                    : "Skip Ad";
            counterText.setText(text);
        }
    }

    protected void dismissIfAllowed() {
        try {
            // Before the delay has passed this does nothing, so the ad stays on screen.
            if (canClose) dismiss();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    protected abstract void bindContent();

    protected int getLayoutId() {
        return R.layout.interstitial_ctn_ad_layout;
    }

    public void configure(AdController adController, int delaySeconds) {
        // Creates a network request handle named after this fragment's toString, kept for
        // subclasses as requestHandle.
        requestHandle = NetworkComponent.getNetworkManager(getActivity()).newRequest(this.toString());
        this.adController = adController;
        this.delaySeconds = delaySeconds;
        this.canClose = false;
    }

    public void configureDialog(Dialog dialog) {
        if (dialog != null) {
            int featureId = Window.FEATURE_NO_TITLE;
            dialog.requestWindowFeature(featureId);
            // canClose is normally still false here, so the dialog cannot be cancelled until
            // showCloseControls enables it.
            dialog.setCancelable(canClose);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public void configureWindow(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            Window w = dialog.getWindow();
            // The window is undimmed, sized to fill the screen and given a transparent background,
            // so the fragment's own layout is all that is drawn over the activity.
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView || v == counterText || v == skipIconView)
            dismissIfAllowed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        configureDialog(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        bindViews(v);
        bindContent();
        startCountdown();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null)
            adController.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null)
            adController.pause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adController != null)
            adController.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        configureWindow(getDialog());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping pauses the controller again in addition to the pause from onPause.
        if (adController != null)
            adController.pause();
    }
}
