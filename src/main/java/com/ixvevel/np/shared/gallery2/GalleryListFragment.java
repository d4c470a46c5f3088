/*
 * Shows a section's photo galleries as a two-column grid. Pages are fetched through createRequest,
 * and the first item of page 0 is pulled out into a full-width header adapter placed above the
 * grid. A tap opens a section screen for a section chip, goes to cross navigation for a breaking
 * item with a deep link, or opens a slideshow given every loaded gallery item and the tapped
 * index. Analytics names come from buildScreenPath. The viewed events fire from setResumed once
 * the fragment is visible and ready, and each response or load error is passed to reportListError.
 */
package com.ixvevel.np.shared.gallery2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.business.FeedItemAdapter;
import com.ixvevel.np.shared.business.NewsListFragment;
import com.ixvevel.np.shared.business.PhotoVerticalAdapter;
import com.ixvevel.np.shared.gallery.GalleryHeaderAdapter;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery list fragment.
 */
public class GalleryListFragment extends NewsListFragment {

    /**
     * Created on first use by getAdsAdapter; bindItems and addAdapters both go through that
     * getter, so the adapter that receives the first item is the same one added to the screen.
     */
    private GalleryHeaderAdapter adsAdapter;

    private GalleryHeaderAdapter getAdsAdapter() {
        if (adsAdapter == null) {
            adsAdapter = new GalleryHeaderAdapter(R.layout.item_gallery_list_fullwidth, publicationId);
        }
        return adsAdapter;
    }

    /**
     * Flattens getSections() in order into one list, casting each item to Article, for the
     * slideshow; sections [a, b] and [c] give [a, b, c].
     */
    private List<Article> getGalleryItems() {
        List<Article> list = new ArrayList<>();
        for (List<NewsItem2> arr : getSections()) {
            for (NewsItem2 item : arr) {
                list.add((Article) item);
            }
        }

        return list;
    }

    private void reportListViewed() {
        // The flag is set before tracking, so the events fire at most once while listEventSent
        // stays true.
        if (!listEventSent && !isNotReady()) {
            listEventSent = true;

            // With screenPath "Home" and section "Cars" this sends "Home/Cars/list" and a
            // navigation to "Home/Cars"; the AppsFlyer name uses the sectionName field directly,
            // giving "all.Cars.viewed".
            String scrName = buildScreenPath();
            AnalyticsTracker.trackEvent(getActivity(), scrName + "/list");
            AnalyticsTracker.trackNavigation(getActivity(), scrName, true, false);
            AppsFlyerTracker.getInstance(getActivity()).trackEvent(
                    "all." + sectionName + ".viewed");
        }
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        FeedItemAdapter fAdapter = new PhotoVerticalAdapter<>(publicationId);
        fAdapter.setSectionInfo(sectionId, sectionName);
        return fAdapter;
    }

    @Override
    protected VolleyRequest<?> createRequest(int pageId, Uri pageUri) {
        // Page 1 and below keep the section URI as is; later pages add curpg, so page 3 gets
        // curpg=3. The built string then goes through withCountryCode before the request is made.
        Uri.Builder builder = pageUri.buildUpon();
        if (pageId > 1) {
            builder = builder.appendQueryParameter("curpg", String.valueOf(pageId));
        }

        return new JsonBodyModelRequest<GalleryResponse>(
                GalleryResponse.class,
                UserLocationManager.withCountryCode(getActivity(),
                        builder.build().toString()), this, this) {
            // Every GalleryResponse this request creates gets the fragment's URL config and the
            // action-required flag before it is handed back.
            @Override
            protected GalleryResponse newModelInstance()
                    throws IllegalAccessException, java.lang.InstantiationException {
                GalleryResponse section = super.newModelInstance();
                section.setUrlConfig(GalleryListFragment.this.getUrlConfig());
                section.setActionRequired(true);
                return section;
            }
        };
    }

    protected String buildScreenPath() {
        String scrName = getArguments().getString("screenPath");

        // An empty sectionName falls back to sectionNameEng, and a non-null sectionItem
        // overrides both. A missing screenPath becomes "Home", so no section item and sectionName
        // "Cars" give "Home/Cars".
        String sectionName = !TextUtils.isEmpty(this.sectionName) ? this.sectionName
                : sectionNameEng;

        SectionItem secItem = section;
        if (secItem != null) {
            sectionName = secItem.getDisplayName();
        }

        if (TextUtils.isEmpty(scrName)) {
            scrName = "Home";
        }
        scrName = scrName + "/" + sectionName;
        return scrName;
    }

