/*
 * Adds a bottom banner ad to SSO profile screens. The ad controller is created in onCreate from
 * the publication and ad section that BaseSsoFragment reads. It is reset each time a view is
 * bound, switched into deferred mode while the fragment is resumed, and destroyed along with the
 * fragment. Subclasses call loadAd with a banner id once their view exists.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.os.Bundle;
import android.view.View;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;

public abstract class BaseProfileFragment<T extends BaseProfileFragment.BaseViewHolder> extends BaseSsoFragment<T> {

    public static class BaseViewHolder extends BaseFragment.ViewHolder {

        /**
         * Subclass layouts must contain R.id.bottomAdView, because loadAd reaches the slot through
         * this holder type.
         */
        private final BottomBackFillAdView adView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.bottomAdView);
        }
    }

    private AdController adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which reads publicationId and adSection from the arguments.
        adManager = AdsManager.getInstance(getActivity()).createAdLayout(getActivity(), publicationId, adSection);
    }

    @Override
    public void onDestroy() {
        // The controller is released before the base teardown runs.
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void setResumed(boolean isResumed) {
        super.setResumed(isResumed);
        if (adManager != null) {
            adManager.setDeferredMode(isResumed);
        }
    }

    @Override
    protected void bindViewHolder(T vh, Bundle savedInstanceState) {
        super.bindViewHolder(vh, savedInstanceState);
        // Resets the controller each time a view is bound, before any loadAd call for that view.
        adManager.reset();
    }

    protected void loadAd(String bannerId) {
        // Without a bound view there is no ad slot, so the call is ignored; failures in setup are
        // logged rather than thrown.
        if (getViewHolder() == null) {
            return;
        }
        try {
            ((BaseViewHolder) getViewHolder()).adView.setup(adManager, bannerId, bannerId, 5);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

}
