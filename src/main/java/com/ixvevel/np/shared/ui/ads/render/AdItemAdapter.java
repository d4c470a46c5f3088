/*
 * Shows at most one ad row in a list and loads it through a helper from the interstitial package.
 * requestAd finds an ad config by section and tag. loadAds stores that config with the publication
 * id and starts the load, and the helper calls back into the holder with either a view or an
 * AdItem. The row count comes from computeItemCount and is refreshed by updateEmptyState after a
 * load starts and when a request completes. The holders switch between the ad container and the
 * fallback container and report their attach state to the event listener.
 */
package com.ixvevel.np.shared.ui.ads.render;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.ads.AdSectionConfig;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsPrefManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.ads.base.AdViewCallback;
import com.ixvevel.np.shared.web.AdViewHelper;

public class AdItemAdapter extends SingleItemAdapter implements com.ixvevel.np.shared.interstitial.AdController.AdRefreshListener {
    /**
     * Built once in the constructor with the adapter's flags as its slot, and used for every load
     * and clear.
     */
    private final com.ixvevel.np.shared.interstitial.AdController adLoader;
    private PublicationId publicationId;
    private AdConfig adData;
    private AdViewCallback eventListener;
    /**
     * Guards requestAd so it runs only once until setAdLoaded(false) is called.
     */
    private boolean adLoaded;

    // format settings
    private boolean compact = false;
    private boolean hideTopBorder = false;

    public AdItemAdapter(int flags, AdController adController) {
        super(flags);
        adLoader = createHelper(adController, flags);
    }

    private void loadAdInto(Context context, AdViewHolder holder) {
        // Always uses index 0, the same index clearEntriesForAd clears; holder is null when called
        // from loadAds.
        adLoader.loadAd(context, holder, 0, this.adData);
    }

    private com.ixvevel.np.shared.interstitial.AdController createHelper(AdController adController, int slot) {
        com.ixvevel.np.shared.interstitial.AdController helper = new com.ixvevel.np.shared.interstitial.AdController(adController, slot, this);
        helper.configure(0, true);
        helper.setUseIndexKey(false);
        return helper;
    }

    private void clearEntriesForAd() {
        // Without a stored config there are no codes to clear.
        if (adData != null && adLoader != null) {
            adLoader.clearEntries(0, adData.getPrimaryAdCode(), adData.getSecondaryAdCode(),
                    adData.getTertiaryAdCode());
        }
    }

    private void refreshAd() {
        clearEntriesForAd();
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        if (holder instanceof AdViewHolder) {
            if (this.hideTopBorder)
                ((AdViewHolder) holder).hideTopBorder();
            loadAdInto(holder.getContext2(), (AdViewHolder) holder);
        }
    }

    @Override
    protected void onRecyclerAttached(RecyclerView recyclerView) {
        // When refreshOnResume is set, each re-attach clears the stored codes before the base
        // class handles the attach.
        if (refreshOnResume) refreshAd();
        super.onRecyclerAttached(recyclerView);
    }

    private boolean refreshOnResume = true;

    /** Whether the ad row reloads its ad (clears its codes) each time its list is attached again. */
    public void setRefreshOnResume(boolean refreshOnResume) {
        this.refreshOnResume = refreshOnResume;
    }

    @Override
    public void onRequestComplete(int index) {
        // Recounts rows once the helper reports a finished request.
        updateEmptyState();
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int i, int flags) {
        int adslot = adLoader.getSlotType();
        // The MREC-plus placeholder layout gets its own holder type; every other layout gets a
        // plain AdViewHolder, and both receive the helper's slot type.
        if (i == MrecPlusLayout.placeholderLayout)
            return new MrecPlusViewHolder(adslot, context, parent, compact);

        return new AdViewHolder(adslot, context, parent, compact);
    }

    @Override
    public void onAdReceived(Object item) {
        // Only loaded views are forwarded; other ad objects are ignored here.
        if (eventListener != null && item instanceof View) {
            eventListener.showAd((View) item);
        }
    }

    public void setHideTopBorder(boolean hideTopBorder) {
        this.hideTopBorder = hideTopBorder;
    }

    @Override
    protected int computeItemCount() {
        // No row until a publication id is set. After that there is one row only while isMrecDisabled()
        // is true.
        if (publicationId == null) return 0;
        boolean b = AdsPrefManager.getInstance(adLoader.getContext()).isMrecDisabled();
        return b ? 1 : 0;
    }

