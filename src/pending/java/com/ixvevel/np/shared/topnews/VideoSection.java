package com.ixvevel.np.shared.topnews;

import android.content.Context;

import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.BusinessHeaderAdapter;
import com.ixvevel.np.shared.business.NewsListAdapter;
import com.ixvevel.np.shared.business.NewsVerticalListAdapter;
import com.ixvevel.np.shared.home.topnews.more.items.SectionMoreItem;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoSection extends ListSectionBase<FeedItem> {
    private NewsListAdapter videoAdapter;
    private NewsVerticalListAdapter playlistAdapter;

    /**
     * The caller's list is changed: with five items the first becomes the lead article and the
     * other four go to the playlist.
     */
    public void bindVideos(Context context, PublicationId pubId, List<FeedItem> items) {
        if (items != null && items.size() > 0) {
            // the first item leads the section unless the flag keeps it in the list
            if (items.size() > 1 && (!showMore || !AdViewHelper.masterFeedFlag)) {
                this.videoAdapter.setArticle(items.remove(0));
            }
            this.playlistAdapter.setItems(context, items);
        }
    }

    public void bindSection(SectionItem sectionItem, boolean showMore, PublicationId pubId, BusinessHeaderAdapter headerAdapter, NewsListAdapter videoAdapter, NewsVerticalListAdapter playlistAdapter, String title) {
        bindSource(sectionItem, showMore, pubId);
        this.videoAdapter = videoAdapter;
        this.playlistAdapter = playlistAdapter;
        // Row order is header (optional), lead video, playlist, then the optional "more" row.
        BaseDetailAdapter trailingAdapter = new BaseDetailAdapter();
        if (headerAdapter != null) {
            trailingAdapter.addAdapter(headerAdapter);
        }
        trailingAdapter.addAdapter(this.videoAdapter);
        trailingAdapter.addAdapter(this.playlistAdapter);
        if (showMore) {
            trailingAdapter.addAdapter(new SectionMoreItem(R.layout.item_top_news_section_more, title, getSourceId(), pubId.languageId));
        }
        setTrailingAdapter(trailingAdapter);
    }

    @Override
    public List<NewsItem2> getItems(Context context, NewsItem2 excludeItem) {
        String exUid;
        List<NewsItem2> items = new ArrayList();
        if (excludeItem != null) {
            exUid = excludeItem.getUID();
        } else {
            exUid = null;
        }
        if (this.videoAdapter != null) {
            NewsItem2 item = this.videoAdapter.getArticle();
            if (isSelectableItem(context, item, exUid)) {
                items.add(item);
            }
        }
        if (this.playlistAdapter != null) {
            for (Object obj : this.playlistAdapter.getItems()) {
                if (obj instanceof NewsItem2) {
                    NewsItem2 item2 = (NewsItem2) obj;
                    if (isSelectableItem(context, item2, exUid)) {
                        items.add(item2);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public boolean isSourceAdapter(NetworkRecyclerAdapter adapter) {
        return adapter == this.videoAdapter || adapter == this.playlistAdapter;
    }

    @Override
    public boolean hasItems() {
        return this.playlistAdapter != null && this.playlistAdapter.computeItemCount() > 0;
    }
}
