package com.ixvevel.np.shared.ui.fragment.news.detail.deals;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.deals.DealItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

/**
 * Grid adapter for deal cards; each card shows an image, discount, title and label, and opens the
 * deal's URL on tap.
 */
public class DealsCategoryAdapter extends ListAdapter<DealItem> {
    private final PublicationId config;

    public DealsCategoryAdapter(PublicationId config) {
        super(R.layout.deals_category_item);
        this.config = config;
    }

    private void bindDeal(CategoryViewHolder holder, DealItem item) {
        // The image loads through the controller's image manager, so the adapter must be attached
        // before binding.
        holder.imageView.loadImage(item.getImageUrl(), getController().getImageManager());
        setTextOrHide(holder.discount, item.getDiscount());
        setTextOrHide(holder.title, item.getTitle());
        setTextOrHide(holder.label, item.getLabel());
        // The item is stored on the container so the click handler can read it back without a
        // position lookup.
        holder.container.setTag(item);
    }

    /**
     * Null views are skipped, so a layout variant without one of these text views still binds.
     */
    private void setTextOrHide(LanguageFontTextView view, CharSequence text) {
        if (view == null) {
            return;
        }

        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the cell layout stable when a field is missing
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindItem(ItemHolder holder, int position, DealItem item) {
        super.bindItem(holder, position, item);
        if (holder instanceof CategoryViewHolder) {
            bindDeal((CategoryViewHolder) holder, item);
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutRes, int viewType) {
        // The publication's language id is passed so every text view picks the matching font.
        return new CategoryViewHolder(layoutRes, context, parent, config.languageId);
    }

    private static class CategoryViewHolder extends ItemHolder
            implements View.OnClickListener {

        private final View container;
        private final ManagerControlledDownloadImageView imageView;
        private final LanguageFontTextView discount;
        private final LanguageFontTextView title;
        private final LanguageFontTextView label;

        CategoryViewHolder(int layoutRes, Context context, ViewGroup parent, int language) {
            super(layoutRes, context, parent);
            container = findView(R.id.container);
            container.setOnClickListener(this);
            imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            // Image height is kept at three quarters of its width, e.g. a 200px wide cell gets a
            // 150px tall image.
            imageView.setHeightRatio(3 * 1f / 4);
            discount = (LanguageFontTextView) findView(R.id.discount);
            title = (LanguageFontTextView) findView(R.id.title);
            label = (LanguageFontTextView) findView(R.id.label);

            discount.setLanguage(language);
            title.setLanguage(language);
            label.setLanguage(language);
        }

        private void openDeal(Context context, DealItem item) {
            String url = item.getUrl();

            // Deals without a URL ignore taps and are not tracked.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            AnalyticsTracker.trackEventWithCategory(context, "Bestdeal", "Tap", url);
            NavigationHelper.openCustomTab(context, url, null);
        }

        @Override
        public void onClick(View v) {
            // The tag is checked by type because a recycled view may carry no item yet.
            Object tag = v.getTag();
            if (tag instanceof DealItem) {
                openDeal(v.getContext(), (DealItem) tag);
            }
        }
    }
}
