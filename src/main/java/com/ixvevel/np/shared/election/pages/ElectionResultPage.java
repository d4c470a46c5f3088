/*
 * Builds a state's election result screen as one scrolling list of stacked sub-adapters inside a
 * single BaseDetailAdapter: title and pie chart, a map card with filters and the constituency map,
 * starred candidates, an old-versus-new comparison, and ad slots between them. When the detail
 * item loads, three independent JSON requests fetch the contest results, the filter catalog and
 * the vote summary. Their responses reach onResponseReceived in any order, and each binds only the
 * sections it can fill. Map sections need both the results and the catalog, so they are tried
 * after each of those two arrives. Filter changes re-query the stored results without new
 * requests.
 */
package com.ixvevel.np.shared.election.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.election2.ContestantInfo;
import com.ixvevel.np.data.model.election2.ElectionResponse;
import com.ixvevel.np.data.model.election2.FilterCatalog;
import com.ixvevel.np.data.model.election2.MatchResults;
import com.ixvevel.np.data.model.election2.ElectionPageConfig;
import com.ixvevel.np.data.model.election2.ResultsSummary;
import com.ixvevel.np.data.model.election2.StateSummary;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.election.candidatelisting.CandidateSectionAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ElectionHeaderAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ElectionMapAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ElectionMapFilterAdapter;
import com.ixvevel.np.shared.election.candidatelisting.ElectionResultPieAdapter;
import com.ixvevel.np.shared.election.candidatelisting.OldVsNewAdapter;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Generic over the holder type so subclasses can supply their own holder, though createViewHolder
 * here always builds an ElectionResultHolder and casts it to T.
 */
public class ElectionResultPage<T extends ElectionResultPage.ElectionResultHolder> extends ElectionBaseFragment<T> implements ElectionMapFilterAdapter.FilterListener {

    private AdListAdapter adLoader;
    private OldVsNewAdapter resultsAdapter;
    private CandidateSectionAdapter starCandidateAdapter;
    /**
     * The four slot adapters in the order they are added to the list; an index into this list is
     * the key used by the page's ad position map.
     */
    private final ArrayList<AdItemAdapter> adItems = new ArrayList<>();
    private ElectionHeaderAdapter titleAdapter;
    private ElectionResultPieAdapter chartAdapter;
    private ElectionHeaderAdapter mapCardAdapter;
    private ElectionMapFilterAdapter filterAdapter;
    private ElectionMapAdapter statsAdapter;
    private ElectionHeaderAdapter summaryAdapter;
    /**
     * Null until the FilterCatalog response arrives; bindSections and filterCandidates read it.
     */
    private FilterCatalog lookup;
    /**
     * First item of the latest ElectionResponse, null until that response arrives.
     */
    private MatchResults electionData;

    public static class ElectionResultHolder extends Holder {

        public ElectionResultHolder(View v, int recyclerId) {
            super(v, recyclerId);
        }

    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
    }

    /**
     * doLoad carries the response's refresh flag through to each slot adapter.
     */
    private void bindAds(boolean doLoad) {
        ElectionPageConfig page = getPageData();
        if (page == null) {
            return;
        }
        // Requests the list ads for the page's ad section before any slot ad is bound.
        adLoader.loadAds(getActivity(), page.getAdSection(), getSectionNameEng(), 6, null, true);
        loadAdsData(page.getAdSection());
        // The early return checks the general ad position map that the loop below walks, so slot
        // ads bind whenever that map is non-empty.
        if (page.getAdPositionMap().size() <= 0) {
            return;
        }
        for (Map.Entry<Integer, AdConfig> entry : page.getAdPositionMap().entrySet()) {
            int pos = entry.getKey();
            // Keys past the last slot are skipped; with four slots, an entry keyed 4 or higher is
            // ignored.
            if (pos >= adItems.size()) {
                continue;
            }
            AdConfig adConfig = entry.getValue();
            adItems.get(pos).loadAds(getActivity(), publicationId, adConfig, doLoad);
        }
    }

    /**
     * Needs the results, the catalog and the detail item together. It runs from bindPage after
     * results arrive and from refreshSections after the catalog arrives, so whichever of the two
     * comes second fills the map.
     */
    private void bindSections() {
        if (electionData == null || lookup == null || getDetailItem() == null) {
            return;
        }
        mapCardAdapter.setHeader(getPageData().getConstituencyMap(), false, getPageData().getSeeMore());
        // Each filter list is the catalog entry looked up under the filter name the page config
        // gives, read through a raw List cast.
        filterAdapter.setData(electionData.getLabels(), toFilterList((List) lookup.getOrderByLabel().get(getPageData().getRegionFilter())), toFilterList((List) lookup.getOrderByLabel().get(getPageData().getCategoryFilter())),
                toFilterList((List) lookup.getOrderByLabel().get(getPageData().getCommunityFilter())), getPageData());
        // The last flag is always false here; the map page ties the same flag to its toggle.
        statsAdapter.setMapData(getDetailItem().getMapUrl(), getPageData(), getDetailItem(), electionData.getContestants(), false);
    }

