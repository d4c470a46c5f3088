package com.ixvevel.np.shared.t.a.socialshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.baseutils.util.UrlUtils;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.share.ShareItem;
import com.ixvevel.np.data.model.share.ShareSheet;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.DetailSocialShareBinding;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * Shows a single share-sheet row of up to seven icons; the row exists only once a promotion with
 * at least one share item has been set.
 */
public class SocialShareAdapter extends SingleItemAdapter implements View.OnClickListener {

    private final PublicationId langConfig;
    private ShareSheet promotion;

    public SocialShareAdapter(PublicationId langConfig) {
        super(R.layout.detail_social_share_adapter);
        this.langConfig = langConfig;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout, int type) {
        DetailSocialShareBinding binding = DetailSocialShareBinding.inflate(LayoutInflater.from(context), parent, false);
        return new SocialShareViewHolder(binding, langConfig.languageId);
    }

    /**
     * Each visible icon carries its ShareItem as the view tag, which onClick reads back to know
     * what to open.
     */
    private void bindShareItem(final NPNetworkImageView iv, final ShareItem item) {
        iv.loadImage(item.toImageSpec(), getRequestQueue().getImageLoader());
        iv.setDefaultImageResId(R.drawable.ic_default_circle_40);
        iv.setTag(item);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);
    }

    private void bindShareItems(final SocialShareViewHolder holder) {
        holder.getShareBinding().socialTitle.setText(promotion.getTitle());
        ArrayList<NPNetworkImageView> imageViews = new ArrayList<>();
        imageViews.add(holder.getShareBinding().imageView1);
        imageViews.add(holder.getShareBinding().imageView2);
        imageViews.add(holder.getShareBinding().imageView3);
        imageViews.add(holder.getShareBinding().imageView4);
        imageViews.add(holder.getShareBinding().imageView5);
        imageViews.add(holder.getShareBinding().imageView6);
        imageViews.add(holder.getShareBinding().imageView7);
        // Exactly seven slots are bound. Slots beyond the item count are hidden and lose their
        // listener so a recycled view can't fire a stale item, and items past the seventh are
        // never shown.
        for (int i = 0; i < imageViews.size(); ++i) {
            NPNetworkImageView iv = imageViews.get(i);
            if (i < promotion.getShareItems().size()) {
                bindShareItem(iv, promotion.getShareItems().get(i));
            } else {
                iv.setOnClickListener(null);
                iv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        SocialShareViewHolder aHolder = (SocialShareViewHolder) holder;
        bindShareItems(aHolder);
    }

    private static class SocialShareViewHolder extends SingleTypeAdapter.ItemHolder {
        public DetailSocialShareBinding getShareBinding() {
            return (DetailSocialShareBinding) super.getBinding();
        }

        private SocialShareViewHolder(DetailSocialShareBinding binding, int lang) {
            super(binding);
            binding.socialTitle.setLanguage(lang);
        }
    }

    @Override
    protected int computeItemCount() {
        // No promotion means zero rows, so the adapter stays empty until setPromotion accepts one.
        return promotion != null ? 1 : 0;
    }

    public void setPromotion(ShareSheet promotion) {
        // Null or empty sheets are ignored and any earlier promotion is kept, so bindShareItems
        // never runs with nothing to show.
        if (promotion == null || promotion.getShareItems().size() == 0) {
            return;
        }
        this.promotion = promotion;
        updateEmptyState();
    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        // Views without a ShareItem tag are ignored.
        if (!(tag instanceof ShareItem)) {
            return;
        }
        shareItem(v.getContext(), (ShareItem) tag);
    }

    private void shareItem(Context context, ShareItem item) {
        // The link is passed through the Facebook URL resolver before opening, and the tap is
        // tracked under the item's label first.
        String url = UrlUtils.resolveFacebookUrl(context, item.getLinkUrl());
        AnalyticsTracker.trackEventWithCategory(context, "SocialPromotion", "Tap", item.getLabel());
        NavigationHelper.openExternalUrl(context, url);
    }
}
