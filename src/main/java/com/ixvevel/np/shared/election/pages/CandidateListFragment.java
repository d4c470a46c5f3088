/*
 * Shows the candidates of one election state in a two-column grid, with list ads, starred
 * candidates, an inline ad and a filter header above the list. ElectionBaseFragment loads the page
 * config and calls onItemLoaded, which requests a ResultsSummary for that state.
 * onResponseReceived hands the summary to onCandidatesLoaded, which stores it, clears the header's
 * filters and binds the star, header, list and ad sections. Later filter changes arrive through
 * apply, which filters the stored candidateData with searchCandidates and rebinds only the
 * candidate list. Because filtering reads candidateData, a summary has to have loaded first.
 */
package com.ixvevel.np.shared.election.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.election2.ElectionPageConfig;
import com.ixvevel.np.data.model.election2.ResultsSummary;
import com.ixvevel.np.data.model.election2.StateSummary;
import com.ixvevel.np.data.model.election2.TeamResult;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.election.candidatelisting.CandidateAdapter;
import com.ixvevel.np.shared.election.candidatelisting.CandidateListingHeaderAdapter;
import com.ixvevel.np.shared.election.candidatelisting.CandidateSectionAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;

import java.util.ArrayList;
import java.util.Map;

public class CandidateListFragment<T extends CandidateListFragment.CandidateHolder> extends ElectionBaseFragment<T> implements CandidateListingHeaderAdapter.FilterListener {

    private AdListAdapter adAdapter;
    /**
     * Inline ad units, indexed by the keys of the page's candidate ad position map; setupAdapter
     * adds one unit, so only key 0 can be filled.
     */
    private final ArrayList<AdItemAdapter> adUnits = new ArrayList<>();

    private CandidateAdapter listAdapter;
    /**
     * Last loaded summary. Filtering and search always start from its full results, not from the
     * list currently shown.
     */
    private ResultsSummary candidateData;
    private CandidateSectionAdapter starAdapter;
    private CandidateListingHeaderAdapter headerAdapter;

    /**
     * Loads the top list ads and the bottom ad for the page's ad section, then loads each
     * candidate ad config into the inline unit at its map key. Keys at or beyond the number of
     * units are skipped: with map {0: a, 3: b} and one unit, a loads and b is ignored. Nothing
     * loads until the page config exists.
     */
    private void bindAds(boolean refresh) {
        ElectionPageConfig mPageData = getPageData();
        if (mPageData == null) return;
        adAdapter.loadAds(getActivity(), mPageData.getAdSection(), getSectionNameEng(), 6, null, true);

        loadAdsData(mPageData.getAdSection());
        if (mPageData.getCandidateAdPositionMap().size() <= 0) return;

        for (Map.Entry<Integer, AdConfig> entry : mPageData.getCandidateAdPositionMap().entrySet()) {
            int position = entry.getKey();
            if (position >= adUnits.size()) continue;
            AdConfig config = entry.getValue();
            adUnits.get(position).loadAds(getActivity(), publicationId, config, refresh);
        }
    }

    private void bindCandidates(ElectionPageConfig mPageData, ArrayList<TeamResult> candidates) {
        listAdapter.setData(getUrlConfig().getPhotoUrl(), mPageData, candidates);
    }

    private void bindStarCandidates(ResultsSummary mData) {
        // The starred section keeps its previous content when the summary has no starred
        // candidates.
        if (mData == null || mData.getStarred().size() <= 0) return;
        starAdapter.setData(getUrlConfig().getPhotoUrl(), getPageData(), mData.getStarred());
    }

    /**
     * True only when all four inputs, including the free-text query, are null or empty.
     */
    private boolean isFilterEmpty(String dName, String status, String gender, String query) {
        return TextUtils.isEmpty(dName)
                && TextUtils.isEmpty(status)
                && TextUtils.isEmpty(gender)
                && TextUtils.isEmpty(query);
    }

    /**
     * Applies the three picker filters joined by AND; an empty value skips its filter. Each filter
     * is an exact, case-insensitive match: dName against the abbreviation, gender against
     * getFullName, and status against the status enum name. With no filter set, getResults() is
     * returned unchanged. For example, dName "ABC" with empty gender and status keeps only
     * candidates whose abbreviation equals "abc" ignoring case.
     */
    private ArrayList<TeamResult> filterCandidates(String dName, String status, String gender) {
        boolean noFilters = TextUtils.isEmpty(dName)
                && TextUtils.isEmpty(status)
                && TextUtils.isEmpty(gender);

        if (noFilters) {
            return candidateData.getResults();
        }
        ArrayList<TeamResult> list = new ArrayList<>();

        for (int i = 0; i < candidateData.getResults().size(); i++) {
            TeamResult candidate = candidateData.getResults().get(i);

            // A candidate with an empty abbreviation fails whenever dName is set.
            boolean abbrMatch = TextUtils.isEmpty(dName)
                    || (!TextUtils.isEmpty(candidate.getAbbreviation()) &&
                    candidate.getAbbreviation().equalsIgnoreCase(dName));

            // Each later match already includes the earlier ones, so the final test comes down to
            // statusMatch.
            boolean genderMatch = abbrMatch && (TextUtils.isEmpty(gender)
                    || (!TextUtils.isEmpty(candidate.getFullName()) &&
                    candidate.getFullName().equalsIgnoreCase(gender)));

            boolean statusMatch = genderMatch && (TextUtils.isEmpty(status)
                    || (!TextUtils.isEmpty(candidate.getStatus().name()) &&
                    candidate.getStatus().name().equalsIgnoreCase(status)));

            if (abbrMatch && genderMatch && statusMatch) {
                list.add(candidate);
            }
        }

        return list;
    }

