package com.ixvevel.np.shared.topnews;

import android.content.Context;

import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.movie.MovieItem;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.MovieListAdapter;
import com.ixvevel.np.shared.home.topnews.more.items.SectionMoreItem;

import java.util.ArrayList;
import java.util.List;

public class MoreNewsSection extends ListSectionBase<MovieItem> {
    private MovieListAdapter adapter;

    /**
     * Empty or null lists keep the previous items; bindSection must run first or the adapter is
     * null here.
     */
    public void bindNews(Context context, PublicationId pubId, List<MovieItem> items) {
        if (items != null && items.size() > 0) {
            this.adapter.setItems(context, items);
        }
    }

    public void bindSection(SectionItem source, boolean showMore, PublicationId pubId, MovieListAdapter adapter, String title) {
        bindSource(source, showMore, pubId);
        this.adapter = adapter;
        BaseDetailAdapter trailingAdapter = new BaseDetailAdapter();
        trailingAdapter.addAdapter(this.adapter);
        // The "more" row goes after the list so it is always the last row.
        if (showMore) {
            trailingAdapter.addAdapter(new SectionMoreItem(R.layout.item_top_news_section_more, title, getSourceId(), pubId.languageId));
        }
        setTrailingAdapter(trailingAdapter);
    }

    /**
     * With no excluded item only breaking items and the listed types are dropped, since a null UID
     * never matches; list order is kept.
     */
    @Override
    public List<NewsItem2> getItems(Context context, NewsItem2 excludeItem) {
        String exUid;
        List<NewsItem2> items = new ArrayList();
        if (excludeItem != null) {
            exUid = excludeItem.getUID();
        } else {
            exUid = null;
        }
        if (this.adapter != null) {
            for (Object obj : this.adapter.getItems()) {
                if (isSelectableItem(context, obj, exUid)) {
                    items.add((NewsItem2) obj);
                }
            }
        }
        return items;
    }

    @Override
    public boolean isSourceAdapter(NetworkRecyclerAdapter adapter) {
        return adapter == this.adapter;
    }

    @Override
    public boolean hasItems() {
        return this.adapter != null && this.adapter.computeItemCount() > 0;
    }
}
