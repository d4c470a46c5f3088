/*
 * Base adapter for an article detail screen that creates and holds one child adapter per section:
 * category, title, agency and date line, top ad, highlight, story body, comment count, rating and
 * share promotion. The constructor wires the children from the publication, template type and ad
 * settings. The public methods pass item data, content lists, ad requests and lifecycle signals on
 * to the matching child.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.article;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.HeaderItem;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.share.ShareSheet;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.t.a.socialshare.SocialShareAdapter;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.base.AdViewCallback;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.AgencyItem;
import com.ixvevel.np.shared.ui.fragment.news.detail.CategoryAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.DetailCallbacks;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailStoryAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.StoryHighlightItem;
import com.ixvevel.np.shared.ui.fragment.news.detail.TitleItem;
import com.ixvevel.np.shared.ui.fragment.news.detail.comment.CommentCountAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.UserRatingItem;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.util.List;

public abstract class DetailItemsAdapter extends BaseDetailAdapter {
    protected final StoryHighlightItem richSnippetAdapter;
    protected final CategoryAdapter headlineAdapter;
    protected final TitleItem titleAdapter;
    protected final AgencyItem dateAdapter;
    protected final SingleItemAdapter topAdapter;

    protected final CommentCountAdapter commentAdapter;
    protected NewsDetailStoryAdapter storyAdapter;
    protected final AdController adController;
    protected final UserRatingItem jokesAdapter;
    protected final SocialShareAdapter advertAdapter ;

    /**
     * Template type 7 switches the top ad to the list form. The story adapter receives its ad
     * settings here, and several children get distinct setColumnCount values from 10001 upward.
     */
    public DetailItemsAdapter( FragmentManager fragmentManager, AdController adController, boolean isAd1, int templateType, String adCode, String sectionId, PublicationId publicationId, String keywords, DetailCallbacks callbacks ) {
        this.adController = adController ;
        headlineAdapter = new CategoryAdapter( publicationId.languageId );

        titleAdapter = new TitleItem(R.layout.news_detail_title_layout, templateType, publicationId.languageId );
        titleAdapter.setColumnCount( 10001 );
        dateAdapter = new AgencyItem(R.layout.news_detail_date_layout, publicationId.languageId );
        dateAdapter.setColumnCount( 10002 );
        // template type 7 is a movie review
        topAdapter = buildMiddleAd( publicationId, isAd1, templateType == 7, callbacks.getAdItem() );

        richSnippetAdapter = new StoryHighlightItem( publicationId.languageId  );

        storyAdapter = new NewsDetailStoryAdapter<>( fragmentManager,R.layout.news_detail_story_layout, publicationId, callbacks );
        storyAdapter.setColumnCount( 10003 );

        storyAdapter.initAds(adController,adCode,sectionId,keywords);

        commentAdapter = new CommentCountAdapter( R.layout.comment_add_layout, publicationId );
        commentAdapter.setColumnCount( 10004 );

        jokesAdapter = new UserRatingItem(R.layout.detail_jokes, publicationId );
        jokesAdapter.setColumnCount(10010);
        advertAdapter = new SocialShareAdapter(publicationId);
    }

    /**
     * Uses the list ad for movie reviews or when primary ads are off, and the single ad item
     * otherwise. The single item gets the publication and event listener only when isAd1 is true.
     */
    private SingleItemAdapter buildMiddleAd(PublicationId publicationId, boolean isAd1, boolean movieReview, AdViewCallback viewCallback) {
        SingleItemAdapter topAdapter;
        if( movieReview || !AdViewHelper.primaryAdsEnabled ) {
            AdListAdapter adAdapter = new AdListAdapter(R.layout.detail_top_ad_view, adController);
            adAdapter.setViewListener(viewCallback);
            topAdapter = adAdapter;
        } else {
            AdItemAdapter ad = new AdItemAdapter(R.layout.detail_ad_dfp_middle, adController );
            if (isAd1) {
                ad.setPublicationId(publicationId);
                ad.setAdEventListener(viewCallback);
            }
            topAdapter = ad;
        }
        return topAdapter;
    }

    /**
     * Marks rows 0 to getItemCount() - 1 as changed without changing the item count.
     */
    public void refreshItems(){
        notifyItemRangeChanged(0,getItemCount());
    }
    public void bindNewsItem(Context ctx, int templateType, NewsItem item ){
        // Movie reviews, template type 7, leave the category unset.
        if( templateType != 7 ) {
            headlineAdapter.setCategory( item.getFeatureInfo() );
        }
        titleAdapter.setTitle( item.getTitle() );
        dateAdapter.setAgencyAndDateline( item.getAgency(), item.getDateLine() );
    }
    public void updateCommentWidget(String postId, int commentResult, int commentStatus) {
        commentAdapter.setCommentInfo(commentResult,postId,commentStatus);
    }
    /**
     * A leading HeaderItem is removed from the caller's own list and shown as the highlight. For
     * example, [Header, Text, Image] gives the highlight Header and the story [Text, Image]. Null
     * or empty lists go straight to the story adapter.
     */
    public void setContentList( Context context, CharSequence name, List<BaseItem> contentItems ) {
        if( contentItems != null
                && contentItems.size()>0 ) {
            BaseItem head = contentItems.get(0);
            if (head instanceof HeaderItem) {
                contentItems.remove(0);
                richSnippetAdapter.setHighlight((HeaderItem) head);
            }
        }
        storyAdapter.setTitleAndItems( context, name, contentItems );
    }

    public NewsDetailStoryAdapter getStoryAdapter() {
        return storyAdapter;
    }

    /**
     * Passes the context to the story adapter so it stops its player.
     */
    public void registerContext(Context context){
        storyAdapter.stopPlayerForContext(context);
    }
    public void registerJokes(Context context){
        jokesAdapter.submitSelectedRating(context);
    }

    /**
     * Chooses the request by the top adapter's actual type. The single ad item is first marked not
     * loaded and then requested for the "atf_detail_mrec" slot, while the list form asks for one
     * ad.
     */
    public void loadTopAd(Context context, String adCode, PublicationId publicationId, String keywords, String sectionId, boolean isVigyapan) {
        if( topAdapter instanceof AdListAdapter ) {
            ((AdListAdapter)topAdapter).loadAds(context, adCode, keywords, 1, sectionId, isVigyapan );
        } else if( topAdapter instanceof AdItemAdapter ) {
            ((AdItemAdapter)topAdapter).setAdLoaded(false);
            ((AdItemAdapter)topAdapter).requestAd( context, publicationId, adCode, "atf_detail_mrec");
        }
    }

    public void bindStory( UrlConfig urlConfig, String templateType, Bundle args ) {
        // Uses the same value, 10003, as the story adapter.
        setColumnCount( 10003 );
        storyAdapter.bindSectionInfo(urlConfig,templateType, args);
    }

    public void bindAdvert(ShareSheet shareSheet) {
        advertAdapter.setPromotion(shareSheet);
    }

    public void bindJokes(boolean isToiKin, Float rating, String storyId) {
        jokesAdapter.setRatingData(isToiKin,rating,storyId);
    }

    /**
     * Maps visible to 0 and hidden to 1 for the story adapter's lifecycle dispatch.
     */
    public void setStoryVisible(boolean b) {
        storyAdapter.dispatchLifecycle( !b ? 1 : 0 );
    }
}