    @Override
    protected void setupAdapter() {
        // The order of the addAdapter calls is the order the sections appear: list ads, starred
        // candidates, the inline ad, the filter header, then the candidates.
        BaseDetailAdapter adapter = new BaseDetailAdapter();

        starAdapter = new CandidateSectionAdapter(R.layout.election_star_candidate_adapter, publicationId, this);
        // The header gets onRefresh so it can start the base class refresh, and gets this fragment
        // as its FilterListener.
        headerAdapter = new CandidateListingHeaderAdapter(R.layout.election_candidate_header_adapter, publicationId.languageId, this::onRefresh, this);
        listAdapter = new CandidateAdapter(R.layout.election_candidate_list_item, publicationId.languageId);
        adAdapter = new AdListAdapter(getAdManager());
        AdItemAdapter ad = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());

        adapter.addAdapter(adAdapter);
        adapter.addAdapter(starAdapter);
        adapter.addAdapter(ad);
        // Registered in adUnits so that bindAds reaches it as index 0.
        adUnits.add(ad);
        adapter.addAdapter(headerAdapter);
        adapter.addAdapter(listAdapter);
        setRecyclerAdapter(adapter);
    }

    /**
     * Narrows the list with filterCandidates, then keeps candidates whose name, abbreviation, full
     * name or status name contains the query, ignoring case. For example, query "ra" matches the
     * name "Ravi" or the abbreviation "BRA". An empty query returns the filtered list as it is.
     */
    public ArrayList<TeamResult> searchCandidates(String abbrName, String status, String gender, String query) {
        if (isFilterEmpty(abbrName, status, gender, query)) {
            return candidateData.getResults();
        }

        ArrayList<TeamResult> filteredResults = filterCandidates(abbrName, status, gender);

        if (TextUtils.isEmpty(query)) return filteredResults;

        ArrayList<TeamResult> list = new ArrayList<>();
        for (int i = 0; i < filteredResults.size(); i++) {
            TeamResult candidate = filteredResults.get(i);

            if (candidate.getName().toLowerCase().contains(query.toLowerCase()) ||
                    candidate.getAbbreviation().toLowerCase().contains(query.toLowerCase()) ||
                    candidate.getFullName().toLowerCase().contains(query.toLowerCase()) ||
                    candidate.getStatus().name().toLowerCase().contains(query.toLowerCase())) {
                list.add(candidate);
            }
        }
        return list;
    }

    /**
     * The refresh flag from onItemLoaded arrives here as byUser and sets request mode 1. This
     * fragment is passed as both callback arguments, so the result comes back through
     * onResponseReceived.
     */
    private void loadCandidates(StateSummary item, boolean byUser) {
        VolleyRequest request = new JsonBodyModelRequest<>(
                ResultsSummary.class,
                item.getElectionCandidates(),
                this,
                this
        );

        if (byUser) {
            request.setRequestMode(1);
        }

        dispatchRequest(request);
    }

    /**
     * Header filters are reset because the new list is bound unfiltered. Progress is hidden even
     * when the page config or the summary is missing, and in that case nothing is bound.
     */
    protected void onCandidatesLoaded(ResultsSummary electionStats, boolean byUser) {
        this.candidateData = electionStats;
        headerAdapter.clearFilters();
        setProgressVisible(false);

        if (getPageData() == null || electionStats == null) {
            return;
        }

        bindStarCandidates(electionStats);
        bindHeader(getPageData(), electionStats);
        bindCandidates(getPageData(), electionStats.getResults());
        // byUser becomes the refresh argument of each inline ad load.
        bindAds(byUser);
    }

    private void bindHeader(ElectionPageConfig mPageData, ResultsSummary mData) {
        headerAdapter.setData(mPageData, mData);
    }

    @Override
    protected void setupRefresh(T holder) {
        super.setupRefresh(holder);
    }

    @Override
    public void onItemClick(int id, RecyclerView.ViewHolder holder, View view, RecyclerView card) {

    }

    @Override
    public void apply(String dName, String status, String gender, String query) {
        bindCandidates(getPageData(), searchCandidates(dName, status, gender, query));
    }

    @Override
    protected T createViewHolder(View view) {
        return (T) new CandidateHolder(view, R.id.recyclerView);
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object data) {
        super.onResponseReceived(response, data);
        if (data instanceof ResultsSummary) {
            ResultsSummary candidateData = (ResultsSummary) data;
            onCandidatesLoaded(candidateData, response.isRefresh());
        }
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);

    }

    @Override
    protected void onItemLoaded(StateSummary item, boolean refresh) {
        super.onItemLoaded(item, refresh);
        // Each loaded item, including the re-runs caused by pull-to-refresh, sends a new
        // candidates request.
        loadCandidates(item, refresh);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Candidate_List";
    }

    /**
     * Holder that lays the list out in two columns. It relies on the adapter that setupAdapter
     * sets during onCreate.
     */
    public class CandidateHolder extends Holder {

        public CandidateHolder(View view, int listId) {
            super(view, listId);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // The composite adapter gives each row a span size out of the grid's 2 spans.
            GridLayoutManager lm = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            lm.setSpanSizeLookup(getRecyclerAdapter().createSpanSizeLookup(lm.getSpanCount()));
            return lm;
        }
    }
}
