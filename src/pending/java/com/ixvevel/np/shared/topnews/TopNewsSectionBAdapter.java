package com.ixvevel.np.shared.topnews;

import android.content.Context;

import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.feed.cards.NewsCardAdapter;
import com.ixvevel.np.shared.feature.news.sections.more.SectionMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Same split as TopNewsSectionAdapter, but the stories are video items and the list part is a card
 * adapter.
 */
public class TopNewsSectionBAdapter extends ListSectionBase<VideoStoryItem> {

    private StoryAdapter headerAdapter;

    private NewsCardAdapter topContentAdapter;

    public void loadStories(Context context, PublicationId pubId, List<VideoStoryItem> stories) {
        // Null or empty input keeps whatever the adapters already show.
        if (stories != null && stories.size() > 0) {
            // Header gets up to five stories and never the last one: 3 stories give count 2
            // (header 0-1, list 2); 1 story gives count 0, so it goes to the cards only.
            int count = Math.min(5, stories.size() - 1);
            List<NewsItem2> headerItems = new ArrayList<>();
            List<VideoStoryItem> topContentItems = new ArrayList<>();

            for (int i = 0; i < stories.size(); i++) {
                if (i < count) {
                    headerItems.add(stories.get(i));
                } else {
                    topContentItems.add(stories.get(i));
                }
            }
            // Throws if bindSections has not run yet, as both adapters are still null.
            headerAdapter.setStories(headerItems);
            topContentAdapter.setItems(context, topContentItems);
        }
    }

    /**
     * Stores the adapters that loadStories fills; call it first.
     */
    public void bindSections(SectionItem item, boolean showMore, PublicationId pubId,
                             StoryAdapter headerAdapter, NewsCardAdapter listAdapter,
                             String moreButtonText) {

        bindSection(item, showMore, pubId);

        this.headerAdapter = headerAdapter;
        this.topContentAdapter = listAdapter;

        // Adapters show in the order added: header, cards, then the optional "more" row.
        BaseDetailAdapter detailAdapter = new BaseDetailAdapter();
        detailAdapter.addAdapter(this.headerAdapter);
        detailAdapter.addAdapter(this.topContentAdapter);
        if (showMore) {
            detailAdapter.addAdapter(new SectionMoreAdapter(R.layout.item_top_news_section_more, moreButtonText, getSectionItem(), pubId.languageId));
        }
        setContentAdapter(detailAdapter);
    }

    @Override
    public List<NewsItem2> collectMatches(Context context, NewsItem2 news) {
        List<NewsItem2> list = new ArrayList<>();
        String matchId = null;
        if (news != null) {
            matchId = news.getUID();
        }
        if (headerAdapter != null) {
            for (Object object: headerAdapter.getStories()) {
                if (matchesItem(context, object, matchId)) {
                    list.add((NewsItem2) object);
                }
            }
        }
        if (topContentAdapter != null) {
            for (Object object: topContentAdapter.getItems()) {
                if (matchesItem(context, object, matchId)) {
                    list.add((NewsItem2) object);
                }
            }
        }
        return list;
    }

    @Override
    public boolean isOwnAdapter(NetworkRecyclerAdapter networkRecyclerAdapter) {
        return networkRecyclerAdapter == headerAdapter || networkRecyclerAdapter == topContentAdapter;
    }

    @Override
    public boolean hasSections() {
        return headerAdapter != null && headerAdapter.getCount() > 0;
    }
}
