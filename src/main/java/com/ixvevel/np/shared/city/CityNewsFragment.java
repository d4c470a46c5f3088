/*
 * Shows a news list that turns into a city news view once a city is known. On creation it reads
 * the saved city code and English city name from preferences. After the parent loads, onLoadData
 * replaces a child CityListingFragment inside the vw_city_news container. While a city code is
 * set, createRequest gives the parent no request, so the list content comes from the child
 * fragment. A city chosen through the CitySelector callback updates both fields, reloads the child
 * and logs a page view. The pageTracked flag is shared by trackListView and trackCityPage, and it
 * is cleared each time the child fragment is shown.
 */
package com.ixvevel.np.shared.city;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.util.FragmentUtils;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.brief.data.CityListAdapter;
import com.ixvevel.np.shared.newslist.NewsListFragment;
import com.ixvevel.np.shared.ui.fragment.home.newHome.HomeFragment;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

public class CityNewsFragment extends NewsListFragment implements CitySelector.OnCitySelectedListener {

    //City Selection
    private CityListAdapter cityAdapter;
    /**
     * English city name used to build analytics screen names; null when nothing was saved or
     * selected.
     */
    private String cityDisplayNameEng;
    /**
     * A non-empty value means a city is chosen; createRequest and onLoadData both branch on it.
     */
    private String selectedCityCode;
    /**
     * Set by whichever tracking method logs first, so only one list view is logged until
     * loadCityFragment clears it.
     */
    private boolean pageTracked;