    public void setPublicationId(PublicationId publicationId) {
        this.publicationId = publicationId;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public void loadAds(Context context, PublicationId publicationId, AdConfig item, boolean clear) {
        // When isMrecDisabled() is false, nothing is stored or loaded and the row count stays as
        // it was.
        boolean b = AdsPrefManager.getInstance(context).isMrecDisabled();
        if (!b) return;

        this.publicationId = publicationId;
        this.adData = item;
        // Runs after adData is replaced, so the codes of the new config are the ones cleared.
        if (clear) refreshAd();

        // Loads without a holder, then recounts so the row appears now that the publication id is set.
        loadAdInto(context, null);
        updateEmptyState();
    }

    public void requestAd(Context context, PublicationId publicationId, String section, String tag) {
        if (context == null || adLoaded) return;

        // Set before the config lookup, so a missing section still blocks later calls until
        // setAdLoaded(false).
        adLoaded = true;
        AdSectionConfig config = MasterFeedManager.getAdsConfig(context).getSection(section);
        if (config == null) return;

        loadAds(context, publicationId, config.getConfig(tag), true);
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setAdEventListener(AdViewCallback listener) {
        this.eventListener = listener;
    }

    public class AdViewHolder extends SingleTypeAdapter.ItemHolder implements com.ixvevel.np.shared.interstitial.AdController.AdView2 {
        /**
         * These views may be missing from the layout and are null-checked, except adParent and
         * dfpParent, which onAdUnavailable and showAdView use directly.
         */
        private final View totalParent = findView(R.id.totalAdParent);
        private final ViewGroup adParent = (ViewGroup) findView(R.id.ll_parent);
        private final ViewGroup dfpParent = (ViewGroup) findView(R.id.dfpAdParent);
        private final View separatorView = findView(R.id.separator);
        private final View topBorderView = findView(R.id.view_top_border);

        private final boolean compact;

        AdViewHolder(int i, Context context, ViewGroup parent, boolean compact) {
            super(i, context, parent);
            this.compact = compact;
            if (separatorView != null)
                separatorView.setVisibility(View.GONE);
        }

        @Override
        public void onAdUnavailable() {
            // With no ad, the whole ad block and the separator hide and the fallback container
            // shows.
            if (totalParent != null) totalParent.setVisibility(View.GONE);
            if (separatorView != null) separatorView.setVisibility(View.GONE);
            dfpParent.setVisibility(View.VISIBLE);
            adParent.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(AdController adController, Object adBuilt) {
            showAdView();
            // A View is attached as it is, an AdItem is inflated and bound through AdBinder, and
            // any other object only switches visibility.
            if (adBuilt instanceof View) {
                adParent.setVisibility(View.VISIBLE);
                AdViewHelper.attachAdView((View) adBuilt, adParent);
            } else if (adBuilt instanceof AdItem) {
                AdBinder.bindAdToGroup(adParent, adController, (AdItem) adBuilt);
            }
        }

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int parentHeight) {
            super.computeOffsets(outRect, layoutManager, position, parentHeight);
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            if (eventListener != null)
                eventListener.setViewAttached(true);
        }

        @Override
        protected void onViewDetached() {
            // The listener is told before the base detach runs, the reverse of attach, where it is
            // told after.
            if (eventListener != null)
                eventListener.setViewAttached(false);
            super.onViewDetached();
        }

        public void hideTopBorder() {
            if (this.topBorderView != null)
                this.topBorderView.setVisibility(View.GONE);
        }

        public View getAdContainer() {
            return dfpParent;
        }

        public void showAdView() {
            if (totalParent != null) totalParent.setVisibility(View.VISIBLE);
            // The separator shows only in compact mode.
            if (separatorView != null && compact) separatorView.setVisibility(View.VISIBLE);
            adParent.setVisibility(View.VISIBLE);
            dfpParent.setVisibility(View.GONE);
        }
    }

    public class MrecPlusViewHolder extends AdViewHolder {
        MrecPlusViewHolder(int i, Context context, ViewGroup parent, boolean compact) {
            super(i, context, parent, compact);
            // The tag goes on the container that onViewAttached and onViewDetached later pass to
            // MrecPlusLayout.
            MrecPlusLayout.setTagForMrecPlus(getAdContainer());
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            // Visibility is reported only while the layout is busy.
            if (isLayoutBusy())
                MrecPlusLayout.updateActivityVisibility(getAdContainer(), true);
        }

        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            if (isLayoutBusy())
                MrecPlusLayout.updateActivityVisibility(getAdContainer(), false);
        }
    }
}
