package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

/**
 * Coach mark that slides up from the bottom, then loops a hand-and-arrow swipe hint until it hides
 * itself 6 s after showCoachMark. The loop runs slideHandOut, fadeArrowOut, slideHandIn,
 * fadeArrowIn and back to slideHandOut. One pass takes 1000 + 200 + 500 + 200 = 1900 ms.
 */
public class CoachMarkNewsView extends LinearLayout {

    private final Context context;
    private ImageView arrowView;
    private ImageView handView;

    private final int fadeDurationMs = 200;
    private final int slideDurationMs = 1000;
    private final Handler handler = new Handler();

    private TranslateAnimation handSlideInAnimation;
    private TranslateAnimation handSlideOutAnimation;
    private Animation arrowFadeInAnimation;
    private Animation arrowFadeOutAnimation;

    /**
     * Each listener starts the next step when its animation ends, so the four listeners together
     * form the loop. Reordering them changes the sequence.
     */
    private final AnimationListener handSlideOutListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            fadeArrowOut();
        }
    };

    private final AnimationListener arrowFadeInListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            slideHandOut();
        }
    };

    private final AnimationListener handSlideInListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            fadeArrowIn();
        }
    };

    private final AnimationListener arrowFadeOutListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            slideHandIn();
        }
    };

    /**
     * Only hides a view that is still visible, so a view already gone is not animated down again.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideIfShown();
        }
    };



    public CoachMarkNewsView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    /**
     * The view stays visible while it slides down for 1 s and is set GONE only when the animation
     * ends.
     */
    private void hideView() {
        Animation bottomDown = AnimationUtils.loadAnimation(context, R.anim.translate_bottom_down);
        bottomDown.setDuration(1000L);
        bottomDown.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        startAnimation(bottomDown);
    }

    private void hideIfShown() {
        if (getVisibility() == View.VISIBLE) {
            hideView();
        }
    }

    /**
     * Each animation is built on first use and reused after that, so its listener is attached only
     * once. The hand returns from -33% of the parent width in 500 ms, twice as fast as it leaves.
     */
    private void slideHandIn() {
        if (handSlideInAnimation == null) {
            handSlideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.33f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            handSlideInAnimation.setAnimationListener(handSlideInListener);
            // Fill-after keeps the hand at its end position, so the next step starts from where
            // this one stopped.
            handSlideInAnimation.setFillAfter(true);
            handSlideInAnimation.setDuration(slideDurationMs / 2);
        }
        handView.startAnimation(handSlideInAnimation);
    }

    private void fadeArrowIn() {
        if (arrowFadeInAnimation == null) {
            arrowFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            arrowFadeInAnimation.setDuration(fadeDurationMs);
            arrowFadeInAnimation.setFillAfter(true);
            arrowFadeInAnimation.setAnimationListener(arrowFadeInListener);
        }
        arrowView.startAnimation(arrowFadeInAnimation);
    }

    private void fadeArrowOut() {
        if (arrowFadeOutAnimation == null) {
            arrowFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            arrowFadeOutAnimation.setDuration(fadeDurationMs);
            arrowFadeOutAnimation.setFillAfter(true);
            arrowFadeOutAnimation.setAnimationListener(arrowFadeOutListener);
        }
        arrowView.startAnimation(arrowFadeOutAnimation);
    }

    /**
     * Moves the hand from its rest position to 33% of the parent width to the left over the full
     * 1000 ms.
     */
    private void slideHandOut() {
        if (handSlideOutAnimation == null) {
            handSlideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, -0.33f, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0);
            handSlideOutAnimation.setAnimationListener(handSlideOutListener);
            handSlideOutAnimation.setFillAfter(true);
            handSlideOutAnimation.setDuration(slideDurationMs);
        }
        handView.startAnimation(handSlideOutAnimation);
    }

    /**
     * Looks up its children here, so it must run after the layout is inflated. Until then
     * arrowView and handView are null and the loop cannot start. The loop begins only after the 1
     * s entry slide ends.
     */
    public void showCoachMark() {
        arrowView = (ImageView) findViewById(R.id.swipe_arrow);
        handView = (ImageView) findViewById(R.id.swipe_hand);
        LanguageFontTextView label = (LanguageFontTextView) findViewById(R.id.lable);
        String text = MasterFeedManager.getFeedState(context).getSwipeCoachMarkText();
        label.setLanguage(AppUtils.getDefaultLanguageId(context));
        label.setText(text);
        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.translate_bottom_up);
        bottomUp.setDuration(1000L);
        bottomUp.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideHandOut();
            }
        });
        startAnimation(bottomUp);

        // The hide fires 6 s after this call, which leaves about 5 s of looping after the entry.
        // Each call posts another hide.
        handler.postDelayed(autoHideRunnable, 6000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Drops the pending hide so it does not run after the view has left the window.
            handler.removeCallbacks(autoHideRunnable);
        } catch (Exception e) {
            // Ignored
        }
    }
}
