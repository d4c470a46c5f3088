/*
 * Feeds a detail-screen list that mixes AdItem entries with content items, sending content to
 * subclasses through bindDetailItem and ads to an ad manager. initAds has to run before any AdItem
 * is typed, created or bound, because createHolder, computeItemViewType and showAd use the manager
 * without a null check. setItems2 swaps the list and then asks the manager to load each ad
 * position before any holder exists. When a request completes, onRequestComplete rebinds that
 * position, so bindItem hands a real holder to loadAd. Detaching from the RecyclerView destroys
 * the manager's request manager.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.article3.AdItem;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.interstitial.AdController.AdRefreshListener;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.util.List;

public abstract class DetailAdAdapter<T extends BaseItem> extends ListAdapter<T> implements AdRefreshListener {
    protected PublicationId language;
    protected String adUnitId;
    /**
     * Null until initAds runs; only onRecyclerDetached guards against that.
     */
    private com.ixvevel.np.shared.interstitial.AdController adManager;

    public DetailAdAdapter(int layoutId, PublicationId language) {
        super(layoutId);
        this.language = language;
    }

    /**
     * holder is null when called from attachAds, where the load starts before any view exists for
     * the position.
     */
    private void showAd(SingleTypeAdapter.ItemHolder holder, Context ctx, int position, AdItem adItem) {
        adManager.loadAd(ctx, holder, position, adItem);
    }

    private com.ixvevel.np.shared.interstitial.AdController createAdManager(@NonNull AdController adController) {
        // The adapter registers itself as the AdRefreshListener, which is how completed requests
        // come back to onRequestComplete.
        com.ixvevel.np.shared.interstitial.AdController adManager = new com.ixvevel.np.shared.interstitial.AdController(adController, R.layout.detail_ad_dfp_middle, this);
        adManager.configure(5, true);
        adManager.setEmptyLayout(R.layout.ad_empty_detail);
        return adManager;
    }

    private void attachAds(Context ctx) {
        // Nothing is preloaded for an empty list or when the feed settings turn primary ads off;
        // ads can still load later from bindItem.
        if (getItemCount() <= 0 || !MasterFeedManager.getFeedSettings(ctx).isPrimaryAdsEnabled()) {
            return;
        }
        BaseItem singleItem;
        // Example: items [story, ad, story, ad] start loads for positions 1 and 3 only.
        for (int pos = 0; pos < getItemCount(); pos++) {
            singleItem = getItem(pos);
            if (singleItem instanceof AdItem) {
                showAd(null, ctx, pos, (AdItem) singleItem);
            }
        }
    }

    /**
     * Called for every non-ad item; ad items never reach it.
     */
    protected abstract void bindDetailItem(SingleTypeAdapter.ItemHolder holder, int position, BaseItem item);

    @Override
    public final void bindItem(SingleTypeAdapter.ItemHolder holder, int position, @Nullable T item) {
        bindAdItem(holder, holder.getContext2(), position, item);
    }

    public void initAds(@NonNull AdController adController, String adUnitId, String SectionName, String screenName) {
        this.adUnitId = adUnitId;
        // Each call builds a new manager, and the latest one is used for view types, holders and
        // loads.
        adManager = createAdManager(adController);
    }

    public void setItems2(Context ctx, List<T> items) {
        // replaceAll goes first because attachAds reads positions and items from the list it
        // leaves behind.
        replaceAll(items);
        attachAds(ctx);
    }

    private void bindAdItem(SingleTypeAdapter.ItemHolder holder, Context ctx, int position, T item) {
        if (item instanceof AdItem) {
            showAd(holder, ctx, position, (AdItem) item);
        } else {
            bindDetailItem(holder, position, item);
        }
    }

    @Override
    protected void onRecyclerDetached(RecyclerView recyclerView) {
        // initAds may never have run, so the manager can be absent here.
        if (adManager != null) {
            adManager.getRequestManager().destroy();
        }
        super.onRecyclerDetached(recyclerView);
    }

    @Override
    public void onAdReceived(Object ad) {
    }

    @Override
    public void onRequestComplete(int position) {
        // Rebinding runs bindItem again for this position, which calls loadAd with the holder
        // bound there.
        notifyItemChanged(position);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int pos) {
        // The item at pos, not only viewType, decides the holder. A disabled slot gets a
        // DisabledAdViewHolder. A slot whose config has isCtnPrimary true gets one of this class's
        // holders on the manager's slot layout, and that holder is an MrecHolder when viewType is
        // the MREC-plus placeholder. Every other ad slot is built by the manager.
        T item = getItem(pos);
        if (item instanceof AdItem) {
            AdItem adItem = (AdItem) item;
            AdConfig adConfig = adManager.resolveSlot(adItem);
            if (!adManager.isAdEnabled(adConfig)) {
                return new com.ixvevel.np.shared.interstitial.AdController.DisabledAdViewHolder(R.layout.ad_disabled, context, parent);
            }
            // A null config skips this branch and falls through to the manager's own holder.
            if (null != adConfig && adConfig.isCtnPrimary()) {
                int adLayout = adManager.getSlotType();
                if (viewType == MrecPlusLayout.placeholderLayout) {
                    return new MrecHolder(adLayout, context, parent);
                } else {
                    return new AdViewHolder(adLayout, context, parent);
                }

            }
            return adManager.createViewHolder2(context, parent, viewType, pos, adItem);
        }
        return super.createHolder(context, parent, viewType, pos);
    }

    @Override
    protected int computeItemViewType(int pos) {
        T item = getItem(pos);
        if (item instanceof AdItem) {
            // Ad view types come from the manager; createHolder compares them with
            // MrecPlusLayout.placeholderLayout.
            return adManager.getLayoutFor(pos, item);
        }
        return super.computeItemViewType(pos);
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // Every row, ad or content, takes the full span count, so a grid shows one item per row.
        return spanCount;
    }

    /**
     * Starts with adParent visible. showContent swaps it for container once an ad arrives, and
     * onAdUnavailable hides both so the row collapses.
     */
    private static class AdViewHolder<T> extends SingleTypeAdapter.ItemHolder implements com.ixvevel.np.shared.interstitial.AdController.AdView2 {
        private final View adParent;
        private final ViewGroup container;

        AdViewHolder(int layoutResId, Context context, ViewGroup parent) {
            super(layoutResId, context, parent);
            adParent = findView(R.id.dfpAdParent);
            container = (ViewGroup) findView(R.id.ll_parent);
            adParent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdUnavailable() {
            adParent.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(AdController adController, Object ad) {
            showContent();
            // A View ad is placed inside container, and an ads-package AdItem is bound into it by
            // AdBinder. Any other object only flips visibility.
            if (ad instanceof View) {
                container.setVisibility(View.VISIBLE);
                AdViewHelper.attachAdView((View) ad, container);
            } else if (ad instanceof com.ixvevel.np.shared.ui.ads.AdItem) {
                AdBinder.bindAdToGroup(container, adController, (com.ixvevel.np.shared.ui.ads.AdItem) ad);
            }
        }

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager state, int spanIndex, int spanSize) {
            super.computeOffsets(outRect, state, spanIndex, spanSize);
            if (container.getVisibility() != View.VISIBLE) {
                outRect.set(0, 0, 0, 0); //ad is not attached so do not reserve space in recycler
            }
        }

        public View getAdParent() {
            return adParent;
        }

        public void showContent() {
            adParent.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner, not static, so the attach callbacks can ask the outer adapter isLayoutBusy. The ad
     * parent is tagged for MrecPlusLayout when built. Attach and detach report it visible or
     * hidden, but only while isLayoutBusy is true.
     */
    private class MrecHolder<T> extends AdViewHolder<T> {

        protected MrecHolder(int layoutResId, Context context, ViewGroup parent) {
            super(layoutResId, context, parent);
            MrecPlusLayout.setTagForMrecPlus(getAdParent());
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            if (DetailAdAdapter.this.isLayoutBusy()) {
                MrecPlusLayout.updateActivityVisibility(getAdParent(), true);
            }
        }

        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            if (DetailAdAdapter.this.isLayoutBusy()) {
                MrecPlusLayout.updateActivityVisibility(getAdParent(), false);
            }
        }
    }

}
