/*
 * Shows a Google Publisher banner ad inside a fragment and reports its lifecycle to one IAdStatus
 * listener as result codes and AdsStatus events. Once the view exists, initUI finds the container
 * and close button, and initAd builds the banner, wires the close button, queues the load on the
 * main thread and attaches an AdListener. A successful load makes the container visible and starts
 * a countdown of the configured overlay display time; when it expires or the close button is
 * tapped, the ad reports 26, and destroying the ad or the fragment reports 27. setAdObject must be
 * called before the view is created, because initAd reads the ad unit id from the ad object.
 */
package in.slike.player.v3.ads;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import in.slike.player.v3.R;
import in.slike.player.v3.SLAds;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.SAException;

public class BannerAds extends Fragment implements SLAds {

  private RelativeLayout adContainer;
  private IAdStatus adStatus = null;
  private ImageView imageViewClose;
  private View view;
  private CountDownTimer countDownTimer;
  /**
   * Whole seconds left in the display, set by playAd from the configured display time and
   * decremented once per timer tick.
   */
  private int counter;
  private int initTimer = 10;
  private AdsStatus state = new AdsStatus();
  private AdObject adObject = null;
  private MediaConfig mediaConfig = null;
  /**
   * Posts ad loading and visibility changes to the main thread; onDestroy clears its queue so that
   * none of them run after destruction.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private PublisherAdView adView;
  /**
   * Built once in initAd and then reused by every load that fetchAd posts.
   */
  PublisherAdRequest adRequest = null;

  @Override
  public void addListener(IAdStatus adStatus) {
    this.adStatus = adStatus;
  }

  @Override
  public void destroyAd() {
    // The banner is destroyed and the timer stopped in every case, but result 27 and event 27 are
    // sent only when a listener is registered.
    if (adView != null) {
      adView.destroy();
    }
    stopTimer();
    if (adStatus != null) {
      adStatus.onResult(true, 27, "banner", null);
      sendEvent(27);
    }
  }

