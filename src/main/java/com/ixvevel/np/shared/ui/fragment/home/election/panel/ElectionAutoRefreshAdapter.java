/*
 * Combines a header adapter and, once started, a detail adapter, and keeps both fed with an
 * election summary that is fetched from a URL and re-fetched on a timer. startRefresh must come
 * first, because it attaches the detail adapter, stores the URL and makes the first fetch. Each
 * response or error re-arms a single main-thread timer, and each tick fetches again in refresh
 * mode. setPaused stops the ticks from fetching.
 */
package com.ixvevel.np.shared.ui.fragment.home.election.panel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.results.ElectionSummary;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import app.request.JsonBodyModelRequest;

public class ElectionAutoRefreshAdapter extends ConcatAdapter {
    /**
     * Seconds between refreshes, replaced by each received summary's interval; a value of zero or
     * below stops the timer.
     */
    private long refreshIntervalSeconds = 300;
    private String electionUrl;
    private Handler refreshHandler;
    private boolean paused;

    public ElectionAutoRefreshAdapter(PublicationId settings, NetworkRequest networkRequest) {
        setRequestQueue(networkRequest);
        setLeadingAdapter(new ElectionHeaderItem(settings));
    }

    private void fetchElections(boolean refresh) {
        // No request is sent until a queue exists and startRefresh has stored a non-empty URL, so
        // an early timer tick does nothing.
        if ((getRequestQueue() != null) && (!TextUtils.isEmpty(electionUrl))) {
            final VolleyRequest<ElectionSummary> request = new JsonBodyModelRequest<ElectionSummary>(ElectionSummary.class, electionUrl, this, this);
            if (refresh) {
                // Only timer-driven fetches set mode 1; the first fetch from startRefresh keeps
                // the request's default mode.
                request.setRequestMode(1);
            }
            getRequestQueue().addWithRetryPolicy(request);
        }
    }

    private void addHeaderSection(PublicationId settings) {
        if (getTrailingAdapter() == null)
            setTrailingAdapter(new ElectionDetailItem(settings));
    }

    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        scheduleRefresh();
        return super.isErrorHandled(request, error);
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object data) {
        // The parent sees the response first; a summary then forces true and sets the interval
        // that scheduleRefresh reads below.
        boolean result = super.isResponseHandled(request, response, data);
        if (data instanceof ElectionSummary) {
            refreshIntervalSeconds = ((ElectionSummary) data).getRefreshInterval();
            result = true;
        }
        scheduleRefresh();
        return result;
    }

    private void scheduleRefresh() {
        try {
            if (paused) {
                return;
            }
            // Clearing pending callbacks keeps at most one tick queued, so a response that arrives
            // after a tick restarts the countdown from that response.
            if (refreshHandler != null)
                refreshHandler.removeCallbacksAndMessages(null);
            if (refreshIntervalSeconds <= 0) {
                return;
            }
            if (refreshHandler == null)
                refreshHandler = new Handler(Looper.getMainLooper());
            // The delay is in milliseconds, computed in long arithmetic: 300 seconds gives 300 *
            // 1000 = 300000 ms.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        // Re-arming before the fetch keeps the timer going even if the request
                        // never calls back.
                        scheduleRefresh();
                        fetchElections(true);
                    }
                }
            }, refreshIntervalSeconds * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean skipDuplicate(VolleyRequest<?> request, NetworkResponse<?> response) {
        // Returns true once any child row is showing and false while the panel is empty.
        return getItemCount() != 0;
    }

    public void startRefresh(String electionUrl, PublicationId settings) {
        addHeaderSection(settings);
        setReloadOnAttach(true);
        this.electionUrl = electionUrl;
        fetchElections(false);
    }

    /**
     * Pausing only stops future scheduling and fetches; callbacks already posted check the flag
     * when they run. Unpausing schedules the next refresh.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) scheduleRefresh();
    }
}
