/*
 * Shows a photo story as a title row, an agency/dateline row and the story's photo items, wrapped
 * between separators. initPubConfig builds the nested adapters once. getAdPosition later casts the
 * loaded item to PhotoStory, pushes title, agency line and photos into those adapters, starts ad
 * and next-story loading, and attaches the main adapter. A change in font settings rebinds every
 * row of the inner detail adapter.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.article2.PhotoStory;
import com.ixvevel.np.data.model.article2.PhotoStoryContainer;
import com.ixvevel.np.data.model.article2.PhotoStoryItem;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.shared.ui.navigation.SeparatorAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.ArticleDetailFragment;

import app.request.JsonBodyModelRequest;

public class NewsDetailPhotoStoryFragment extends ArticleDetailFragment {


    /**
     * Photo rows of the story, created with ad settings in initPubConfig.
     */
    private NewsStoryAdapter photoStoryItem;
    /**
     * Groups the title, agency and photo rows; used for font-change rebinds.
     */
    private BaseDetailAdapter itemAdapter;
    private TitleItem titleItem;
    private AgencyItem agencyItem;


    /**
     * No ad items are added here, so k is returned as received.
     */
    @Override
    protected int getAdPosition(NewsItem item, int k) {
        if (getViewHolder() == null) {
            return k;
        }
        // Relies on the loaded item being a PhotoStory; any other NewsItem throws
        // ClassCastException.
        PhotoStory photoStory = (PhotoStory) item;
        // Each setter updates its row's count, so an empty title or an empty agency line removes
        // that row.
        titleItem.setTitle(item.getTitle());
        agencyItem.setAgencyAndDateline(item.getAgency(), item.getDateLine());
        photoStoryItem.setItems2(getActivity(), photoStory.getItems());
        loadAdsForArticle(false);
        loadNextStory();

        // Attaches the main adapter only after all rows have their data.
        setRecyclerAdapter(adapter);
        return k;
    }



    @Override
    protected VolleyRequest<?> createRequest(String url) {
        return new JsonBodyModelRequest<PhotoStoryContainer>(PhotoStoryContainer.class, url, this, this) {
            @Override
            protected PhotoStoryContainer newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                PhotoStoryContainer container = super.newModelInstance();
                container.setContext(urlConfig);
                return container;
            }
        };
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_detail_photo_story;
    }

    @Override
    protected ArticleViewHolder createViewHolder(View root, int adPosition) {
        // The id R.id.recyclerView is passed where the base constructor takes adPosition.
        return new PhotoStoryViewHolder(root, R.id.recyclerView);
    }

    @Override
    protected void configureRecycler(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.configureRecycler(holder, savedInstanceState);

    }



    @Override
    protected void onFontSettingsChanged() {
        // itemAdapter is null until initPubConfig runs. The full-range notify makes every row
        // re-apply font settings when it is next bound.
        if (itemAdapter != null)
            itemAdapter.notifyItemRangeChanged(0, itemAdapter.getItemCount());
    }

    @Override
    protected String getPageTypeName() {
        return "PhotoStory";
    }

    @Override
    protected void initPubConfig(PubSpecificConfig pubInfo) {
        // Resulting nesting: separator, then (title, agency, photos), then separator.
        ConcatAdapter photoCont = new ConcatAdapter();
        photoCont.setLeadingAdapter(new SeparatorAdapter());

        titleItem = new TitleItem(R.layout.news_detail_title_layout, 6, language.languageId);
        titleItem.setColumnCount(10001);


        agencyItem = new AgencyItem(R.layout.news_detail_date_layout, language.languageId);
        agencyItem.setColumnCount(10002);

        photoStoryItem = new NewsStoryAdapter(R.layout.news_detail_photo_story_item_layout, language);
        // Ad settings are given to the photo adapter here, before getAdPosition supplies its
        // items.
        photoStoryItem.initAds(getAdManager(), getAdUnitPath(), getSectionName(), getSectionId());
        photoStoryItem.setColumnCount(10003);

        ConcatAdapter photoStoryContent = new ConcatAdapter();
        itemAdapter = new BaseDetailAdapter();
        itemAdapter.addAdapter(titleItem);
        itemAdapter.addAdapter(agencyItem);
        itemAdapter.addAdapter(photoStoryItem);
        photoStoryContent.setLeadingAdapter(itemAdapter);
        photoStoryContent.setTrailingAdapter(new SeparatorAdapter());


        photoCont.setTrailingAdapter(photoStoryContent);
        adapter.addAdapter(photoCont);

    }


    @Override
    public void onItemClicked(int position, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {

    }


    private class PhotoStoryViewHolder extends ArticleViewHolder {
        PhotoStoryViewHolder(View root, int adPosition) {
            super(root, adPosition);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // Vertical, not reversed, so rows run top to bottom in adapter order.
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
    }
}
