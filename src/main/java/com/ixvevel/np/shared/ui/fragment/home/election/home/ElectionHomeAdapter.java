/*
 * Shows one election results widget as the single item of a recycler adapter. setSource must run
 * first: it stores the config URL and request queue, and requestData does nothing while that URL
 * is empty. The page config loads first. Its isShowLive flag then picks either exit-poll data
 * (ItemMapParser) or result data (ElectionResponse), fetched by requestCandidates. Each item
 * becomes one ViewPager page with a matching tab, and a main-thread Handler re-runs requestData on
 * a timer until paused.
 */
package com.ixvevel.np.shared.ui.fragment.home.election.home;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.election2.ElectionPageConfig;
import com.ixvevel.np.data.model.election2.ElectionResponse;
import com.ixvevel.np.data.model.election2.ItemMapParser;
import com.ixvevel.np.data.model.election2.MatchResults;
import com.ixvevel.np.data.model.election2.SeatSummary;
import com.ixvevel.np.data.model.election2.StateSummary;
import com.ixvevel.np.data.model.results.MediaLink;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.ElectionHomeWidgetAdapterBinding;
import com.ixvevel.np.shared.election.pages.ElectionBaseFragment;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import java.util.ArrayList;

/**
 * Acts as its own Volley response and error listener, as party-selection listener for result
 * pages, and as click listener for the call-to-action labels.
 */
public class ElectionHomeAdapter extends SingleItemAdapter implements ElectionResultView.PartySelectionListener, View.OnClickListener {

    private final PublicationId publicationId;
    private String sourceUrl;
    /**
     * Polling delay in seconds; it keeps this default until a config arrives and replaces it in
     * onHomeLoaded.
     */
    private long refreshIntervalSeconds = 600L;

    private ElectionPageConfig homeData;
    private ElectionResponse summaryData; // live results, loaded when exit polls are off
    private ItemMapParser candidateData; // exit-poll data

    /**
     * Remembered so a rebind, such as after a refresh, reopens the same page.
     */
    private int currentTab = 0;
    /**
     * Holds the last party selection as "allianceKey:::partyIndex", which indexForKey parses back.
     */
    private String tabKey;

    private Handler handler;
    private boolean paused;

    public ElectionHomeAdapter(PublicationId publicationId) {
        super(R.layout.election_home_widget_adapter);
        this.publicationId = publicationId;
    }

    /**
     * Schedules the next tick before requesting, so polling continues even if this request fails
     * without a callback. A tick that runs while paused schedules nothing, which ends the cycle
     * until setPaused(false).
     */
    private void onRefreshTick() {
        if (paused) return;
        scheduleRefresh();
        requestData(true);
    }

    /**
     * Before a config exists, or when isShowLive is false, this reloads the config from sourceUrl;
     * otherwise it fetches the exit-poll or result data named in the config.
     */
    private void requestData(boolean forceNetwork) {
        if (TextUtils.isEmpty(sourceUrl)) return;
        if (homeData != null && homeData.isShowLive()) {
            requestCandidates(forceNetwork);
        } else {
            requestSummary(forceNetwork);
        }
    }

    /**
     * Exit-poll data wins when isShowExitPoll is set; otherwise a non-empty result URL is used,
     * and if neither applies nothing is sent. Data of the chosen kind that has never loaded gets
     * request mode 4, and a forced refresh of loaded data gets mode 1.
     */
    private void requestCandidates(boolean forceNetwork) {
        if(!homeData.isLiveAvailable()) return;
        VolleyRequest req = null;
        boolean needsInitialNetwork = false;
        if(homeData.isShowExitPoll()) {
            req = new JsonBodyModelRequest<>(ItemMapParser.class, homeData.getHomeExitPollUrl(), this, this);
            needsInitialNetwork = candidateData == null;
        }else if(!TextUtils.isEmpty(homeData.getHomeResultUrl())) {
            req = new JsonBodyModelRequest<>(ElectionResponse.class, homeData.getHomeResultUrl(), this, this);
            needsInitialNetwork = summaryData == null;
        }

        if(req != null) {
            if (needsInitialNetwork) {
                req.setRequestMode(4);
            } else if (forceNetwork) {
                req.setRequestMode(1);
            }
            getRequestQueue().addWithRetryPolicy(req);
        }
    }

    private void requestSummary(boolean forceNetwork) {
        VolleyRequest<ElectionPageConfig> req = new JsonBodyModelRequest<>(ElectionPageConfig.class, sourceUrl, this, this);
        if (forceNetwork) req.setRequestMode(1);
        getRequestQueue().addWithRetryPolicy(req);
    }