  @Override
  public void fetchAd(MediaConfig mediaConfig, final AdObject adObject, String id) {
    // The config and id arguments are not used. Because the load is posted to the main thread, a
    // call from initAd runs only after initAd has returned and the AdListener is attached.
    this.adObject = adObject;
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            hideContainer();
            adView.loadAd(adRequest);
          }
        });
  }

  @Override
  public AdObject getAdObject() {
    return adObject;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.slk_banner_fragment, container, false);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    hideContainer();

    if (adView != null) {
      adView.destroy();
    }

    if (adStatus != null) {
      adStatus.onResult(true, 27, "banner", null);
      sendEvent(27);
    }

    // Dropping queued callbacks keeps a pending load or playAd from touching the destroyed view.
    if (mainHandler != null) {
      mainHandler.removeCallbacksAndMessages(null);
    }

    stopTimer();
  }

  @Override
  public void onPause() {
    /** Called when leaving the activity */
    if (adView != null) {
      adView.pause();
    }

    // cancel keeps the timer object so that onResume can start it again; a restarted
    // CountDownTimer runs its full duration anew, while counter keeps its current value.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    /** Called when returning to the activity */
    if (adView != null) {
      adView.resume();
    }
    if (countDownTimer != null) {
      countDownTimer.start();
    }
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initUI();
  }

  @Override
  public void pauseAd() {
    if (adView != null) {
      adView.pause();
    }

    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onPause();
  }

  @Override
  public void playAd() {
    if (adView != null) {
      adView.resume();
    }

    // Converts the display time from milliseconds to whole seconds; for example, 10000 gives a
    // counter of 10, and 2500 truncates to 2.
    counter = (int) (ConfigLoader.get().getConfig().midOverlayDisplayTime / 1000);
    startTimer();
  }

  @Override
  public int getAdProvider() {
    return -10;
  }

  @Override
  public void resumeAd() {
    if (adView != null) {
      adView.resume();
    }
    if (countDownTimer != null) {
      countDownTimer.start();
    }
    super.onResume();
  }

  @Override
  public long getRequestTime() {
    return 0;
  }

  @Override
  public void setAdObject(MediaConfig mediaConfig, AdObject adObject) {
    this.adObject = adObject;
    this.mediaConfig = mediaConfig;
  }

  @Override
  public void setAdNotLoaded() {}

  @Override
  public int getState() {
    return -10;
  }

  @Override
  public boolean getTimerEnabled() {
    return false;
  }

  @Override
  public void setTimerEnabled(boolean b) {}

  private void initUI() {
    adContainer = (RelativeLayout) view.findViewById(R.id.ad_container);
    imageViewClose = (ImageView) view.findViewById(R.id.close);
    initAd();
  }

  private void initAd() {

    adView = new PublisherAdView(getContext());
    adView.setAdSizes(AdSize.BANNER);

    // Event 22 is sent before the ad unit id is set and before any load is requested.
    sendEvent(22);
    adView.setAdUnitId(getAdObject().getUrl());

    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_BOTTOM);

    // add ad view
    adContainer.addView(adView, params);
    imageViewClose.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A close tap stops the countdown and reports result 26, the same code the timer
            // reports when it expires.
            stopTimer();
            if (adStatus != null) {
              adStatus.onResult(true, 26, "banner", null);
              sendEvent(26);
            }
          }
        });
    if (adRequest == null) {
      adRequest = new PublisherAdRequest.Builder().build();
    }

    fetchAd(mediaConfig, adObject, state.prefetchID);

    // Set the AdListener.
    adView.setAdListener(
        new AdListener() {
          @Override
          public void onAdClosed() {
            hideContainer();
          }

          public void onAdFailedToLoad(int i) {
            /** Code to be executed when an ad request fails. */
            hideContainer();
            if (adStatus != null) {
              adStatus.onResult(
                  false, 39, "banner", new SAException("Failed to load ad", 404));
              sendEvent(39);
            }
          }

          @Override
          public void onAdOpened() {
            /** Code to be executed when an ad opens an overlay that covers the screen. */
            if (adStatus != null) {
              adStatus.onResult(true, 28, "banner", null);
            }
          }

          public void onAdLeftApplication() {
            /** Code to be executed when the user has left the app. */
          }

          @Override
          public void onAdClicked() {
            /** Code to be executed when the user clicks on an ad. */
            if (adStatus != null) {
              adStatus.onResult(true, 28, "banner", null);
            }
          }

          @Override
          public void onAdLoaded() {
            // Showing the container and starting the countdown are posted to the main thread, but
            // result 23 and events 44, 35 and 31 are sent immediately in this callback, so the
            // listener can receive them before the banner is visible.
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    if (adContainer != null) {
                      playAd();
                      adContainer.setVisibility(View.VISIBLE);
                    }
                  }
                });
            if (adStatus != null) {
              adStatus.onResult(true, 23, "banner", null);

              sendEvent(44);
              sendEvent(35);
              sendEvent(31);
            }
          }
        });
  }

  private void startTimer() {
    // Cancelling any running countdown first means repeated playAd calls leave only one timer
    // running.
    stopTimer();
    countDownTimer =
        new CountDownTimer(ConfigLoader.get().getConfig().midOverlayDisplayTime, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
            // Shows the close button once more than 2000 ms of the display time have passed; with
            // a display time of 10000 ms, the remaining time must drop below 8000 ms.
            if (ConfigLoader.get().getConfig().midOverlayDisplayTime - millisUntilFinished > 2000) {
              imageViewClose.setVisibility(View.VISIBLE);
            }
            // counter runs alongside the timer, and if it drops below zero before the timer itself
            // ends, onFinish is called directly.
            counter--;
            if (counter < 0) {
              onFinish();
            }
          }

          @Override
          public void onFinish() {
            // Skips reporting when the fragment is no longer attached to an activity.
            if (getActivity() == null) {
              return;
            }
            stopTimer();
            if (adStatus != null) {
              adStatus.onResult(true, 26, "banner", null);
              sendEvent(26);
            }
          }
        };
    countDownTimer.start();
  }

  private void stopTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      // Nulling the reference makes onResume and resumeAd skip restarting a timer that was stopped
      // rather than paused.
      countDownTimer = null;
    }
  }

  private void hideContainer() {
    // The null checks allow this method to be called before initUI has found the views.
    if (adContainer != null) {
      adContainer.setVisibility(View.GONE);
    }
    if (imageViewClose != null) {
      imageViewClose.setVisibility(View.GONE);
    }
  }

  private void sendEvent(int state) {
    // Reuses the single state object by overwriting currentState, so the listener receives the
    // same AdsStatus instance on every event and must read it when it arrives.
    this.state.currentState = state;
    if (adStatus != null) {
      adStatus.onEvent(this.state);
    }
  }
}
