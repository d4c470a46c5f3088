/*
 * Builds and shows an exit-confirmation dialog that holds a promotional image and an ad slot, then
 * routes the user's choice. show() inflates the layout, fills in the localized texts, shows the
 * dialog and only then asks the ads manager to fill the ad container. The dialog field set in
 * show() is what closeDialog later dismisses. "Yes" and back both exit through finishWithCleanup
 * when the context is a MainActivity, "No" only dismisses, and tapping the image opens the
 * config's deeplink.
 */
package com.ixvevel.np.shared.exitad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.BaseAdView;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.data.model.config.AdConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.AppExitDialogueBinding;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.DeeplinkUrls;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.ixvevel.np.shared.utils.NavigationHelper;

public class ExitAdDialog {

    private final Context context;
    private final AdConfig adData;
    private final PublicationId publicationId;
    /**
     * Stays null until show() runs; closeDialog skips the dismiss while it is null.
     */
    private AlertDialog dialog;

    public ExitAdDialog(Context context, AdConfig adData, PublicationId publicationId) {
        this.context = context;
        this.adData = adData;
        this.publicationId = publicationId;
    }

    /**
     * The tap is tracked even when no dialog exists, and exitApp only has an effect for a
     * MainActivity context; with any other context the dialog just closes.
     */
    private void closeDialog(String action, boolean exitApp) {
        trackEvent("Exit_Interstitial_DFP", "Tap", action);
        if (dialog != null) dialog.dismiss();
        if (exitApp && context instanceof MainActivity) {
            ((MainActivity) context).finishWithCleanup();
        }
    }

    private void openAdClick() {
        // With an empty deeplink or a context that is not a BaseActivity, the tap does nothing at
        // all, not even tracking.
        if (!TextUtils.isEmpty(adData.getDeeplink()) && context instanceof BaseActivity) {
            try {
                AnalyticsTracker.trackEventWithCategory(context, "Exit_Interstitial_DFP", "Tap", "click");
                AnalyticsTracker.trackEventWithCategory(context, "App exit-Ad", "image-" + adData.getDeeplink(), "Tap");
                DeeplinkUrls.launchDeeplink(adData.getDeeplink(), (BaseActivity) context, "Home", publicationId, null, false, false);
            } catch (Exception e) {
                // A failed launch is logged and swallowed, and the dialog stays open.
                AppLogger.printException(e);
            }
        }
    }

    private void onAdViewClick(View view) {
        openAdClick();
    }

    private void onYesClick(View view) {
        closeDialog("yes", true);
    }

    private void onNoClick(View view) {
        closeDialog("no", false);
    }

    /**
     * Returns true for every key, not only back, so the dialog's default key handling never runs;
     * back is handled like "yes" and exits the app.
     */
    private boolean onBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog("back", true);
        }
        return true;
    }

    private void loadAdInto(AdController adController, final ViewGroup adContainer) {
        int type;
        final String eventCategory;
        AdsManager adsManager = AdsManager.getInstance(adContainer.getContext());
        // The match ignores case and is false for a null ad type, so anything other than "ad_ctn"
        // falls to type 2 under the DFP category.
        if ("ad_ctn".equalsIgnoreCase(adData.getAdType())) {
            eventCategory = "Exit_Interstitial_CTN";
            type = 1;
        } else {
            eventCategory = "Exit_Interstitial_DFP";
            type = 2;
        }

        AdRequest2 adRequest2 = adsManager.resolveAd(adController, type, -4);
        adRequest2.setContentSource(AdViewHelper.getContentSource(context));
        adRequest2.setAdUrl(adData.getAdUrl());
        adRequest2.setPosition("Top");
        adRequest2.setSlotId("Home-01");
        adRequest2.setLayoutType(3);

        adsManager.showAd(context, adController, adRequest2, new AdListener2() {
            @Override
            public void onAdFailed(AdSourceCallback adSourceCallback, int i) {
                // Only the load-failure event uses the chosen category; clicks are always tracked
                // under DFP.
                trackEvent(eventCategory, "Loadfail", "loadfail");
            }

            @Override
            public void onAdLoaded(AdSourceCallback adSourceCallback, Object o) {
                // A null result leaves the container and its visibility unchanged.
                if (o == null) return;
                adContainer.setVisibility(View.VISIBLE);
                // A native item response is wrapped in a full-width AdItem and bound into a
                // freshly inflated layout, which replaces whatever the container held.
                if (o instanceof ItemResponse) {
                    AdItem adItem = new AdItem();
                    adItem.setResponse((ItemResponse) o);
                    adItem.setFullWidth(true);
                    ViewGroup view = (ViewGroup) View.inflate(context, R.layout.colomobia_ad_home, null);
                    NativeAdBinder.bindContentAd(adItem, view, true);
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                } else {
                    // Any other view result is treated as a banner: older BaseAdView children are
                    // destroyed first, skipping the result itself in case it is already attached.
                    if(adContainer.getChildCount() > 0) {
                        for (int i=0;i<adContainer.getChildCount();i++) {
                            View oldView = adContainer.getChildAt(i);
                            if (oldView instanceof BaseAdView && o != oldView) {
                                ((BaseAdView) oldView).destroy();
                            }
                        }
                    }
                    adContainer.removeAllViews();
                    adContainer.addView((View) o);
                }
            }

            @Override
            public void onItemClicked(Object o) {
                trackEvent("Exit_Interstitial_DFP", "Tap", "click");
                NavigationHelper.openAdItem(adController, o);
            }
        });
    }

    private void trackEvent(String category, String action, String label) {
        AnalyticsTracker.trackEventWithCategory(context, category, action, label);
    }

    public void show(AdController adController, NetworkRequest networkRequest) {
        // Nothing is shown without a context or ad config; publicationId is not checked and must be
        // non-null.
        if (context == null || adData == null) return;

        LocalizedStrings strings = MasterFeedManager.getFeedState(context);
        AppExitDialogueBinding binding = AppExitDialogueBinding.inflate(LayoutInflater.from(context));

        //Setup basics
        binding.imageView.setHeightRatio(0.83f);
        binding.appExitText.setLanguage(publicationId.languageId);
        binding.tvPositive.setLanguage(publicationId.languageId);
        binding.tvNegative.setLanguage(publicationId.languageId);

        //Setup data
        binding.appExitText.setText(strings.getPressExitDialogue());
        binding.tvPositive.setText(strings.getDialogOk());
        binding.tvNegative.setText(strings.getDialogCancel());


        // The image loads only when a URL is set and the network manager is ready; otherwise the
        // image view keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(adData.getImageUrl()) && NetworkManager.getInstance().isReady()) {
            binding.imageView.setVisibility(View.VISIBLE);
            binding.imageView.setImageUrl(adData.getImageUrl(), networkRequest.getImageLoader());
        }

        //Setup callbacks
        binding.imageView.setOnClickListener(this::onAdViewClick);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(binding.getRoot());
        // builder.show() both displays the dialog and returns it, so the window background and the
        // listeners are set on a dialog that is already visible.
        dialog = builder.show();
        if (dialog.getWindow() != null)
            //make dialog background transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These listeners reach closeDialog, which dismisses the dialog assigned just above.
        binding.tvPositive.setOnClickListener(this::onYesClick);
        binding.tvNegative.setOnClickListener(this::onNoClick);
        dialog.setOnKeyListener(this::onBackKey);

        //LoadAd
        loadAdInto(adController, binding.adView);
    }
}
