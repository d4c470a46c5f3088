package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import app.request.JsonBodyModelRequest;
import com.ixvevel.np.data.model.feed.budget.BudgetFeed;
import com.ixvevel.np.data.model.feed.budget.BudgetFeedInfo;
import com.ixvevel.np.data.model.feed.budget.BudgetItem;
import com.ixvevel.np.data.model.feed.budget.BudgetScroll;
import com.ixvevel.np.data.model.feed.budget.BudgetSection;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.BaseWidgetAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Top-level budget widget. It fetches the feed, schedules periodic refreshes and stays away for a
 * stored period after being dismissed.
 */
public class BudgetTopWidget extends BaseWidgetAdapter {
    private final Context appContext;
    private Handler handler;
    private long refreshIntervalSeconds = 300;
    private boolean hidden;
    private String url;

    public BudgetTopWidget(Context ctx, PublicationId languageConfig) {
        this.appContext = ctx.getApplicationContext();
        setListAdapter(new BudgetWidgetAdapter(languageConfig));
    }

    // True when the widget was never dismissed or the reappear time has passed since dismissal.
    private boolean canShowAgain() {
        boolean result = false;
        try {
            long time = new Date().getTime();
            SharedPreferences prefs = PrefsHelper.getPrefs(appContext);
            long dismissTime = prefs.getLong("topWidgetDismissTime", 0);
            // A dismiss time of 0 means the widget was never dismissed, so 1000 minutes is used,
            // which passes any usual reappear time. For example, a dismissal 10 minutes ago with
            // the default of 15 keeps the widget hidden.
            long dismissAgoInMinutes = dismissTime > 0 ? (time - dismissTime) / (1000 * 60) : 1000;
            int reappearTime = prefs.getInt("topWidgetReappearTime", 15);
            if (dismissAgoInMinutes >= reappearTime) {
                result = true;
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
        return result;
    }

    private void setupAdapters(PublicationId languageConfig) {
        // The child widgets are built only once, so repeated calls to setUrlAndLoad keep the same
        // adapters.
        if (getDetailAdapter() == null) {
            BaseDetailAdapter detailAdapter = new BaseDetailAdapter();
            detailAdapter.addAdapter(new BudgetListWidget(languageConfig));
            detailAdapter.addAdapter(new BudgetGridWidget(languageConfig));
            detailAdapter.addAdapter(new BudgetScrollWidget(languageConfig));
            setDetailAdapter(detailAdapter);
        }
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object object) {
        boolean result = super.isResponseHandled(request, response, object);
        if (object instanceof BudgetFeed) {
            BudgetFeed feed = (BudgetFeed) object;
            BudgetFeedInfo feedInfo = feed.getFeedInfo();
            BudgetScroll scroll = feed.getScroll();
            ArrayList<BudgetItem> items = feed.getItems();
            BudgetSection section = feed.getSection();
            boolean sectionHasItems = section != null && section.getItems() != null && section.getItems().size() > 0;

            // The widget counts as having data if any one of scroll, grid items or section items
            // is present.
            setHasData(scroll != null ||
                    (items != null && items.size() > 0) ||
                    sectionHasItems);
            if (feedInfo != null) {
                if (!TextUtils.isEmpty(feedInfo.getRefreshIntervalSeconds())) {
                    // A non-numeric value here throws NumberFormatException out of the handler.
                    refreshIntervalSeconds = Long.parseLong(feedInfo.getRefreshIntervalSeconds());
                }
                if (!TextUtils.isEmpty(feedInfo.getReappearTime())) {
                    // The reappear time is persisted so that canShowAgain reads it on later
                    // launches.
                    PrefsHelper.setInt(appContext, "topWidgetReappearTime", Integer.parseInt(feedInfo.getReappearTime()));
                }
            }
            scheduleAutoRefresh();
            // Budget feeds are always reported as handled, whatever the base class returned.
            return true;
        }
        return result;
    }

    @Override
    protected boolean skipDuplicate(VolleyRequest<?> request, NetworkResponse<?> response) {
        // While hidden, duplicate responses are skipped.
        return hidden;
    }

    private void reloadIfNotHidden() {
        if (!hidden) fetchBudget(true);
    }

    private void scheduleAutoRefresh() {
        if (hidden) {
            return;
        }
        if (handler != null) {
            // Clears any pending refresh so that only one timer is ever queued.
            handler.removeCallbacksAndMessages(null);
        }
        // An interval of zero or less turns auto-refresh off.
        if (refreshIntervalSeconds <= 0) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The refresh is rechecked when it fires, so a widget hidden meanwhile does not fetch.
        handler.postDelayed(() -> reloadIfNotHidden(),
                refreshIntervalSeconds * 1000);
    }

    public void fetchBudget(boolean priority) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (canShowAgain()) {
            VolleyRequest request = new JsonBodyModelRequest<>(BudgetFeed.class, url, this, this);
            if (priority) {
                request.setPriority(1);
            }
            getRequestQueue().add(request);
        } else {
            // While the widget is still within its dismissal window, the fetch is not made but the
            // timer keeps polling.
            scheduleAutoRefresh();
        }
    }

    public void setUrlAndLoad(String url, PublicationId languageConfig) {
        setupAdapters(languageConfig);
        setReloadOnAttach(true);
        this.url = url;
        fetchBudget(false);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
