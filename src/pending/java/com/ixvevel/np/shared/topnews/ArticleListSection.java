package com.ixvevel.np.shared.topnews;

import android.content.Context;

import com.ixvevel.np.data.model.apps.AppItem;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.feed.list.VerticalAppsAdapter;

import java.util.List;

public class ArticleListSection extends ListSectionBase<AppItem> {
    private VerticalAppsAdapter articleAdapter;

    /**
     * Null or empty lists leave the current articles untouched, as does a call before bindSection.
     */
    public void bindArticles(Context context, PublicationId pubId, List<AppItem> items) {
        if (items != null && items.size() > 0 && this.articleAdapter != null) {
            this.articleAdapter.replaceAll(items);
        }
    }

    public void bindSection(Context context, SectionItem source, PublicationId pubId, VerticalAppsAdapter adapter, HorizontalAdapter.ItemClickListener onItemClickListener) {
        // Always passes true, so this section always gets a title row.
        bindSource(source, true, pubId);
        this.articleAdapter = adapter;
        setTrailingAdapter(createHorizontalAdapter(context, this.articleAdapter, onItemClickListener));
    }

    /**
     * Returns null, not an empty list; callers must check.
     */
    @Override
    public List<NewsItem2> getItems(Context context, NewsItem2 exclude) {
        return null;
    }

    /**
     * Always true, so this section never collapses to zero rows.
     */
    @Override
    public boolean hasItems() {
        return true;
    }

    @Override
    public boolean isSourceAdapter(NetworkRecyclerAdapter adapter) {
        return false;
    }
}