    /**
     * Drawn only when results exist and the summary item asks for the old result; otherwise the
     * header and comparison keep what they last showed.
     */
    private void bindSummary(StateSummary summaryItem, ElectionPageConfig page, MatchResults matchResults) {
        if (matchResults == null) {
            return;
        }
        if (!summaryItem.isShowOldResult()) {
            return;
        }
        summaryAdapter.setHeader(summaryItem.getMatchTitle(), false, "");
        resultsAdapter.setData(page, summaryItem, matchResults);
    }

    /**
     * The title is set even before results exist; the pie chart waits for them.
     */
    private void bindHeader(StateSummary item, ElectionPageConfig page, MatchResults matchResults) {
        titleAdapter.setHeader(item.getTitle(), true, "");
        if (matchResults == null) {
            return;
        }
        chartAdapter.setModels(page, item, matchResults);
    }

    /**
     * With all four inputs empty, joinNonEmpty yields an empty string and the full contestant map
     * is returned. Otherwise the catalog first narrows the IDs by state, area and community, then
     * the label test runs. Example: compareLabel "OTH" with labels ["BJP", "INC"] keeps a
     * contestant abbreviated "AAP" but not one abbreviated "INC". The direct match ignores case,
     * while labels.contains does not.
     */
    private HashMap<Integer, ContestantInfo> filterCandidates(String compareLabel, String originState, String originArea, String originCommunity) {
        if (TextUtils.isEmpty(ContentUtils.joinNonEmpty("", compareLabel, originState, originArea, originCommunity))) {
            return electionData.getContestants();
        }

        final HashSet<Integer> lookupIds = lookup.filterIds(electionData.getContestantIds(), originState, originArea, originCommunity);
        HashMap<Integer, ContestantInfo> filteredContestants = new HashMap<>();
        // Returns an empty map, not the full one, so a filter that matches no one shows no
        // constituencies.
        if (lookupIds == null || lookupIds.isEmpty()) {
            return filteredContestants;
        }
        ArrayList<String> labels = electionData.getLabels();
        for (Integer cid : lookupIds) {
            ContestantInfo info = electionData.getContestants().get(cid);
            if (info == null) {
                continue;
            }
            // With only location filters set, every contestant that survived the catalog step is
            // kept.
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
     * Skipped when the summary is missing or has no starred candidates. The photo base URL comes
     * from the URL config.
     */
    private void bindVoteSummary(ResultsSummary summary) {
        if (summary == null || !summary.hasStarred()) {
            return;
        }
        starCandidateAdapter.setData(getUrlConfig().getPhotoUrl(), getPageData(), summary.getStarred());
    }

    /**
     * Adapter order here sets the on-screen order. Ad slots get indexes 0 to 3: 0 after the chart,
     * 1 after the map, 2 after the starred candidates, 3 at the end.
     */
    @Override
    protected void setupAdapter() {
        BaseDetailAdapter mAdapter = new BaseDetailAdapter();

        adLoader = new AdListAdapter(getAdManager());
        mAdapter.addAdapter(adLoader);

        // The title header receives the refresh callback in its second argument, and the map card
        // receives the map-opening callback in its third.
        titleAdapter = new ElectionHeaderAdapter(publicationId.languageId, this::onRefresh, null);
        chartAdapter = new ElectionResultPieAdapter(publicationId.languageId);
        mAdapter.addAdapter(titleAdapter);
        mAdapter.addAdapter(chartAdapter);

        AdItemAdapter adItem = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());
        mAdapter.addAdapter(adItem);
        adItems.add(adItem);

        mapCardAdapter = new ElectionHeaderAdapter(publicationId.languageId, null, this::openElectionMap);
        filterAdapter = new ElectionMapFilterAdapter(publicationId.languageId, this);
        statsAdapter = new ElectionMapAdapter(publicationId.languageId);
        mAdapter.addAdapter(mapCardAdapter);
        mAdapter.addAdapter(filterAdapter);
        mAdapter.addAdapter(statsAdapter);

        adItem = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());
        mAdapter.addAdapter(adItem);
        adItems.add(adItem);

        starCandidateAdapter = new CandidateSectionAdapter(R.layout.election_star_candidate_adapter, publicationId, this);
        mAdapter.addAdapter(starCandidateAdapter);

        adItem = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());
        mAdapter.addAdapter(adItem);
        adItems.add(adItem);

