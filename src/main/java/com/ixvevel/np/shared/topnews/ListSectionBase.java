/*
 * Base for feed sections built as concatenated adapters: an optional title header leads, and a
 * content adapter set by each subclass trails. bindSource stores the source and builds the header.
 * Subclasses expose their news through getItems, filtered by isSelectableItem, which drops listed
 * types, breaking items and the item matching an excluded uid. computeItemCount hides the whole
 * section, header included, whenever the subclass reports no items.
 */
package com.ixvevel.np.shared.topnews;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.cache.ArticleCache;

import java.util.List;

public abstract class ListSectionBase<T extends JsonModel> extends ConcatAdapter {
    protected boolean showMore;
    protected SectionItem source;
    protected String title;


    /**
     * The header receives the stored title as its url. With showMore false, null is returned and
     * passed on as the leading adapter.
     */
    private SectionTitleAdapter createTitleAdapter(PublicationId pubId, boolean showMore) {
        if (showMore) {
            SectionTitleAdapter adapter = new SectionTitleAdapter(source, pubId.languageId);
            adapter.setUrl(title);
            return adapter;
        } else {
            return null;
        }
    }

    /**
     * Type 31 items are judged through the article cache and ignore itemUid entirely. Other types
     * match only when both uids are non-empty and equal ignoring case; for example, "AB12" and
     * "ab12" match, while an empty uid never matches.
     */
    public static boolean isSameItem(Context context, NewsItem2 item, String itemUid) {
        int type = item.getType();
        switch (type) {
            case 31:
                // an uncached item, or a cached one flagged as breaking, counts as the same item
                FeedItem item2 = ArticleCache.getCached(context,item);
                if(item2!=null && !item2.isBreaking())
                    return false;
                return true;
            default:
                return TextUtils.isEmpty(item.getUID()) || TextUtils.isEmpty(itemUid) || !itemUid.equalsIgnoreCase(item.getUID()) ? false : true;
        }
    }

    /**
     * Once a title header exists, the title goes straight into its url. Otherwise the title is
     * kept for createTitleAdapter, so calling setTitle before bindSource lets the new header pick
     * it up. Returns this for chaining.
     */
    public ListSectionBase<T> setTitle(String title) {
        NetworkRecyclerAdapter adapter = getLeadingAdapter();
        if (adapter instanceof SectionTitleAdapter) {
            ((SectionTitleAdapter) adapter).setUrl(title);
        } else {
            this.title = title;
        }
        return this;
    }

    public abstract List<NewsItem2> getItems(Context context, NewsItem2 newsItem2);

    public abstract boolean hasItems();

    public abstract boolean isSourceAdapter(NetworkRecyclerAdapter networkRecyclerAdapter);


    /**
     * Null until bindSource has stored a source.
     */
    public String getSourceId() {
        return source != null ? source.getUid() : null;
    }


    /**
     * Anything that is not a NewsItem2, including null, is never selectable.
     */
    boolean isSelectableItem(Context context, Object obj, String exUid) {
        if (!(obj instanceof NewsItem2)) {
            return false;
        }
        NewsItem2 item = (NewsItem2) obj;
        switch (item.getType()) {
            // these item types are never selectable
            case 1:
            case 15:
            case 17:
            case 19:
            case 23:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
                return false;
            default:
                // Remaining types are selectable only when they are neither breaking nor the
                // excluded item. For example, a type 5 item with uid "x" is rejected when exUid is
                // "x".
                return (isBreakingItem(item) || isSameItem(context, item, exUid)) ? false : true;
        }
    }


    void bindSource(SectionItem sectionItem, boolean showMore, PublicationId pubId) {
        source = sectionItem;
        // The field holds the inverse of the argument, so subclasses reading showMore see true
        // when no title header was created. The header and merge-removal calls receive the
        // argument itself.
        this.showMore = !showMore;
        setLeadingAdapter(createTitleAdapter(pubId, showMore));
        setMergeRemovals(showMore);
    }

    /**
     * Places a content adapter inside a horizontal RecyclerView row layout. Right padding comes
     * from the side-margin dimension, and taps are forwarded to the given listener.
     */
    HorizontalAdapter createHorizontalAdapter(Context context, NetworkRecyclerAdapter adapter, HorizontalAdapter.ItemClickListener onItemClickListener) {
        HorizontalAdapter.Config config =
                HorizontalAdapter.Config.Builder
                        .create()
                        .setLayoutResId(R.layout.item_horizontal_recyclerview_top_section)
                        .setAdapter(adapter)
                        .setRecyclerViewId(R.id.recyclerView)
                        .setClickListener(onItemClickListener)
                        .putExtra("paddingRight",
                                context.getResources().getDimensionPixelSize(R.dimen.margin_horScroll_side))
                        .build();

        return new HorizontalAdapter(config);
    }


    /**
     * Returning 0 hides every part of the section, the title header included.
     */
    @Override
    protected int computeItemCount() {
        if (hasItems()) {
            return super.computeItemCount();
        }
        return 0;
    }

    /**
     * Feed items and the second item contract each carry their own breaking flag.
     */
    private static boolean isBreakingItem(NewsItem2 item) {
        if (item instanceof FeedItem) {
            return ((FeedItem) item).isBreaking();
        }
        // Items that are neither kind are not treated as breaking.
        return item instanceof com.ixvevel.np.data.model.item.NewsItem2 && ((com.ixvevel.np.data.model.item.NewsItem2) item).isBreaking();
    }
}
