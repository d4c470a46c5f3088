/*
 * Shows a state's electoral map across several past elections: a year selector, a two-option
 * toggle, a party table, filters, the constituency map and two ad slots. When the detail item
 * loads, one request per past-result entry is dispatched, each tagged with its position, plus one
 * request for the filter catalog. Responses are stored in dataByYear under that position. Only the
 * response matching the selected year index redraws the page; others wait until that year is
 * chosen. The toggle sets the table's show-others setting and the map's refresh flag, and filter
 * changes re-query the selected year's stored results.
 */
package com.ixvevel.np.shared.election.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.election2.ContestantInfo;
import com.ixvevel.np.data.model.election2.ElectionPageConfig;
import com.ixvevel.np.data.model.election2.ElectionRegionRef;
import com.ixvevel.np.data.model.election2.ElectionResponse;
import com.ixvevel.np.data.model.election2.FilterCatalog;
import com.ixvevel.np.data.model.election2.MatchResults;
import com.ixvevel.np.data.model.election2.StateSummary;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.election.candidatelisting.ElectionHeaderAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ElectionMapAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ElectionMapFilterAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ElectionMapTableAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ToggleOptionsAdapter;
import com.ixvevel.np.shared.election.candidatelisting.YearSelectorAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;

import app.article.parser.ContentUtils;
import app.request.RootKeyModelRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives year, toggle and filter callbacks through the three listener interfaces it implements.
 */
public class ElectoralMapPage<T extends ElectoralMapPage.ElectoralMapHolder> extends ElectionBaseFragment<T> implements YearSelectorAdapter.YearSelectListener, ToggleOptionsAdapter.OptionListener, ElectionMapFilterAdapter.FilterListener {

