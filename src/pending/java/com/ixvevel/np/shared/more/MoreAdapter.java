package com.ixvevel.np.shared.more;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.toolbox.NetworkImageView;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

/**
 * List adapter for section rows. Rows that have a section URL show the drill-in indicator and
 * separator.
 */
public class MoreAdapter extends ListAdapter<SectionItem> {
    private int language;

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, SectionItem item) {
        super.bindItem(holder, position, item);
        MoreHolder itemHolder = (MoreHolder) holder;
        itemHolder.title.setText(item.getName());
        itemHolder.title.setLanguage(language);
        itemHolder.title.setTextColor(item.getSectionColor(AppUtils.getNavItemTextColor(itemHolder.title.getContext())));
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the indicator
        // shows.
        itemHolder.moreIndicator.setVisibility(item.hasSectionUrl() ? View.VISIBLE : View.INVISIBLE);
        itemHolder.moreSeparator.setVisibility(item.hasSectionUrl() ? View.VISIBLE : View.INVISIBLE);
        // The icon view is collapsed when there is no icon URL, so rows without icons take no icon
        // space.
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            itemHolder.imageView.setVisibility(View.VISIBLE);
            itemHolder.imageView.setImageUrl(item.getIconUrl(), getRequestManager().getImageLoader());
        } else {
            itemHolder.imageView.setVisibility(View.GONE);
        }

    }

    public MoreAdapter(int itemLayout) {
        super(itemLayout);
    }

    /**
     * Must be set before binding; until then the language is 0.
     */
    public void setLanguage(int language) {
        this.language = language;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout, int viewType) {
        return new MoreAdapter.MoreHolder(layout, context, parent);
    }

    private static class MoreHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView title;
        private final NetworkImageView imageView;
        private final View moreIndicator;
        private final View moreSeparator;

        protected MoreHolder(int itemLayoutId, Context context, ViewGroup parent) {
            super(itemLayoutId, context, parent);
            title = (LanguageFontTextView) findView(R.id.title);
            imageView = (NetworkImageView) findView(R.id.imageview);
            moreIndicator = findView(R.id.moreIndicatorImageView);
            moreSeparator = findView(R.id.more_sep);
        }


    }
}
