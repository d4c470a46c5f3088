/*
 * Combines an election header and a pager of state results into one list and keeps it current by
 * polling. loadFeed creates the pager once, stores the URL and sends a request whose responses and
 * errors come back to this adapter. Each outcome schedules the next refresh on the main thread
 * after the interval from the last ElectionPage, or 300 seconds until one arrives. One Handler
 * holds at most one pending refresh. A refresh that fires while paused does nothing and schedules
 * no successor, and resuming schedules a new one.
 */
package com.ixvevel.np.shared.ui.fragment.home.election.adapter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.election.ElectionPage;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import app.request.JsonBodyModelRequest;

public class ElectionFeedLoader extends ConcatAdapter {
    private String requestUrl;

    private long refreshIntervalSeconds = 300;
    private Handler handler;
    private boolean paused;

    public ElectionFeedLoader(PublicationId publicationId, NetworkRequest queue) {
        setRequestQueue(queue);
        setLeadingAdapter(new ElectionHeaderAdapter(publicationId));
    }

    private void refresh() {
        if (!paused) {
            scheduleRefresh();
            // Scheduling comes before the request so polling continues even if no answer arrives;
            // a later response or error replaces that pending callback.
            requestData(true);
        }
    }

    private void requestData(boolean refresh) {
        if (getRequestQueue() == null && TextUtils.isEmpty(requestUrl)) {
            return;
        }

        VolleyRequest request = new JsonBodyModelRequest<>(
                ElectionPage.class,
                requestUrl,
                this,
                this);
        if (refresh) {
            // Request mode 1 is set only for timed refreshes; the first load from loadFeed keeps
            // the default mode.
            request.setRequestMode(1);
        }

        getRequestQueue().addWithRetryPolicy(request);
    }

    private void ensureAdapter(PublicationId publicationId) {
        // The pager is created only on the first loadFeed, so later calls keep the existing pager
        // and its publication.
        if (getTrailingAdapter() != null) return;
        setTrailingAdapter(new ElectionPagerAdapter(publicationId));
    }

    private void scheduleRefresh() {
        try {
            if (paused) {
                return;
            }

            if (handler != null) {
                // Clearing every pending callback first keeps no more than one refresh queued.
                handler.removeCallbacksAndMessages(null);
            }

            // An interval of zero or less stops polling until something schedules again with a
            // positive interval.
            if (refreshIntervalSeconds <= 0) return;

            if (handler == null)
                handler = new Handler(Looper.getMainLooper());

            // The interval is in seconds, so the default 300 posts the refresh after 300000 ms.
            handler.postDelayed(() -> refresh(), refreshIntervalSeconds * 1000);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        scheduleRefresh();
        return super.isErrorHandled(request, error);
    }

    @Override
    protected boolean skipDuplicate(VolleyRequest<?> request, NetworkResponse<?> response) {
        return getItemCount() != 0;
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object data) {
        boolean handled = super.isResponseHandled(request, response, data);
        if (data instanceof ElectionPage) {
            // Every ElectionPage response replaces the interval; for example, a page giving 60
            // makes the next refresh come after 60000 ms.
            refreshIntervalSeconds = ((ElectionPage) data).getRefreshInterval();
            handled = true;
        }

        scheduleRefresh();
        return handled;

    }

    public void loadFeed(String url, PublicationId publicationId) {
        ensureAdapter(publicationId);
        setReloadOnAttach(true);
        this.requestUrl = url;
        requestData(false);
    }

    public void setPaused(boolean paused) {
        boolean wasPaused = this.paused;
        this.paused = paused;
        // Only a change from paused to running schedules anything, and the next request then waits
        // a full interval rather than going out at once.
        if (wasPaused && !paused) {
            scheduleRefresh();
        }
    }
}
