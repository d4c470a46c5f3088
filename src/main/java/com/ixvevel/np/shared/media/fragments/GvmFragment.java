/*
 * News-list screen for one media section. It shows a single-column grid, a media item adapter with
 * ads attached, and a bottom ad view. onCreate runs setupView, which reads isFromHome from the
 * arguments, records the first opening, sets header and message visibility, then names and loads
 * the section. isFromHome decides whether the header is hidden and whether the bottom ad is set up
 * on each resume. When the root feed supplies a translated screen title, the section is renamed
 * and loaded again.
 */
package com.ixvevel.np.shared.media.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.business.FeedItemAdapter;
import com.ixvevel.np.shared.media.items.MediaItemAdapter;
import com.ixvevel.np.shared.newslist.NewsListFragment;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;
import com.ixvevel.np.shared.utils.AppUtils;

public class GvmFragment extends NewsListFragment
{
    /**
     * Default name, kept unless the root feed provides a non-empty translated title.
     */
    private String sectionName="LOL";
    private boolean isFromHome;

    private class GvmHolder extends NewsViewHolder{
        private final BottomBackFillAdView bottomAdView;

        GvmHolder(View itemView, int recyclerResId) {
            super(itemView, recyclerResId);
            bottomAdView = (BottomBackFillAdView) itemView.findViewById(R.id.bottomAdView);
            // The bottom ad view starts hidden; loadBottomAd only configures it with the ad
            // manager.
            bottomAdView.setVisibility(View.GONE);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        }
    }

    private void loadIfNotFromHome() {
        if (!isFromHome) {
            loadBottomAd();
        }
    }

    private void loadBottomAd() {
        // Does nothing once the fragment is detached or removed, or without an ad manager. Any
        // exception, for example from a view holder that does not exist yet, is logged instead of
        // propagating.
        if (!isDetachedOrRemoved() && getAdManager() != null) {
            try {
                GvmHolder tmpHolder = getViewHolder();
                tmpHolder.bottomAdView.setup(getAdManager(),
                        "gvm", "gvm", 2);
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }
    }

    private void setupView() {
        // Must run first, since updateAdVisibility reads isFromHome. readArguments expects the
        // arguments bundle to be present.
        readArguments();
        markPageOpened();
        updateAdVisibility();
        // Names the section and then loads it without a refresh.
        setSectionName(sectionName); loadSection(false);
    }

    private void readArguments() {
        isFromHome = getArguments().getBoolean("isFromHome", false);
        // Prefetching is switched off for this screen.
        setPrefetchEnabled(false);
    }

    private void updateAdVisibility() {
        // In onCreate the view holder may not exist yet, which is why bindViewHolder repeats this
        // call once the views are bound.
        if (getViewHolder() != null) {
            if (isFromHome) {
                getViewHolder().headerView.setVisibility(View.GONE);
            } else {
                AppUtils.showFragmentMessage(GvmFragment.this, sectionName, publicationId.languageId);
                getViewHolder().headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void markPageOpened() {
        if (getActivity() != null) {
            SharedPreferences tp = PrefsHelper.getPreferences(getActivity());
            // The preference flag makes SeldeLixManager.setup run only on the first opening of
            // this page for that preferences store.
            if (!tp.getBoolean("gvm_page_open", false)) {
                tp.edit().putBoolean("gvm_page_open", true).apply();

                SeldeLixManager.setup(getActivity());
            }
        }
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        // A MediaItemAdapter used through its FeedItemAdapter type, so ads can be attached with
        // this section's ad code before it is returned.
        FeedItemAdapter tAdapter = new MediaItemAdapter<>(getChildFragmentManager(),
                R.layout.gvm_lang_item_layout, publicationId);
        tAdapter.attachAds(getAdManager(), sectionAdCode);
        return tAdapter;
    }

    @Override
    protected VolleyRequest<?> createRequest(int page, Uri requestUrl) {
        // Without a URL no request is built and null is returned instead.
        if (requestUrl != null) {
            return super.createRequest(page, requestUrl);
        } else {
            return null;
        }
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View itemView) {
        return new GvmHolder(itemView, R.id.recyclerView);
    }

    @Override
    public Uri getSectionUri() {
        // Resolution order: the base URI if it is non-empty, then the section's own URL, and
        // otherwise null.
        Uri tUrl = super.getSectionUri();
        if (tUrl != null && !TextUtils.isEmpty(tUrl.toString())) {
            return tUrl;
        }

        if (!TextUtils.isEmpty(section.getSectionUrl())) {
            return Uri.parse(section.getSectionUrl());
        }

        return null;
    }

    @Override
    public GvmHolder getViewHolder() {
        // The cast holds because createViewHolder always returns a GvmHolder.
        return (GvmHolder) super.getViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);

        updateAdVisibility();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gmv_lang;
    }

    @Override
    public String getScreenName() {
        // Uses the "screenPath" argument whenever arguments exist, even if that key is absent.
        if(getArguments() != null){
            return getArguments().getString("screenPath");
        }

        return super.getScreenName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base fragment already sees the flag during its own
        // setup.
        setCachedHeaderFlag(false);
        super.onCreate(savedInstanceState);
        setupView();
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        // Each resume sets up the bottom ad again, and only when the screen was not opened from
        // home.
        if (resumed) {
            loadIfNotFromHome();
        }
    }

    @Override
    public void onRootFeedLoaded(AppConfig config) {
        super.onRootFeedLoaded(config);
        // An empty translation keeps the current name. A non-empty one replaces it, reloads the
        // section and repeats the header and message update.
        if(!TextUtils.isEmpty(config.getTranslation().getGvmScreenTitle())) {
            sectionName = config.getTranslation().getGvmScreenTitle();
            setSectionName(sectionName); loadSection(false);
            updateAdVisibility();
        }
    }

    @Override
    protected String getAnalyticsScreen() {
        return "gvm";
    }
}
