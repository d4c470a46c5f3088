/*
 * Base pager fragment with a bottom back-fill ad. onCreate builds one AdController from the
 * edition and section arguments. Each bind resets it, and it is deferred while the fragment is
 * visible, cleared on stop, and destroyed and nulled in onDestroy. Ads are set up through
 * loadAdInternal, which proceeds only when a holder exists and the current pager child has
 * arguments. scheduleRetry debounces retries by posting one call 100 ms later and cancelling any
 * earlier pending one. Network errors are shown with the master feed's text in the edition's
 * language.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.ViewPagerFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public abstract class NewsAdFragment<T extends NewsAdFragment.NewsAdHolder> extends ViewPagerFragment<T> {

    private AdController adController;
    protected PublicationId publicationId;

    /**
     * Defaults to 5; this class only reads and writes it through the getter and setter.
     */
    private int retryCount = 5;
    /**
     * The retry runnable currently posted, if any; scheduleRetry cancels it before posting a new
     * one.
     */
    private Runnable pendingRetry;

    /**
     * True only when the child fragment, its arguments and this fragment's holder are all
     * non-null.
     */
    private boolean hasAdArguments(BaseFragment<?> fragment) {
        final NewsAdHolder holder = getViewHolder();
        if (fragment == null || holder == null || fragment.getArguments() == null) {
            return false;
        }
        return true;
    }

    /**
     * Runs from the handler, so the view may have been torn down meanwhile; in that case it does
     * nothing.
     */
    private void retryAd(final String adKey, final String adKeyRef, final int offSet) {
        if (getViewHolder() == null) {
            return;
        }
        pendingRetry = null;
        loadAdInternal(adKey, adKeyRef, offSet);
    }

    @Override
    protected void showNetworkError() {

        if(getViewHolder() == null || getActivity() == null){
            return;
        }

        View networkErrorView = getViewHolder().getNetworkErrorView();
        if(networkErrorView == null){
            return;
        }

        // The text is the master feed's default network error, rendered with the edition's
        // language id.
        String errMsg = MasterFeedManager.getFeedState(getActivity()).getNetworkErrorDefault();

        LanguageFontTextView textView = networkErrorView.findViewById(R.id.network_error_text);
        textView.setLanguage(publicationId.languageId);
        textView.setText(errMsg);

        networkErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    public int getRetryCount() {
        return retryCount;
    }

    public AdController getAdController() {
        return adController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicationId = BundleBuilder.getEdition(getArguments());
        adController = AdsManager.getInstance(getActivity()).createAdLayout(getActivity(), publicationId, BundleBuilder.getAdSection(getArguments()));
    }


    @Override
    public void onDestroy() {
        if (adController != null) {
            adController.destroy();
            // Nulling the controller makes the null-checked calls in this class skip it
            // afterwards.
            adController = null;
        }
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (adController != null) {
            adController.setDeferredMode(false);
        }
    }

    public AdItem getAdItem() {
        return adController.getAdItem();
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);

        if (adController != null) {
            // Deferred mode follows isVisible2 rather than the resumed argument.
            adController.setDeferredMode(isVisible2());
        }

    }

    @Override
    protected boolean hasBackStack() {
        // A fragment nested in a parent always reports a back stack.
        return getParentFragment() != null || super.hasBackStack();
    }


    @Override
    protected void bindViewHolder(T holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        // The reset runs on every bind, so a recreated view starts from fresh ad state.
        adController.reset();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Hands the key, reference key and offset to the holder's ad view only when hasAdArguments
     * accepts the current pager child. Exceptions from setup are logged, not thrown.
     */
    protected void loadAdInternal(final String adKey, final String adKeyRef, final int offSet) {
        final NewsAdHolder holder = getViewHolder();
        if (holder == null) {
            return;
        }

        BaseFragment<?> fragment = getCurrentFragment();
        if (hasAdArguments(fragment)) {

            try {

                holder.getAdView().setup(adController, adKey, adKeyRef, offSet);

            } catch (Exception e) {
                AppLogger.printException(e);
            }

        }
    }

    /**
     * Only the latest call within 100 ms survives. Example: two calls 50 ms apart remove the first
     * runnable, so a single retryAd runs about 100 ms after the second call.
     */
    protected void scheduleRetry(final String adKey, final String adKeyRef, final int offSet) {
        final Handler handle = getHandler();
        Runnable prev = pendingRetry;
        if (prev != null) {
            handle.removeCallbacks(prev);
        }
        pendingRetry = () -> retryAd(adKey, adKeyRef, offSet);
        handle.postDelayed(pendingRetry, 100);
    }

    public static abstract class NewsAdHolder extends PagerHolder {

        private final BottomBackFillAdView adView;

        public NewsAdHolder(View parent, int index) {
            super(parent, index);
            // Null when the layout has no bottomAdView id.
            adView = parent.findViewById(R.id.bottomAdView);
        }

        public BottomBackFillAdView getAdView() {
            return adView;
        }
    }
}