    private ElectionHeaderAdapter titleAdapter;
    private YearSelectorAdapter yearAdapter;
    private ToggleOptionsAdapter newsOptionsAdapter;
    private ElectionMapTableAdapter mapTableAdapter;
    private ElectionMapFilterAdapter filterAdapter;
    private ElectionMapAdapter statsAdapter;
    private AdListAdapter adLoader;
    private final ArrayList<AdItemAdapter> adItems = new ArrayList<>();
    /**
     * Keys are positions in the item's old-results list, not calendar years. A null value means
     * the request was sent but no response has been stored. Insertion order follows that list.
     */
    private final LinkedHashMap<Integer, MatchResults> dataByYear = new LinkedHashMap<>();
    /**
     * Null until the FilterCatalog response arrives.
     */
    private FilterCatalog lookup;

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
    }

    /**
     * Same ad binding as the result page, but slots come from the map ad position map, which the
     * guard tests too.
     */
    private void bindAds(boolean doLoad) {
        ElectionPageConfig page = getPageData();
        if (page == null) {
            return;
        }
        adLoader.loadAds(getActivity(), page.getAdSection(), getSectionNameEng(), 6, null, true);
        loadAdsData(page.getAdSection());
        if (page.getMapAdPositionMap().size() <= 0) {
            return;
        }
        for (Map.Entry<Integer, AdConfig> entry : page.getMapAdPositionMap().entrySet()) {
            int pos = entry.getKey();
            // Only two slots exist, so keys 2 and above are skipped.
            if (pos >= adItems.size()) {
                continue;
            }
            AdConfig adConfig = entry.getValue();
            adItems.get(pos).loadAds(getActivity(), publicationId, adConfig, doLoad);
        }
    }

    /**
     * refreshFilters is forwarded as the last flag of setMapData. Called from bindPage, from
     * catalog arrival and from the toggle.
     */
    private void bindSections(MatchResults response, boolean refreshFilters) {
        if (response == null || lookup == null || getDetailItem() == null) {
            return;
        }
        filterAdapter.setData(response.getLabels(), toFilterList((List) lookup.getOrderByLabel().get(getPageData().getRegionFilter())), toFilterList((List) lookup.getOrderByLabel().get(getPageData().getCategoryFilter())), toFilterList((List) lookup.getOrderByLabel().get(getPageData().getCommunityFilter())), getPageData());
        statsAdapter.setMapData(getDetailItem().getMapUrl(), getPageData(), getDetailItem(), response.getContestants(), refreshFilters);
    }

    private int selectedYearIndex() {
        return yearAdapter.getSelectedIndex();
    }

    /**
     * Null while the selected year's response is pending.
     */
    private MatchResults selectedData() {
        return dataByYear.get(selectedYearIndex());
    }

    /**
     * Same matching as on the result page, but it runs against the selected year's results. It
     * returns an empty map while that year is still loading.
     */
    private HashMap<Integer, ContestantInfo> filterCandidates(String compareLabel, String originState, String originArea, String originCommunity) {
        HashMap<Integer, ContestantInfo> filteredContestants = new HashMap<>();
        MatchResults stat = selectedData();
        if (stat == null) {
            return filteredContestants;
        }
        if (TextUtils.isEmpty(ContentUtils.joinNonEmpty("", compareLabel, originState, originArea, originCommunity))) {
            return stat.getContestants();
        }

        final HashSet<Integer> lookupIds = lookup.filterIds(stat.getContestantIds(), originState, originArea, originCommunity);
        if (lookupIds == null || lookupIds.isEmpty()) {
            return filteredContestants;
        }
        ArrayList<String> labels = stat.getLabels();
        for (Integer cid : lookupIds) {
            ContestantInfo info = stat.getContestants().get(cid);
            if (info == null) {
                continue;
            }
            if (TextUtils.isEmpty(compareLabel)) {
                filteredContestants.put(cid, info);
                continue;
            }
            String alias = info.getAbbreviation();
            String name = info.getShortName();
            if (compareLabel.equalsIgnoreCase(alias) || compareLabel.equalsIgnoreCase(name)) {
                filteredContestants.put(cid, info);
            } else if ("OTH".equalsIgnoreCase(compareLabel)) {
                // "Others" matches every contestant not listed under its own label
                if (!labels.contains(alias) && !labels.contains(name)) {
                    filteredContestants.put(cid, info);
                }
            }
        }
        return filteredContestants;
    }

    /**
     * Slot 0 follows the party table and slot 1 ends the list; bindAds uses these indexes.
     */
    @Override
    protected void setupAdapter() {
        titleAdapter = new ElectionHeaderAdapter(publicationId.languageId, null, null);
        yearAdapter = new YearSelectorAdapter(R.layout.election_year_adapter, publicationId.languageId, this);
        newsOptionsAdapter = new ToggleOptionsAdapter(R.layout.item_selective_news_options, publicationId.languageId, this);
        mapTableAdapter = new ElectionMapTableAdapter(R.layout.election_map_table, publicationId.languageId);
        filterAdapter = new ElectionMapFilterAdapter(publicationId.languageId, this);
        statsAdapter = new ElectionMapAdapter(publicationId.languageId);

        adLoader = new AdListAdapter(getAdManager());
        AdItemAdapter adItem = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());

        BaseDetailAdapter mAdapter = new BaseDetailAdapter();
        mAdapter.addAdapter(adLoader);
        mAdapter.addAdapter(titleAdapter);
        mAdapter.addAdapter(yearAdapter);
        mAdapter.addAdapter(newsOptionsAdapter);
        mAdapter.addAdapter(mapTableAdapter);
        mAdapter.addAdapter(adItem);
        adItems.add(adItem);
        mAdapter.addAdapter(filterAdapter);
        mAdapter.addAdapter(statsAdapter);
        adItem = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());
        mAdapter.addAdapter(adItem);
        adItems.add(adItem);
        setRecyclerAdapter(mAdapter);
    }

    @Override
    protected T createViewHolder(View view) {
        return (T) new ElectoralMapHolder(view, R.id.recyclerView);
    }

    @Override
    public T getViewHolder() {
        return super.getViewHolder();
    }

    public static class ElectoralMapHolder extends Holder {

        public ElectoralMapHolder(View v, int recyclerId) {
            super(v, recyclerId);
        }

    }

    @Override
    protected void onItemLoaded(StateSummary item, boolean hasDataChanged) {
        super.onItemLoaded(item, hasDataChanged);
        loadYearData(item, hasDataChanged);
        loadLookup(item, hasDataChanged);
    }

    /**
     * Example: three old-result entries give tags 0, 1 and 2, and dataByYear becomes {0:null,
     * 1:null, 2:null}. The same counter serves as both tag and map key.
     */
    private void loadYearData(StateSummary stateStatic, boolean doLoad) {
        if (stateStatic.getOldResults() == null || stateStatic.getOldResults().size() <= 0) {
            return;
        }
        int year = 0;
        for (ElectionRegionRef region : stateStatic.getOldResults()) {
            final RootKeyModelRequest<ElectionResponse> request = new RootKeyModelRequest<>(ElectionResponse.class, region.getUrl(), this, this);
            // The item's key is set as the root key for reading the response.
            request.setRootKey(stateStatic.getKey());
            request.setTag(year);
            if (doLoad) {
                request.setRequestMode(1);
            }
            dispatchRequest(request);
            dataByYear.put(year, null);
            year += 1;
        }
    }

    private void loadLookup(StateSummary stateStatic, boolean doLoad) {
        final RootKeyModelRequest<FilterCatalog> request = new RootKeyModelRequest<>(FilterCatalog.class, stateStatic.getMapFilter(), this, this);
        if (doLoad) {
            request.setRequestMode(1);
        }
        dispatchRequest(request);
    }

    @Override
    protected void setupRefresh(T vh) {
        super.setupRefresh(vh);
    }

    @Override
    public void onFilterChanged(String compareLabel, String originState, String originArea, String originCommunity) {
        statsAdapter.setConstituencyModelData(filterCandidates(compareLabel, originState, originArea, originCommunity));
    }

    private void onLookupLoaded(FilterCatalog response) {
        bindSections(selectedData(), isSingleYear());
    }

    private void onDataLoaded(NetworkResponse<?> networkResponse, MatchResults response) {
        // The tag set in loadYearData comes back on the request; the cast to Integer relies on
        // that.
        final int year = (Integer) networkResponse.rawResponse.request.getTag();
        dataByYear.put(year, response);
        // A response for another year is stored but not drawn. For example, with index 0 selected,
        // the response tagged 2 only fills its map entry.
        if (year == selectedYearIndex()) {
            bindPage(getPageData(), response, networkResponse.isRefresh());
        }
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object result) {
        super.onResponseReceived(response, result);
        if (result instanceof ElectionResponse) {
            onDataLoaded(response, ((ElectionResponse) result).getFirstItem());
        } else if (result instanceof FilterCatalog) {
            lookup = (FilterCatalog) result;
            onLookupLoaded(lookup);
        }
    }

    /**
     * OPTION_1 counts as the single-year view; it also turns on show-others in the table.
     */
    private boolean isSingleYear() {
        return newsOptionsAdapter.getSelectedIndex() == ToggleOptionsAdapter.OPTION_1;
    }

    /**
     * Hides the progress indicator that onYearSelected shows for a pending year. It rebinds the
     * selector models on every call and resets show-others to false before the sections are
     * redrawn.
     */
    private void bindPage(ElectionPageConfig page, MatchResults response, boolean doLoadAds) {
        setProgressVisible(false);
        final StateSummary item = getDetailItem();
        titleAdapter.setHeader(page.getConstituencyMap(), false, "");
        yearAdapter.setMapUrlModels(item.getOldResults());
        bindYearSelection(page, false);
        mapTableAdapter.setData(page, response.getTeams());
        mapTableAdapter.setShowOthers(false);
        bindSections(response, isSingleYear());
        bindAds(doLoadAds);
    }

    /**
     * The first entry (index 0) offers the two options labelled from the seat-shift and
     * constituency-map config and resets the toggle to OPTION_2. Any other index clears both
     * labels. refresh is passed on to selectAndNotify.
     */
    private void bindYearSelection(ElectionPageConfig page, boolean refresh) {
        if (yearAdapter.getSelectedIndex() == 0) {
            newsOptionsAdapter.selectAndNotify(ToggleOptionsAdapter.OPTION_2, refresh);
            newsOptionsAdapter.setOptions(page.getSeatShift(), page.getConstituencyMap());
        } else {
            newsOptionsAdapter.setOptions("", "");
        }
    }

    /**
     * The argument is a list position. If that year is pending, progress is shown, and its later
     * response binds the page in onDataLoaded because it then matches the selection.
     */
    @Override
    public void onYearSelected(int year) {
        bindYearSelection(getPageData(), true);
        MatchResults response = dataByYear.get(year);
        if (response == null) {
            setProgressVisible(true);
        } else {
            bindPage(getPageData(), response, false);
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View v, RecyclerView parent) {

    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Electoral_Map";
    }

    /**
     * OPTION_1 shows others in the table and refreshes the map with its flag set to true. Any
     * other option turns both off.
     */
    @Override
    public void onOptionSelected(int index) {
        mapTableAdapter.setShowOthers(index == ToggleOptionsAdapter.OPTION_1);
        bindSections(selectedData(), index == ToggleOptionsAdapter.OPTION_1);
    }
}
