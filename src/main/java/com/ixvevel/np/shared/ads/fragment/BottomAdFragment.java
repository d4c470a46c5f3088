/*
 * Base fragment for screens whose holder carries a bottom back-fill ad view. In onCreate it builds
 * one AdController for the fragment from the edition and ad-section arguments. The controller
 * lives until onDestroy, while each newly bound view resets it. Subclasses call showBottomAd once
 * a holder exists to hand the controller, key, value and position to that view. Deferred mode
 * tracks the resumed state and is switched off, with a pause, when the fragment stops.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;

/**
 * T is bounded by BottomAdHolder, so showBottomAd can cast the current holder to reach its ad
 * view.
 */
public abstract class BottomAdFragment<T extends BottomAdFragment.BottomAdHolder> extends BaseFragment<T> {

    private AdController adController;
    protected PublicationId publicationId;

    public AdController getAdController() {
        return adController;
    }

    public AdItem getAdConfig() {
        return adController.getAdItem();
    }

    @Override
    protected void bindViewHolder(T holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        // The reset runs on every bind, so a recreated view starts from fresh ad state while the
        // same controller is kept.
        adController.reset();
    }

    protected void showBottomAd(String adKey, String value, int position) {
        // Returns quietly before a view is bound or after it is gone.
        if (getViewHolder() == null) {
            return;
        }

        // Any exception from setup is logged rather than thrown, so an ad failure cannot break the
        // calling screen.
        try {
            final BottomBackFillAdView adLayout = ((BottomAdHolder) getViewHolder()).adView;

            // Null when the inflated layout has no bottomAdView id.
            if (adLayout == null) {
                return;
            }

            adLayout.setup(adController, adKey, value, position);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicationId = BundleBuilder.getEdition(getArguments());
        // bindViewHolder and onDestroy use the controller without a null check, so this must
        // stay in onCreate and must not be skipped.
        adController = AdsManager.getInstance(getActivity()).createAdLayout(getActivity(), publicationId, BundleBuilder.getAdSection(getArguments()));
    }

    @Override
    public void onDestroy() {
        adController.destroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {

        // Deferred mode is cleared here; setResumed sets it again on the next resume.
        if (adController != null) {
            adController.pause();
            adController.setDeferredMode(false);
        }

        super.onStop();
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (adController != null) {
            // Deferred mode follows the resumed flag, so it is true only while resumed.
            adController.setDeferredMode(resumed);
        }

    }

    public static class BottomAdHolder extends BaseFragment.ViewHolder {

        private final BottomBackFillAdView adView;

        public BottomAdHolder(View parent) {
            super(parent);
            adView = parent.findViewById(R.id.bottomAdView);
        }

    }
}
