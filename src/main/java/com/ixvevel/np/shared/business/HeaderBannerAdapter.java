/*
 * Single-item adapter for a dismissible header banner image. The row counts only when both
 * showBanner and bannerVisible are true. showBanner comes from the recommended-news config and a
 * dismiss counter kept in preferences. bannerVisible is set by the caller. Tapping the close icon
 * increments and saves that counter, hides the banner for this instance and refreshes the item
 * count through updateEmptyState.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.coachmark.RecommendConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;

public class HeaderBannerAdapter extends SingleItemAdapter implements View.OnClickListener {

    private static class BannerViewHolder extends SingleTypeAdapter.ItemHolder {
        private final NPNetworkImageView headerImage;
        private final View closeIcon;

        private BannerViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            headerImage = (NPNetworkImageView) findView(R.id.headerImageView);
            closeIcon = findView(R.id.closeIcon);
        }
    }

    private final ImageInfo imageInfo;
    /**
     * Cleared by recordDismiss; if the config lookup in updateBannerState throws, it keeps this
     * default of true.
     */
    private boolean showBanner = true;
    /**
     * Starts false, so no row appears until setBannerVisible(true) is called.
     */
    private boolean bannerVisible = false;

    public HeaderBannerAdapter(Context context, PublicationId publicationId) {
        super(R.layout.recommended_news_heder);
        // The image is built once; on failure it stays null and the default image is shown.
        imageInfo = createImageRequest(context);
        updateBannerState(context, publicationId);
    }

    private ImageInfo createImageRequest(Context ctx) {
        try {
            // Any failure reading the player config is logged and yields null.
            String iUrl = MasterFeedManager.getPlayerConfig(ctx).getRecommendNewsHeaderUrl();
            return new ImageInfo(iUrl, 0, 0, null);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }

    private void updateBannerState(Context ctx, PublicationId publicationId) {
        if (ctx != null) {
            try {
                RecommendConfig rNConfig = MasterFeedManager.getFeedSettings(ctx).getRecommendedSettingTextModel();
                // Example: with headerWidgetCount 3, stored dismiss counts 0, 1 and 2 show the
                // banner, and at 3 the check 3 + 1 <= 3 fails; a missing config or a count of 0
                // hides it.
                if(rNConfig!=null && rNConfig.getHeaderWidgetCount() > 0) {
                    int dismissCount = PrefsHelper.getPreferences(ctx).getInt("recommendNewsDismissCount", 0);
                    showBanner = dismissCount + 1 <= rNConfig.getHeaderWidgetCount();
                } else showBanner = false;
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }

    }

    private void recordDismiss(Context ctx) {
        if (ctx != null) {
            try {
                // Cleared before the preference write, so the banner still hides for this instance
                // if the write throws.
                showBanner = false;
                SharedPreferences preferences = PrefsHelper.getPreferences(ctx);
                int dismissCount = preferences.getInt("recommendNewsDismissCount", 0) + 1;
                preferences.edit().putInt("recommendNewsDismissCount", dismissCount).apply();
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }
    }

    private void bindBanner(Context context, BannerViewHolder holder) {
        holder.headerImage.setImage(imageInfo, getRequestQueue().getImageLoader());
        holder.headerImage.setHeightRatio(0.27f);
        holder.headerImage.setDefaultImageResId(R.drawable.recommended_news_banner);
        // The adapter itself handles the tap, and onClick filters it by the close icon's id.
        holder.closeIcon.setOnClickListener(this);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindBanner(holder.getContext2(), (BannerViewHolder) holder);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new BannerViewHolder(viewType, context, parent);
    }

    public void setBannerVisible(boolean visible) {
        // Only a real change triggers updateEmptyState, so repeated calls with the same value do
        // nothing.
        if (bannerVisible != visible) {
            bannerVisible = visible;
            updateEmptyState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeIcon) {
            recordDismiss(v.getContext());
            // Recomputes the item count, which is now 0 because showBanner was cleared.
            updateEmptyState();
        }
    }

    @Override
    protected int computeItemCount() {
        return showBanner && bannerVisible ? 1 : 0;
    }

}
