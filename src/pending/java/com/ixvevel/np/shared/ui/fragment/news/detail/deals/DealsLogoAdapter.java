package com.ixvevel.np.shared.ui.fragment.news.detail.deals;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvevel.np.core.widget.RatioControlledRelativeLayout;
import com.ixvevel.np.data.model.deals.DealLogo;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

/**
 * Grid adapter for partner logos; tapping a logo opens its URL in a custom tab and logs a tap
 * event.
 */
public class DealsLogoAdapter extends ListAdapter<DealLogo> {

    public DealsLogoAdapter() {
        super(R.layout.deals_logo_item);
    }

    private void bindLogo(LogoViewHolder holder, DealLogo item) {
        // Logos are fetched at immediate priority so they appear alongside the rest of the page.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.a_4)
                .priority(Priority.IMMEDIATE);

        // The application context is used so the image request is not bound to the activity
        // lifecycle.
        Glide.with(holder.logo.getContext().getApplicationContext())
                .load(item.getLogoUrl())
                .apply(options)
                .into(holder.logo);

        // The item is stored on the container so the click handler can open it later.
        holder.container.setTag(item);
    }

    @Override
    public void bindItem(ItemHolder holder, int position, DealLogo item) {
        super.bindItem(holder, position, item);
        if (holder instanceof LogoViewHolder) {
            bindLogo((LogoViewHolder) holder, item);
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutRes, int viewType) {
        return new LogoViewHolder(layoutRes, context, parent);
    }

    private static class LogoViewHolder extends ItemHolder
            implements View.OnClickListener {

        private final RatioControlledRelativeLayout container;
        private final ImageView logo;

        LogoViewHolder(int layoutRes, Context context, ViewGroup parent) {
            super(layoutRes, context, parent);
            container = (RatioControlledRelativeLayout) findView(R.id.container);
            // Cell height is kept at three quarters of its width, e.g. 160px wide gives 120px
            // tall.
            container.setHeightRatio(3 * 1f / 4);
            container.setOnClickListener(this);
            logo = (ImageView) findView(R.id.imageView);
        }

        private void openDeal(Context context, DealLogo item) {
            String url = item.getUrl();

            // Logos without a URL ignore taps and are not tracked.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            AnalyticsTracker.trackEventWithCategory(context, "Bestdeal", "Tap", url);
            NavigationHelper.openCustomTab(context, url, null);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only views tagged with a logo react to taps; untagged views are ignored.
            if (tag instanceof DealLogo) {
                openDeal(v.getContext(), (DealLogo) tag);
            }
        }
    }
}
