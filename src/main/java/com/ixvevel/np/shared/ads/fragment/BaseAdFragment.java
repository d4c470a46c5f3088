/*
 * Base for recycler screens that carry a bottom ad. onCreate reads the edition and ad section from
 * the fragment arguments and asks AdsManager for an AdController. Each bind resets that
 * controller, and loadAd hands it to the holder's BottomBackFillAdView along with the unit,
 * template and refresh rate. The controller's deferred mode follows setResumed and is switched off
 * in onStop; onDestroy destroys it.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;

public abstract class BaseAdFragment<T extends BaseAdFragment.AdViewHolder> extends RecyclerFragment<T> {

    private AdController adManager;
    protected PublicationId publicationId;
    /**
     * Passed to the ad view when loadAd sets it up; setRefreshRate only affects later loadAd
     * calls.
     */
    private int refreshRate = 5;

    public static abstract class AdViewHolder extends RecyclerFragment.RecyclerHolder {

        private final BottomBackFillAdView adView;

        public AdViewHolder(View view, int recyclerId) {
            super(view, recyclerId);
            // The layout must contain R.id.bottomAdView, and the view found there is cast to
            // BottomBackFillAdView.
            adView = (BottomBackFillAdView) view.findViewById(R.id.bottomAdView);
        }

    }

    protected int getThemeResId() {
        return ThemeResolver.getThemeResId(getActivity());
    }

    public AdController getAdManager() {
        return adManager;
    }

    public AdItem getAdModel() {
        return adManager.getAdItem();
    }

    @Override
    protected void bindViewHolder(T vh, Bundle state) {
        super.bindViewHolder(vh, state);
        // The controller is reset on every bind, so onCreate must have built it before the first
        // bind.
        getAdManager().reset();
    }

    public void setRefreshRate(int time) {
        this.refreshRate = time;
    }

    protected void loadAd(String adUnitId, String templateId) {
        // With no bound holder there is no ad view yet, so nothing happens. Failures in setup,
        // including a holder without the ad view, are logged rather than thrown.
        if (getViewHolder() == null) return;
        try {
            ((AdViewHolder) getViewHolder()).adView.setup(adManager, adUnitId, templateId, refreshRate);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicationId = BundleBuilder.getEdition(getArguments());
        adManager = AdsManager.getInstance(getActivity())
                .createAdLayout(getActivity(), publicationId, BundleBuilder.getAdSection(getArguments()));
    }

    @Override
    public void onDestroy() {
        if (adManager != null) adManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adManager != null) adManager.setDeferredMode(false);
    }

    @Override
    protected void setResumed(boolean resume) {
        super.setResumed(resume);
        // Deferred mode is on while resumed and off when paused or stopped.
        if (adManager != null) adManager.setDeferredMode(resume);
    }

}