    private void updateSnackbar() {
        // Does nothing when the fragment is detached, because LocalBroadcastManager needs a
        // Context.
        if (getContext() == null) {
            return;
        }
        // Sending Custom Action while sending broadcast
        Intent sendActionIntent = new Intent("ACTION_CITY_SELECT_SNACBAR_CLOSE");

        // Send local broadcast
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendActionIntent);
    }

    private void initAdapter() {
        // Keeps one adapter instance when createAdapters runs more than once.
        if (cityAdapter == null) {
            cityAdapter = new CityListAdapter(publicationId, sectionName, sectionNameEng, getRequestManager(), this, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_state_news;
    }

    @Override
    protected void addAdapters(BaseDetailAdapter adapter) {
        // Null until createAdapters has run, in which case only the parent's adapters are added.
        if (cityAdapter != null) {
            adapter.addAdapter(cityAdapter);
        }
        super.addAdapters(adapter);
    }

    private void loadSavedCity() {

        SharedPreferences pref = PrefsHelper.getPreferences(getActivity());
        String cityCode = pref.getString("pref_city_code", null);
        cityDisplayNameEng = pref.getString("pref_city_display_name_eng", null);

        // An empty or missing saved code leaves selectedCityCode unchanged; a present one is
        // written back with apply(), which saves asynchronously.
        if (!TextUtils.isEmpty(cityCode)) {
            selectedCityCode = cityCode;
            pref.edit()
                    .putString("pref_city_code", selectedCityCode)
                    .putString("pref_city_display_name", selectedCityCode).apply();

        }

    }

    public void reloadCity(String cityCode) {

        // Hides the list's progress indicator before the child fragment takes over the content
        // area.
        hideProgress();
        loadCityFragment();

    }

    private void loadCityFragment() {
        // When the fragment is not ready this returns before pageTracked is reset, so nothing is
        // replaced.
        if (isNotReady()) {
            return;
        }

        pageTracked = false;
        // The child receives this fragment's own arguments, so values such as screenPath reach it
        // unchanged.
        showCityNewsFragment(getArguments());
        showCityNewsContainer();


    }

    @Override
    public void onCitySelected(String selectedCityCode, String displayNameEng) {

        // An empty code is ignored and the previous selection stays in place.
        if (!TextUtils.isEmpty(selectedCityCode)) {
            this.selectedCityCode = selectedCityCode;
            cityDisplayNameEng = displayNameEng;
            reloadCity(selectedCityCode);
            // Runs after reloadCity because loadCityFragment clears pageTracked; in the reverse
            // order the flag set here would be wiped.
            trackCityPage(displayNameEng);
        }
    }

    @Override
    protected VolleyRequest<?> createRequest(int page, Uri link) {
        // A null request means the parent list makes no network call while a city is chosen.
        if (!TextUtils.isEmpty(selectedCityCode)) {
            return null;
        }
        return super.createRequest(page, link);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so the saved selection is already in place when the parent's
        // creation logic runs.
        loadSavedCity();
        pageTracked = false;
        super.onCreate(savedInstanceState);
        // Broadcasts the close action for the city selection snackbar.
        updateSnackbar();

    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // With no saved city, only the parent's normal load runs.
        if (!TextUtils.isEmpty(selectedCityCode)) {
            reloadCity(selectedCityCode);
        }
    }

    @Override
    protected void createAdapters() {
        super.createAdapters();
        initAdapter();
    }

    private void showCityNewsFragment(Bundle data) {

        CityListingFragment cityListingFragment = new CityListingFragment();
        cityListingFragment.setArguments(data);
        cityListingFragment.setCityListener(this);
        FragmentUtils.replaceFragment(getChildFragmentManager(), R.id.vw_city_news, cityListingFragment);
    }

    private void showCityNewsContainer() {

        // The root view is null before the view is created or after it is destroyed.
        if (getRootView() == null) {
            return;
        }

        getRootView().findViewById(R.id.frame_select_city).setVisibility(View.GONE);
        getRootView().findViewById(R.id.vw_city_news).setVisibility(View.VISIBLE);
    }

    @Override
    protected void showNetworkError() {
        NewsViewHolder holder = (NewsViewHolder) getViewHolder();
        if (holder != null) {
            holder.getNetworkErrorView().setVisibility(View.VISIBLE);
            // With no urlConfig the text shows no data and a retry button; otherwise it uses the
            // feed's global network error message with no retry.
            if (urlConfig == null) {
                holder.errorText.setText(R.string.language_no_data);
                holder.getRetryButton().setVisibility(View.VISIBLE);

            } else {
                holder.errorText.setText(MasterFeedManager.getFeedState(getActivity()).getLanguageGlobalNetworkErrorMessage());
                holder.getRetryButton().setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void trackListView() {
        // Example: with cityDisplayNameEng "Pune" the screen is "Home/Pune/list"; without it,
        // sectionNameEng is used, or sectionName when that is empty.
        if (!pageTracked && !isNotReady() && canTrack()) {
            pageTracked = true;
            String displayName = sectionName;
            if (!TextUtils.isEmpty(sectionNameEng)) {
                displayName = sectionNameEng;
            }
            String screen;

            if (!TextUtils.isEmpty(cityDisplayNameEng)) {
                screen = "Home/" + cityDisplayNameEng + "/list";
            } else {
                screen = "Home/" + displayName + "/list";
            }

            AnalyticsTracker.trackEvent(getActivity(), screen);

        }
    }

    @Override
    protected void bindViewHolder(RecyclerHolder holder, Bundle data) {
        super.bindViewHolder(holder, data);
        NewsViewHolder nvh = (NewsViewHolder) holder;
        nvh.errorText.setLanguage(publicationId.languageId);
    }

    private void trackCityPage(String displayName) {

        // Expects arguments to be set. Example for displayName "Pune": screenPath "Home/Cities"
        // gives "Home/Cities/Pune", "Deeplink" gives "Pune", and no path gives "Home/Pune". The
        // event gets "/list" appended, and the navigation call gets the bare screen.
        if (!pageTracked && !isNotReady() && isVisible2()) {
            String path = getArguments().getString("screenPath");
            if (TextUtils.isEmpty(displayName)) {
                if (!TextUtils.isEmpty(getSectionNameEng())) {
                    displayName = getSectionNameEng();
                } else {
                    displayName = sectionName;
                }
            }
            if (!TextUtils.isEmpty(path)) {
                if (!"Deeplink".equals(path)) {
                    path += "/";
                } else {
                    path = "";
                }
            } else {
                path = "Home/";
            }

            String screen = path + displayName;

            AnalyticsTracker.trackEvent(getActivity(), screen + "/list");
            AnalyticsTracker.trackNavigation(getActivity(), screen, true, false);
            AppsFlyerTracker.getInstance(getActivity()).trackEvent("all.localcity.viewed");
            pageTracked = true;
        }

    }

    @Override
    protected void setResumed(boolean isResumed) {
        super.setResumed(isResumed);
        if (isResumed) {

            // On resume, asks a HomeFragment parent to refresh its title, unless this fragment was
            // opened from the main home.
            if (!isFromMainHome() &&
                    getParentFragment() instanceof HomeFragment) {
                ((HomeFragment) getParentFragment()).updateTitle();
            }
        }
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        super.onRootFeedLoaded(appConfig);
    }
}
