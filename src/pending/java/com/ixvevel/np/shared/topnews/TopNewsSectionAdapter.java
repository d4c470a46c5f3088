package com.ixvevel.np.shared.topnews;

import android.content.Context;

import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.PhotoVerticalAdapter;
import com.ixvevel.np.shared.feature.news.sections.more.SectionMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Top news section that splits its articles into a header story strip followed by a photo list,
 * with an optional "more" row at the end.
 */
public class TopNewsSectionAdapter extends ListSectionBase<Article> {

    private StoryAdapter headerAdapter;

    private PhotoVerticalAdapter topContentAdapter;

    public void loadStories(Context context, PublicationId pubId, List<Article> stories) {
        // A null or empty list leaves both adapters as they are rather than clearing them.
        if (stories != null && stories.size() > 0) {
            // Up to five stories go to the header, but never all of them, so the last story always
            // lands in the list part. For 3 stories count is 2 (header gets items 0-1, list gets
            // item 2); for 8 stories count is 5 (header 0-4, list 5-7); for 1 story count is 0 and
            // it goes to the list.
            int count = Math.min(5, stories.size() - 1);
            List<NewsItem2> headerItems = new ArrayList<>();
            List<Article> topContentItems = new ArrayList<>();

            for (int i = 0; i < stories.size(); i++) {
                if (i < count) {
                    headerItems.add(stories.get(i));
                } else {
                    topContentItems.add(stories.get(i));
                }
            }
            // Both adapters are set by bindSections, so calling this before bindSections throws a
            // NullPointerException.
            headerAdapter.setStories(headerItems);
            topContentAdapter.setItems(context, topContentItems);
        }
    }

    /**
     * Must run before loadStories, since it stores the two adapters that loadStories fills.
     */
    public void bindSections(SectionItem item, boolean showMore, PublicationId pubId,
                             StoryAdapter headerAdapter, PhotoVerticalAdapter listAdapter,
                             String moreButtonText) {

        bindSection(item, showMore, pubId);

        this.headerAdapter = headerAdapter;
        this.topContentAdapter = listAdapter;

        // Order of addAdapter sets the on-screen order: header, then list, then the "more" button.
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
