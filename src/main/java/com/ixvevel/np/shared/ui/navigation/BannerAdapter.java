/*
 * Lists catalog entries. Full-width entries get bannerLayout as their view type and the others get
 * the parent's; the title of either layout is then set in the stored language.
 */
package com.ixvevel.np.shared.ui.navigation;

import com.ixvevel.np.data.model.catalog.CatalogEntry;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Drawer rows of a side-menu catalog: plain entries use the item layout, full-width entries the
 * banner layout.
 */
public class BannerAdapter extends ListAdapter<CatalogEntry> {
    private final int bannerLayout;
    private final int language;

    public BannerAdapter(int itemLayout, int bannerLayout, int language) {
        super(itemLayout);
        this.bannerLayout = bannerLayout;
        this.language = language;
    }

    @Override
    protected int resolveViewType(int position, CatalogEntry item) {
        return item.getFullWidth() ? bannerLayout : super.resolveViewType(position, item);
    }

    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, CatalogEntry item) {
        super.bindItem(holder, position, item);
        // Both layouts are bound the same way, so each needs a view with id R.id.title.
        LanguageFontTextView title = holder.findView(R.id.title);
        title.setLanguage(language);
        title.setText(item.getText());
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // Every row spans the full grid width, banners and plain entries alike.
        return spanCount;
    }
}
