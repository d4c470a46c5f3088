/*
 * Browses a tree of sections with breadcrumb navigation. The root list comes from the section-all
 * map of AppConfig. Tapping an item that has a section URL pushes an entry onto sectionStack and
 * loads that URL as a SectionList; other items open through NavigationHelper or a deep link. The
 * stack drives the three-title header and the slash-joined sectionPath used for analytics. It is
 * also serialised to JSON to pass on and is restored from the "moreStack" argument. Back and home
 * pop the stack, an emptied stack reloads the root feed, and a response is shown only if its URL
 * matches the top of the stack.
 */
package com.ixvevel.np.shared.more;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.nplogger.AppLogger;

import app.request.JsonBodyModelRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends RecyclerFragment implements AdConfigListener {
    /**
     * This flag and the next are cleared on stop and on pause, so each visible period sends one
     * trackEvent and at most one trackNavigation.
     */
    boolean isSectionLoaded;
    boolean isSectionTracked;
    private final String rootSectionName = "All Section";
    private PublicationId languageSettings;
    /**
     * Display names of the opened levels joined by "/", for example "Sports/Cricket"; it is "" at
     * the root.
     */
    private String sectionPath = "";
    private final MoreAdapter adapter = new MoreAdapter(R.layout.item_more);
    /**
     * Bottom-to-top levels opened from the root; each key has the form name:rootUid:displayName
     * and each value is the level's SectionList URL.
     */
    private Stack<Map.Entry<String, String>> sectionStack = new Stack<>();
    /**
     * Translated root title from AppConfig, shown as the first breadcrumb.
     */
    private String title;

    /**
     * Created for each loadSection and cleared after one report, so only the latest request's
     * result is reported.
     */
    private LaunchTimeTracker tracker;
    private MasterFeedManager masterFeedManager;

    private void onHomeClicked(View view) {
        // popTo(1) trims the stack to one level, then popSection removes that level too, which
        // empties the stack and reloads the root list.
        popTo(1);
    }

    private void onBackClicked(View view) {
        // Example: with three levels open, popTo(2) pops one level, then popSection pops another
        // and loads the first level's URL.
        popTo(2);
    }

    private void trackSectionPage() {
        String screenName = rootSectionName;
        if (!TextUtils.isEmpty(sectionPath)) {
            screenName += "/" + sectionPath;
        }
        AnalyticsTracker.trackEvent(getActivity(), screenName);
    }

    private VolleyRequest<?> loadSection(String link) {
        JsonBodyModelRequest<SectionList> r;
        // Starts a fresh launch-time measurement and shows the spinner only if no rows are on
        // screen.
        initTracker();
        showProgressIfEmpty();
        // This fragment is both the success and the error listener, so results come back through
        // onResponseReceived or onRequestFailed.
        r = new JsonBodyModelRequest<SectionList>(SectionList.class, link, this, this);
        dispatchRequest(r);
        return r;
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        title = appConfig.getTranslation().getAllSections();
        updateHeader();
        // A non-empty stack, for example one restored from arguments, reloads the top level
        // instead of the root list.
        if ((sectionStack != null) && (sectionStack.size() > 0)) {
            String peek = sectionStack.peek().getValue();
            loadSection(peek);
            trackPageView(false);
        } else {
            LinkedHashMap<String, SectionItem> sectionMap = appConfig.getSectionAll().getItemMap();

            ArrayList<SectionItem> list = new ArrayList<SectionItem>();
            // The LinkedHashMap keeps the feed's order, so root items appear in insertion order.
            list.addAll(sectionMap.values());

            showItems(list);
            trackPageView(false);
        }

    }

    @Override
    public void onRootFeedError(VolleyError error) {

    }

    @Override
    public String getScreenName() {
        // Returns "" at the root level.
        if (TextUtils.isEmpty(sectionPath)) return "";
        else
            return sectionPath;
    }

    private void trackPageView(boolean reloading) {
        if (isNotReady()) return;
        //Track pageview
        String screen = rootSectionName;
        if (!TextUtils.isEmpty(sectionPath)) {
            screen = rootSectionName + "/" + sectionPath;
        }
        // trackEvent fires once per visible period; trackNavigation fires only when called with
        // reloading true, which happens from setResumed.
        if (!isSectionLoaded) {
            isSectionLoaded = true;
            AnalyticsTracker.trackEvent(getActivity(), screen);
        }
        if (reloading && !isSectionTracked) {
            isSectionTracked = true;
            AnalyticsTracker.trackNavigation(getActivity(), screen, true, false);
        }
    }

    private void updateHeader() {
        if (getViewHolder() == null) return;

        String title2 = null;
        String title3 = null;
        // Stack iteration runs from bottom to top, so title2 is the first opened level and title3
        // the second; deeper levels get no breadcrumb.
        Iterator<Map.Entry<String, String>> i = sectionStack.iterator();
        if (i.hasNext()) {
            title2 = i.next().getKey();
        }
        if (i.hasNext()) {
            title3 = i.next().getKey();
        }
        if (!TextUtils.isEmpty(title2)) {
            // Keeps only the name field of the key.
            title2 = title2.split(":")[0];
        }
        if (!TextUtils.isEmpty(title3)) {
            title3 = title3.split(":")[0];
        }

        getViewHolder().sectionTitle1.setText(title);
        getViewHolder().sectionTitle1.setVisibility(View.VISIBLE);
        getViewHolder().wedge1.setVisibility(View.VISIBLE);
        getViewHolder().sectionTitle1.setTextColor(getResources().getColor(R.color.section_unselected));

        int vState = View.VISIBLE;
        if (TextUtils.isEmpty(title2)) {
            vState = View.GONE;
        }
        getViewHolder().sectionTitle2.setText(title2);
        getViewHolder().sectionTitle2.setVisibility(vState);
        getViewHolder().wedge2.setVisibility(vState);
        getViewHolder().sectionTitle2.setTextColor(getResources().getColor(R.color.section_unselected));
        vState = View.VISIBLE;
        if (TextUtils.isEmpty(title3)) {
            vState = View.GONE;
        }
        getViewHolder().sectionTitle3.setText(title3);
        getViewHolder().sectionTitle3.setVisibility(vState);
        getViewHolder().wedge3.setVisibility(vState);
        getViewHolder().sectionTitle3.setTextColor(getResources().getColor(R.color.section_unselected));
        // Highlights the current level: title1 at the root, title2 with one level open, and title3
        // with two or more.
        if (sectionStack == null || sectionStack.size() == 0) {
            getViewHolder().sectionTitle1.setTextColor(getResources().getColor(R.color.app_default_color));
        } else {
            if (sectionStack.size() == 1) {
                getViewHolder().sectionTitle2.setTextColor(getResources().getColor(R.color.app_default_color));
            } else {
                getViewHolder().sectionTitle3.setTextColor(getResources().getColor(R.color.app_default_color));
            }
        }
    }

    protected void trackSectionLoaded(NetworkResponse<?> response, VolleyError error) {
        if (tracker == null || getActivity() == null) return;
        String screenName = "All Sections";
        // Appends the request URL from the response or, failing that, from the error's raw
        // response, for example "All Sections - " followed by the URL.
        if (response != null && response.rawResponse != null) {
            screenName += " - " + response.rawResponse.request.getUrl();
        } else if (error != null && error.getRawResponse() != null && error.getRawResponse().request != null) {
            screenName += " - " + error.getRawResponse().request.getUrl();
        }
        tracker.setError(response).setScreenType(sectionPath)
                .setScreen("More")
                .setScreenName(screenName)
                .sendForPublication(getActivity(), languageSettings);

        // Cleared so later callbacks send nothing until the next loadSection creates a tracker.
        tracker = null;

    }

    @Override
    public boolean shouldRetry() {
        // A retry first goes up one level; the parent's rule applies only when there is nothing to
        // pop.
        return popSection() || super.shouldRetry();
    }

    private void showProgressIfEmpty() {

        if (getViewHolder() != null && adapter.getItemCount() == 0) {
            getViewHolder().progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public SectionHolder getViewHolder() {
        return (SectionHolder) super.getViewHolder();
    }

    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        return false;
    }

    @Override
    protected void setResumed(boolean isResumed) {
        super.setResumed(isResumed);
        if (isResumed) {
            trackPageView(true);
        } else {
            // Clearing on pause lets the next resume track the page again.
            isSectionLoaded = false;
            isSectionTracked = false;
        }
    }

    private void updatePath(SectionItem sectionItem) {
        // Called right after a push, so the stack normally holds at least one entry. Example: ""
        // plus "Sports" gives "Sports", then "Sports/Cricket".
        if (sectionStack == null || sectionStack.size() == 0) {
            sectionPath = "";
        } else {
            if (TextUtils.isEmpty(sectionPath)) {
                sectionPath = sectionItem.getDisplayName();
            } else {
                sectionPath += "/" + sectionItem.getDisplayName();
            }
        }
    }

    private void showItems(List<SectionItem> sectionMap) {
        adapter.replaceAll(sectionMap);
        hideProgressBar();
        hideNetworkError();

    }

    /**
     * Expects {"list":[{"key":…,"url":…}]} ordered from bottom to top, so pushing in array order
     * rebuilds the same stack. Bad JSON or an empty string gives an empty stack.
     */
    private void restoreStack(String moreStack) {
        if (!TextUtils.isEmpty(moreStack)) {
            try {
                JSONObject jsonRootObject = new JSONObject(moreStack);
                JSONArray list = jsonRootObject.getJSONArray("list");
                if (list.length() > 0) {
                    sectionStack = new Stack<>();
                    for (int i = 0; i < list.length(); i++) {
                        sectionStack.push(new AbstractMap.SimpleImmutableEntry<>(list.optJSONObject(i).getString("key"), list.optJSONObject(i).getString("url")));

                    }

                }
            } catch (JSONException e) {
                AppLogger.printException(e);
                sectionStack = new Stack<>();
            }
        } else {
            sectionStack = new Stack<>();
        }
        // Rebuilds sectionPath from fields of the first two keys, joined by "/", to match the
        // restored breadcrumb depth.
        if (sectionStack != null && sectionStack.size() > 0) {
            String title2 = null;
            String title3 = null;
            Iterator<Map.Entry<String, String>> i = sectionStack.iterator();
            if (i.hasNext()) {
                title2 = i.next().getKey();
            }
            if (i.hasNext()) {
                title3 = i.next().getKey();
            }
            if (!TextUtils.isEmpty(title2)) {
                title2 = title2.split(":")[2];
            }
            if (!TextUtils.isEmpty(title3)) {
                title3 = title3.split(":")[0];
            }

            String path = "";
            if (!TextUtils.isEmpty(title2)) {
                sectionPath += title2;
                path = "/";
            }
            if (!TextUtils.isEmpty(title3)) {
                sectionPath += path + title3;
            }
        }
    }

    private void restoreArguments(Bundle bundle) {
        if (bundle == null) return;
        // The edition must be read here, before initState and view creation use languageSettings.
        languageSettings = BundleBuilder.getEdition(bundle);
        restoreStack(bundle.getString("moreStack"));
    }

    /**
     * Writes the same format that restoreStack reads; returns null when the stack is null or
     * serialisation fails.
     */
    private JSONObject serializeStack() {
        if (sectionStack == null) return null;
        JSONObject jsonRootObject = null;
        try {
            jsonRootObject = new JSONObject();

            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> entry : sectionStack) {
                JSONObject json = new JSONObject();
                json.put("key", entry.getKey());
                json.put("url", entry.getValue());
                list.put(json);
            }
            jsonRootObject.put("list", list);
        } catch (JSONException e) {
            AppLogger.printException(e);
            jsonRootObject = null;
        }
        return jsonRootObject;
    }

    /**
     * Every level shares the uid of the first-level item. Example: tapping uid "u1" at the root
     * gives the key "Sports:u1:Sports", and a child "Cricket" gets "Cricket:u1:Cricket". At the
     * root the item's own uid is used.
     */
    private String getRootKey(SectionItem sectionItem) {
        if (sectionStack != null && sectionStack.size() > 0) {
            Map.Entry<String, String> rootEntry = sectionStack.get(0);
            return rootEntry.getKey().split(":")[1];
        } else return sectionItem.getUid();
    }

    // Stack key format: name:rootUid:displayName
    private String buildStackKey(SectionItem sectionItem) {
        return sectionItem.getName() + ":" + getRootKey(sectionItem) + ":" + sectionItem.getDisplayName();
    }

    /**
     * Needs the view holder, because the header changes are based on the stack size before the
     * pop. Example: "Sports/Cricket" becomes "Sports". Returns true only if an entry was removed.
     */
    private boolean popSection() {
        if (sectionStack == null) return false;
        if (sectionStack.size() == 2) {
            getViewHolder().wedge3.setVisibility(View.INVISIBLE);
            getViewHolder().sectionTitle3.setVisibility(View.INVISIBLE);
            getViewHolder().sectionTitle2.setTextColor(getResources().getColor(R.color.app_default_color));
        } else if (sectionStack.size() == 1) {
            getViewHolder().wedge2.setVisibility(View.INVISIBLE);
            getViewHolder().sectionTitle2.setVisibility(View.INVISIBLE);
            getViewHolder().sectionTitle1.setTextColor(getResources().getColor(R.color.app_default_color));
        }
        if (sectionStack.size() == 1) {
            this.sectionPath = "";

        } else {
            if (!TextUtils.isEmpty(this.sectionPath) && this.sectionPath.contains("/")) {
                this.sectionPath = this.sectionPath.substring(0, this.sectionPath.lastIndexOf("/"));
            }
            trackSectionPage();
        }
        if (!sectionStack.isEmpty()) {
            sectionStack.pop();
            // Clearing the rows makes showProgressIfEmpty display the spinner for the next load.
            adapter.clear();
            if (!sectionStack.isEmpty()) {
                Map.Entry<String, String> peek = sectionStack.peek();

                loadSection(peek.getValue());
            } else {
                // An emptied stack reloads AppConfig, whose callback shows the root list.
                masterFeedManager.loadFeed(this);
            }
            return true;
        }
        return false;
    }

    private void popTo(int i) {
        // Does nothing when fewer than i levels are open.
        if (sectionStack != null && sectionStack.size() >= i) {
            if (i == 1) {
                getViewHolder().wedge3.setVisibility(View.INVISIBLE);
                getViewHolder().sectionTitle3.setVisibility(View.INVISIBLE);
            }
            while (sectionStack.size() > i) {
                sectionStack.pop();
            }
            popSection();
        }
    }

    private void hideProgressBar() {
        if (getViewHolder() != null) {
            getViewHolder().progressBar.setVisibility(View.GONE);
        }
    }

    private void initState() {
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        // Depends on restoreArguments having set languageSettings, so onCreate must call them in
        // that order.
        adapter.setLanguage(languageSettings.languageId);
    }

    private void initTracker() {
        tracker = LaunchTimeTracker.create();
    }

    public MoreFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreArguments(getArguments());
        initState();
        setRecyclerAdapter(adapter);
    }


    @Override
    public void onStop() {
        super.onStop();
        isSectionLoaded = false;
        isSectionTracked = false;
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        trackSectionLoaded(null, error);
        // Existing rows stay visible on failure; the error view appears only over an empty list.
        if (adapter.getItemCount() == 0) {
            showNetworkError();
        }
        hideProgressBar();
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object data) {
        super.onResponseReceived(response, data);
        if (data instanceof SectionList) {
            trackSectionLoaded(response, null);
            SectionList sectionList = (SectionList) data;
            Collection<SectionItem> sectionList1 = sectionList.getItemMap().values();
            if ((sectionStack != null) && (sectionStack.size() > 0)) {
                Map.Entry<String, String> peek = sectionStack.peek();
                // Responses from superseded requests, such as an earlier level after quick taps,
                // are dropped because their URL no longer matches the top entry.
                if (peek != null && peek.getValue().equals(response.rawResponse.request.getUrl())) {
                    showItems(new ArrayList<SectionItem>(sectionList1));
                }
            }
        }
    }

    @Override
    protected VolleyRequest<?> prepareRequest(VolleyRequest request) {
        // Retries are rebuilt through loadSection, so the tracker and spinner are reset as for a
        // new load.
        return loadSection(request.getUrl());
    }

    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        // Any load counts as pending while the list is empty.
        return adapter.getItemCount() == 0;
    }

    @Override
    protected RecyclerHolder createViewHolder(View rootView) {
        // Creates a tracker here too, so the first load after view creation is reported.
        initTracker();
        return new SectionHolder(rootView, R.id.recyclerView);
    }

    private class SectionHolder extends RecyclerHolder {
        public final LanguageFontTextView sectionTitle1, sectionTitle2, sectionTitle3;
        /**
         * Each wedge is the separator shown beside its title; the three title slots map to the
         * root, the first level and the second level.
         */
        public final View wedge1, wedge2, wedge3, progressBar;

        public SectionHolder(View rootView, int rvId) {
            super(rootView, rvId);
            sectionTitle1 = (LanguageFontTextView) rootView.findViewById(R.id.tv_name_1);
            sectionTitle2 = (LanguageFontTextView) rootView.findViewById(R.id.tv_name_2);
            sectionTitle3 = (LanguageFontTextView) rootView.findViewById(R.id.tv_name_3);
            // Needs languageSettings, which onCreate restores before the view exists.
            sectionTitle1.setLanguage(languageSettings.languageId);
            sectionTitle2.setLanguage(languageSettings.languageId);
            sectionTitle3.setLanguage(languageSettings.languageId);
            wedge1 = rootView.findViewById(R.id.wedge_1);
            wedge2 = rootView.findViewById(R.id.wedge_2);
            wedge3 = rootView.findViewById(R.id.wedge_3);
            progressBar = rootView.findViewById(R.id.progressbar);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }

    }

    @Override
    protected void bindViewHolder(RecyclerHolder holder, Bundle data) {
        super.bindViewHolder(holder, data);
        // Each bind asks for AppConfig; onRootFeedLoaded then fills the list for the current
        // stack.
        masterFeedManager.loadFeed(this);
        SectionHolder sectionHolder = (SectionHolder) holder;
        // The first title returns to the root and the second returns to the first level; the third
        // has no click handler.
        sectionHolder.sectionTitle1.setOnClickListener(this::onHomeClicked);
        sectionHolder.sectionTitle2.setOnClickListener(this::onBackClicked);
        hideProgressBar();
        updateHeader();
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View v, RecyclerView recyclerView) {
        // Ignores positions outside the adapter's current range.
        if (recyclerView.getAdapter().getItemCount() > position && position >= 0) {
            SectionItem sectionItem = (SectionItem) ((NetworkRecyclerAdapter) recyclerView.getAdapter()).getItem(position);
            if (sectionItem.hasSectionUrl()) {
                adapter.clear();

                // The push must come before updateHeader and updatePath, which both read the new
                // stack size.
                sectionStack.push(new AbstractMap.SimpleImmutableEntry<String, String>(buildStackKey(sectionItem), sectionItem.getSectionUrl()));
                updateHeader();
                updatePath(sectionItem);
                trackSectionPage();
                loadSection(sectionItem.getSectionUrl());

            } else if (AppUtils.getDefaultHomeSection(getActivity()).equalsIgnoreCase(sectionItem.getUid())) {
                if (!ActivityRouter.getInstance(getActivity()).getActivityClass().isInstance(getActivity())) {
                    ActivityStateManager.getInstance(getActivity()).handleExit(getActivity());
                } else {
                    getActivity().onBackPressed();
                }
            } else {
                String screenName = rootSectionName;
                if (!TextUtils.isEmpty(sectionPath)) {
                    screenName += "/" + sectionPath;
                }

                sectionItem.setEnabledFlag(true);
                // Without a deep link URL the section opens by type with the serialised stack,
                // root uid and screen name; with one, the deep link opens titled by the item name.
                if (TextUtils.isEmpty(sectionItem.getDlUrl())) {
                    AdItem adItem = NavigationHelper.parseSectionAds(serializeStack(), sectionItem);

                    NavigationHelper.openSectionByType(getActivity(), null, sectionItem, getRootKey(sectionItem), serializeStack(), languageSettings, screenName, adItem, "webviewother");
                } else {
                    NavigationHelper.openDeeplinkWithTitle(getActivity(), sectionItem.getDlUrl(), sectionItem.getName());
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }
}
