/*
 * Shows a standard news story in the shared article detail screen. initPubConfig creates a single
 * pager adapter and adds it to the fragment's main adapter. getAdPosition binds the loaded item to
 * the pager, shows related items, appends a Play Store item and an ad item when they are created,
 * populates the pager and attaches the main adapter. Locking to portrait may also open the briefs
 * popup.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.view.View;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.article2.NewsDetailResponse;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.briefs.BriefsPopup;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.ArticleDetailFragment;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailStoryFragment extends ArticleDetailFragment {

    private PagerAdapter pagerAdapter;


    @Override
    public PagerAdapter getTtsHost() {
        return pagerAdapter;
    }

    /**
     * Returns k plus one for each ad item appended. For example, k = 0 with only the ad item
     * created returns 1. With no view holder it returns k unchanged.
     */
    @Override
    protected int getAdPosition(NewsItem item, int k) {
        if (getViewHolder() == null) {
            return k;
        }
        pagerAdapter.bindNewsItem(getActivity(), getSectionType(), item);
        // The result is not kept here; nothing in this class depends on it.
        showRelatedItems(item);
        List<BaseItem> contentItems = item.getContentItems();
        // A missing content list becomes an empty one so ad items can still be added.
        if (contentItems == null) {
            contentItems = new ArrayList<>();
        }
        PubSpecificConfig pubInfo = MasterFeedManager.getFeedSettings(getActivity());
        SectionTextItem pi = createPlayStoreAd(pubInfo.getAbm(), k);
        if (pi != null) {
            contentItems.add(pi);
            k++;
        }

        // Uses k after any Play Store increment, so the two items get consecutive positions.
        BaseItem bi = createAdItem(k);
        if (bi != null) {
            contentItems.add(bi);
            k++;
        }

        // Ads start loading before the pager is populated.
        loadAdsForArticle(false);
        pagerAdapter.populate(getActivity(), item.getTitle(), contentItems);
        pagerAdapter.setShareModel(pubInfo.getSocialShareModel());
        loadNextStory();
        setRecyclerAdapter(adapter);
        return k;
    }

    @Override
    protected void lockPortrait() {
        super.lockPortrait();
        // Runs after the base portrait lock; BriefsPopup decides whether to show anything.
        BriefsPopup.showIfEligible(getActivity());
    }

    @Override
    protected VolleyRequest<?> createRequest(String url) {
        return new JsonBodyModelRequest<NewsDetailResponse>(NewsDetailResponse.class, url, this, this) {

            @Override
            protected NewsDetailResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                NewsDetailResponse newsDetailResponse = super.newModelInstance();
                // Each response model created for this request carries the fragment's urlConfig.
                newsDetailResponse.setConfig(urlConfig);
                return newsDetailResponse;
            }
        };
    }


    @Override
    protected ArticleViewHolder createViewHolder(View root, int adPosition) {
        return new StoryViewHolder(root, adPosition);
    }

    @Override
    protected void initPubConfig(PubSpecificConfig pubInfo) {
        // Layout type 5 is passed to the pager; the movie screen passes 7 at the same point.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), getAdManager(), getBackButtonAdapter(), 5, getSectionId(), getSectionName(), language, getAdUnitPath(), this);
        pagerAdapter.setup(urlConfig, appGaPath, createScreenBundle());
        adapter.addAdapter(pagerAdapter);
    }

    private class StoryViewHolder extends ArticleViewHolder {
        StoryViewHolder(View root, int adPosition) {
            super(root, adPosition);
        }
    }
}