    @Override
    protected void bindItems(int page, List<NewsItem2> list) {
        // Page 0's first item is taken out and shown by the full-width header adapter, so it isn't
        // also in the grid: a first page of 10 items gives one header item and 9 grid items. The
        // caller's list is changed in place before super sees it.
        if (list.size() > 0 && page == 0) {
            Article articleItem = (Article) list.remove(0);
            getAdsAdapter().setItem(articleItem);
        }
        super.bindItems(page, list);
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View rootView) {
        analytics = LaunchTimeTracker.create();
        return new GalleryViewHolder(rootView, R.id.recyclerView);
    }

    @Override
    public void onItemClick(int position, androidx.recyclerview.widget.RecyclerView.ViewHolder VH, View view,
                            RecyclerView recyclerView) {
        // The item is read from whatever adapter the clicked RecyclerView holds, at the clicked
        // position; a null item ends the click with no action.
        NetworkRecyclerAdapter adap = (NetworkRecyclerAdapter) recyclerView
                .getAdapter();
        Object item = adap.getItem(position);
        if (item == null) {
            return;
        }
        String gaSource;

        // A tap on a chip that is already selected does nothing; otherwise the chip is enabled and
        // its section opened with the AdItem built by AdItem.copyOf from getAdSection() and
        // extended with the chip's data.
        if (item instanceof SectionItem) {
            SectionItem secItem = (SectionItem) item;
            if (secItem.isSectionChipSelected()) {
                return;
            }
            // The screen path is the analytics source, and the chip's display name is used only
            // when that path is empty.
            gaSource = buildScreenPath();
            if (TextUtils.isEmpty(gaSource)) {
                gaSource = secItem.getDisplayName();
            }
            secItem.setEnabledFlag(true);

            AdItem adItem = AdItem.copyOf(getAdSection());
            adItem.addFromItem(secItem);

            NavigationHelper.openSectionByType(getActivity(), null, secItem, sectionId,
                    null, publicationId, gaSource, adItem, "webviewother");
            return;
        }

        // A breaking item with a deep link goes to cross navigation; otherwise only types 8 and 14
        // open the slideshow, and any other type ignores the tap.
        com.ixvevel.np.data.model.item.NewsItem2 it = (com.ixvevel.np.data.model.item.NewsItem2) item;
        if (!TextUtils.isEmpty(it.getDeepLink()) && it.isBreaking()) {
            NavigationHelper.sendCrossNavigation(getActivity(),it, sectionNameEng);
            return;
        }

        if (it.getType() == 8
                || it.getType() == 14) {

            // indexOf gives -1 when the tapped item isn't in the flattened list. The slideshow
            // gets the raw screenPath argument, not the built path.
            List<Article> list = getGalleryItems();
            int idx = list.indexOf(it);
            NavigationHelper.openSlideShow(getActivity(), sectionNameEng, sectionName,
                    String.valueOf(getSectionUri()), it, list, publicationId, true, it.getType(), idx, getAdSection(),getArguments().getString("screenPath"));
        }
    }

    @Override
    protected String getAnalyticsScreen() {
        return "photo";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void addAdapters(BaseDetailAdapter baseDetailAdapter) {
        // The order here is the order on screen: header adapter, then the full-width first item,
        // then the base fragment's adapters.
        baseDetailAdapter.addAdapter(getHeaderAdapter());
        baseDetailAdapter.addAdapter(getAdsAdapter());
        super.addAdapters(baseDetailAdapter);
    }

    public String getScreenPath() {
        return getArguments().getString("screenPath");
    }

    @Override
    public void handleLoadError(VolleyError error) {
        // The error is reported with a null response; onResponseReceived does the reverse,
        // reporting the response with a null error before the base class handles it.
        super.handleLoadError(error);
        reportListError(null, error);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdFrequency(3);
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object obj) {
        reportListError(response, null);
        super.onResponseReceived(response, obj);
    }

    @Override
    protected void setResumed(boolean visible) {
        super.setResumed(visible);
        if (visible) {
            reportListViewed();
        }
    }

    private class GalleryViewHolder extends NewsListFragment.NewsHolder {

        public GalleryViewHolder(View rootView, int recyclerViewId) {
            super(rootView, recyclerViewId);

            // The spacing decoration is told about 2 columns to match the 2-span grid from
            // createLayoutManager, so changing one needs the other changed too.
            int space = (int) getResources()
                    .getDimension(R.dimen.default_card_marginnew);
            getRecyclerView().addItemDecoration(
                    new SpacingItemDecoration(space,2));
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            GridLayoutManager rv = new GridLayoutManager(context, 2,
                    GridLayoutManager.VERTICAL, false);
            // Span sizes come from the recycler adapter's own lookup for the grid's 2 spans, so
            // each adapter decides how many spans its items take.
            rv.setSpanSizeLookup(getRecyclerAdapter().createSpanSizeLookup(rv.getSpanCount()));
            return rv;
        }

    }

}