    /**
     * Reschedules polling on failure so one error does not stop periodic refreshes.
     */
    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        scheduleRefresh();
        return super.isErrorHandled(request, error);
    }

    /**
     * Dispatches on the parsed model type. The config triggers the second fetch or a rebind, and
     * either data model triggers a rebind. Any other type is reported as unhandled.
     */
    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object data) {
        super.isResponseHandled(request, response, data);
        if (data instanceof ElectionPageConfig) {
            homeData = (ElectionPageConfig) data;
            onHomeLoaded();
            return true;
        }
        if (data instanceof ElectionResponse) {
            summaryData = (ElectionResponse) data;
            refreshAndSchedule();
            return true;
        }
        if (data instanceof ItemMapParser) {
            candidateData = (ItemMapParser) data;
            refreshAndSchedule();
            return true;
        }
        return false;
    }

    public void setSource(String sourceUrl, NetworkRequest requestQueue) {
        this.sourceUrl = sourceUrl;
        ElectionBaseFragment.defaultTitle = sourceUrl;
        setRequestQueue(requestQueue);
        requestData(false);
    }

    /**
     * Pausing cancels nothing already posted, but the next tick returns early. Resuming posts a
     * fresh full-length delay.
     */
    public void setPaused(boolean yes) {
        this.paused = yes;
        if (!yes) scheduleRefresh();
    }

    /**
     * Example: selecting party 2 of alliance "A1" stores "A1:::2".
     */
    @Override
    public void onPartySelected(String allianceKey, int partyIndex) {
        tabKey = allianceKey+":::"+partyIndex;
    }

    /**
     * The single widget appears only once a config with live results is available and at least one
     * data set has loaded; otherwise the adapter is empty.
     */
    @Override
    protected int computeItemCount() {
        return homeData != null && homeData.isLiveAvailable()
                && (summaryData != null || candidateData != null) ? 1 : 0;
    }

    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, Object item) {
        super.bindItem(holder, position, item);
        if (holder instanceof ElectionHomeHolder) {
            bindWidget(((ElectionHomeHolder) holder).getBinding());
        }
    }

    /**
     * Exit-poll data takes priority over result data for building pages when both are loaded.
     */
    private void bindWidget(ElectionHomeWidgetAdapterBinding w) {
        w.electionTitle.setText(homeData.getTitle());

        if(candidateData != null){
            setupCandidatePages(w, candidateData.getItems().size());
        }else if(summaryData != null){
            setupSummaryPages(w, summaryData.getItems().size());
        }
        setupViewPager(w);
    }

    private void setupViewPager(ElectionHomeWidgetAdapterBinding w) {
        // Clears old listeners first, because each rebind would otherwise stack another listener
        // on the same pager.
        w.electionResultViewPager.clearOnPageChangeListeners();
        w.electionResultViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
                bindTab(w, i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tabs are linked after pages are set up, so they take their count and titles from the
        // pager.
        w.electionResultTab.setupWithViewPager(w.electionResultViewPager);

        // Restore the previous tab position
        w.electionResultViewPager.setCurrentItem(currentTab);
        bindTab(w, currentTab);
    }

    private void bindTab(ElectionHomeWidgetAdapterBinding w, int i) {
        String key = itemKeyAt(i);
        StateSummary stateSummary = homeData.getStateByKey(key);
        bindAllianceLabels(w, stateSummary);

        if (stateSummary != null) {
            // The source note is shown only for result pages, never for exit polls. The disclaimer
            // is shown whenever the state has one.
            setTextOrHide(w.noteTitle, candidateData == null ? stateSummary.getSource() : "");
            setTextOrHide(w.noteText, stateSummary.getDisclaimer());
        } else {
            w.noteTitle.setVisibility(View.GONE);
            w.noteText.setVisibility(View.GONE);
        }
    }

    private void setupCandidatePages(ElectionHomeWidgetAdapterBinding w, int count) {
        setupTabs(w, count);
        w.electionResultViewPager.setupPages(count, (position, container) ->
                createCandidateView(position, container)
        );
    }

    private void setupSummaryPages(ElectionHomeWidgetAdapterBinding w, int count) {
        setupTabs(w, count);
        w.electionResultViewPager.setupPages(count, (p, c) ->
                createSummaryView(p, c)
        );
    }

    /**
     * Example: 3 items give scrollable, visible tabs; 2 give fixed, visible tabs; 1 gives fixed
     * tabs that are hidden, because a lone page needs no tab strip.
     */
    private void setupTabs(ElectionHomeWidgetAdapterBinding w, int count) {
        w.electionResultTab.setTabMode(count > 2 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        if (count > 1) {
            w.electionResultViewPager.setTitleChangeListner(this::getTabTitle);
            w.electionResultTab.setVisibility(View.VISIBLE);
        } else {
            w.electionResultTab.setVisibility(View.GONE);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout, int viewType) {
        return new ElectionHomeHolder(ElectionHomeWidgetAdapterBinding.inflate(LayoutInflater.from(context), parent, false), publicationId.languageId);
    }

    /**
     * The CTA labels start hidden until bindAllianceLabels fills them, and each text view is set
     * up once with the publication language.
     */
    private static class ElectionHomeHolder extends SingleTypeAdapter.ItemHolder {
        ElectionHomeHolder(ElectionHomeWidgetAdapterBinding binding, int languageId) {
            super(binding);
            binding.cta1.setVisibility(View.GONE);
            binding.cta2.setVisibility(View.GONE);
            binding.cta3.setVisibility(View.GONE);
            binding.electionResultTab.setHomeTabs(true);
            binding.electionResultTab.setTabMode(TabLayout.MODE_SCROLLABLE);
            binding.electionTitle.setLanguage(languageId);
            binding.noteTitle.setLanguage(languageId);
            binding.noteText.setLanguage(languageId);
        }

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager state, int index, int layout) {
            super.computeOffsets(outRect, state, index, layout);
            // Overrides whatever spacing the base class computed, so the widget has no item
            // offsets.
            outRect.set(0, 0, 0, 0);
        }

        public ElectionHomeWidgetAdapterBinding getBinding() {
            return (ElectionHomeWidgetAdapterBinding) super.getBinding();
        }
    }

    private void setTextOrHide(LanguageFontTextView tv, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the raw item key when the config has no matching state, and to an empty title
     * if the lookup throws.
     */
    private String getTabTitle(int tabIndex) {
        try {
            String itemKey = itemKeyAt(tabIndex);
            StateSummary state = homeData.getStateByKey(itemKey);
            if (state != null) return state.getDisplayName();
            return itemKey;
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return "";
    }

    /**
     * Fills at most three fixed labels. Example: with 2 CTAs, cta1 and cta2 show and cta3 hides,
     * and any CTA past the third is ignored. Each label carries its MediaLink as a tag for
     * onClick.
     */
    private void bindAllianceLabels(ElectionHomeWidgetAdapterBinding widget, StateSummary state) {
        if (state == null || state.getHomeCtas().size() <= 0) {
            widget.ctaParentView.setVisibility(View.GONE);
            return;
        }
        widget.ctaParentView.setVisibility(View.VISIBLE);
        ArrayList<TextView> tvs = new ArrayList<>();
        tvs.add(widget.cta1);
        tvs.add(widget.cta2);
        tvs.add(widget.cta3);
        for (int i = 0; i < tvs.size(); i++) {
            LanguageFontTextView tv = (LanguageFontTextView) tvs.get(i);
            if (i < state.getHomeCtas().size()) {
                MediaLink mediaLink = state.getHomeCtas().get(i);
                tv.setText(mediaLink.getPrimaryLink());
                tv.setTag(mediaLink);
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(this);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof MediaLink) {
            MediaLink item = (MediaLink) tag;
            openLink(v.getContext(), item);
        }
    }

    /**
     * A link without a deep link is ignored. Otherwise the primary link text is passed as the
     * title of the opened screen.
     */
    private void openLink(Context context, MediaLink item) {
        if (TextUtils.isEmpty(item.getDeepLink())) return;
        NavigationHelper.openDeeplinkWithTitle(context, item.getDeepLink(), item.getPrimaryLink());
    }


    private View createCandidateView(int position, ViewGroup parent) {
        SeatSummary seatSummary = candidateData.getItems().get(position);
        return new ElectionResultView(parent.getContext())
                .createExitPollView(parent.getContext(), homeData, seatSummary, publicationId);
    }

    /**
     * Passes back the remembered party index and this adapter as listener, so a selection survives
     * the page being rebuilt on refresh.
     */
    private View createSummaryView(int position, ViewGroup parent) {
        MatchResults matchResult = summaryData.getItems().get(position);
        int partyIndex = indexForKey(matchResult.getSessionKey());
        return new ElectionResultView(parent.getContext())
                .createLandingView(parent.getContext(), homeData, matchResult, publicationId, partyIndex, this);
    }

    /**
     * Result data is checked before exit-poll data here. An index out of range is logged and
     * yields null, which then gives no state in bindTab.
     */
    private String itemKeyAt(int i) {
        try {
            if (summaryData != null) {
                return summaryData.getItems().get(i).getSessionKey();
            }else if(candidateData != null){
                return candidateData.getItems().get(i).getTitle();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }

    private void refreshAndSchedule() {
        scheduleRefresh();
        updateEmptyState();
    }

    /**
     * Removes every pending callback first, so at most one tick is queued and each response
     * restarts the full delay. Example: 600 seconds posts a tick after 600000 ms. An interval of
     * zero or less stops polling.
     */
    private void scheduleRefresh() {
        try {
            if (paused) return;
            if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
            if (refreshIntervalSeconds <= 0) return;
            if (this.handler == null) this.handler = new Handler(Looper.getMainLooper());
            this.handler.postDelayed(this::onRefreshTick, refreshIntervalSeconds * 1000L);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /** Called when the home config is loaded from the endpoint. */
    private void onHomeLoaded() {
        // The polling interval is taken from the config's getMajorityThreshold value.
        refreshIntervalSeconds = homeData.getMajorityThreshold();
        boolean isBeforePollClose = homeData.isShowLive();
        if (isBeforePollClose) {
            requestCandidates(false);
        } else {
            refreshAndSchedule();
        }
    }

    /**
     * Compares keys without case. Example: with tabKey "A1:::2", key "a1" gives 2 and any other
     * key gives 0. An empty key, no selection, or a malformed tabKey also gives 0.
     */
    public int indexForKey(String key){
        try {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tabKey)) return 0;
            String[] sp = tabKey.split(":::");
            if(key.equalsIgnoreCase(sp[0])){
                return ContentUtils.parseInt(sp[1]);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return 0;
    }

}