        summaryAdapter = new ElectionHeaderAdapter(publicationId.languageId, null, null);
        resultsAdapter = new OldVsNewAdapter(publicationId.languageId);
        mAdapter.addAdapter(summaryAdapter);
        mAdapter.addAdapter(resultsAdapter);

        adItem = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());
        mAdapter.addAdapter(adItem);
        adItems.add(adItem);
        setRecyclerAdapter(mAdapter);
    }

    /**
     * Passes this fragment's own arguments through with the "electionMap" key, so the map screen
     * gets the same state context.
     */
    private void openElectionMap() {
        FragmentContentActivity.start(getActivity(), getArguments(), "electionMap", 0);
    }

    @Override
    protected T createViewHolder(View view) {
        return (T) new ElectionResultHolder(view, R.id.recyclerView);
    }

    @Override
    public T getViewHolder() {
        return super.getViewHolder();
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View v, RecyclerView parent) {

    }

    /**
     * The three requests are independent; hasDataChanged becomes request mode 1 on each.
     */
    @Override
    protected void onItemLoaded(StateSummary item, boolean hasDataChanged) {
        super.onItemLoaded(item, hasDataChanged);
        loadElectionData(item, hasDataChanged);
        loadLookup(item, hasDataChanged);
        loadSummary(item, hasDataChanged);
    }

    /**
     * Uses the item's candidate label value as the request URL. Mode 1 is set only when the data
     * changed; otherwise the request keeps its default mode.
     */
    private void loadSummary(StateSummary stateStatic, boolean doLoad) {
        final JsonBodyModelRequest<ResultsSummary> request = new JsonBodyModelRequest<>(ResultsSummary.class, stateStatic.getCandidateLabel(), this, this);
        if (doLoad) {
            request.setRequestMode(1);
        }
        dispatchRequest(request);
    }

    private void loadElectionData(StateSummary stateStatic, boolean doLoad) {
        final JsonBodyModelRequest<ElectionResponse> request = new JsonBodyModelRequest<>(ElectionResponse.class, stateStatic.getLandingUrl(), this, this);
        if (doLoad) {
            request.setRequestMode(1);
        }
        dispatchRequest(request);
    }

    private void loadLookup(StateSummary stateStatic, boolean doLoad) {
        final JsonBodyModelRequest<FilterCatalog> request = new JsonBodyModelRequest<>(FilterCatalog.class, stateStatic.getMapFilter(), this, this);
        if (doLoad) {
            request.setRequestMode(1);
        }
        dispatchRequest(request);
    }

    @Override
    protected void setupRefresh(T vh) {
        super.setupRefresh(vh);
    }

    /**
     * Binds in list order: header, map sections, summary, then ads. Each step returns early on its
     * own missing inputs.
     */
    private void bindPage(ElectionPageConfig config, MatchResults response, boolean doLoadAds) {
        final StateSummary item = getDetailItem();
        bindHeader(item, config, response);
        bindSections();
        bindSummary(item, config, response);
        bindAds(doLoadAds);
    }

    private void refreshSections() {
        bindSections();
    }

    @Override
    public void onFilterChanged(String compareLabel, String originState, String originArea, String originCommunity) {
        statsAdapter.setConstituencyModelData(filterCandidates(compareLabel, originState, originArea, originCommunity));
    }

    /**
     * The progress indicator is hidden even when nothing is bound, so a null result does not leave
     * it spinning.
     */
    protected void onDataLoaded(MatchResults response, boolean doLoadAds) {
        setProgressVisible(false);
        if (getPageData() == null || response == null) {
            return;
        }
        bindPage(getPageData(), response, doLoadAds);
    }

    /**
     * The superclass handles the response first; the result's type then decides what to store and
     * bind. Only the first item of an ElectionResponse is kept.
     */
    @Override
    protected void onResponseReceived(NetworkResponse response, Object result) {
        super.onResponseReceived(response, result);
        if (result instanceof ElectionResponse) {
            electionData = ((ElectionResponse) result).getFirstItem();
            onDataLoaded(electionData, response.isRefresh());
        } else if (result instanceof FilterCatalog) {
            // Stored before refreshSections because bindSections reads this field.
            lookup = (FilterCatalog) result;
            refreshSections();
        } else if (result instanceof ResultsSummary) {
            bindVoteSummary((ResultsSummary) result);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Election_ResultPage";
    }

}
