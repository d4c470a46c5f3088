/*
 * Queues news items for detail-page prefetching and passes prefetch progress up to a parent
 * fragment. addItems combines the caller's download flag with a resource boolean. addPendingItems
 * then does one of two things: if the prefetch-stories preference is on, it runs downloadAll on a
 * background task; otherwise it stores the items and tells the parent through
 * FeedCallback.onItemsQueued. downloadAll registers this fragment as the progress listener under
 * getDownloadKey, prefetches live-section items and clears the pending list, and onProgressChanged
 * throttles what reaches the parent. onCreate reads the edition and ad section from the arguments,
 * and onDestroy drops the prefetch and the queued items.
 */
package com.ixvevel.np.shared.business;

import android.net.NetworkInfo;
import android.os.Bundle;

import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.utils.AdManager;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ProgressListener;
import com.ixvevel.np.shared.utils.ReadingProgress;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFeedFragment<T> extends RecyclerFragment implements ProgressListener {

    /**
     * Implemented by the parent fragment; the instanceof checks in addPendingItems and
     * onProgressChanged guard the casts made later in notifyParentReady and dispatchProgress.
     */
    public interface FeedCallback {
        void onItemsQueued();

        void onProgressUpdate(ReadingProgress progress, boolean force);
    }

    /**
     * Created on first use, and set back to null by clearPendingItems.
     */
    private List<NewsItem2> pendingItems;
    protected PublicationId publicationId;
    protected AdItem adSection;
    /**
     * Wall-clock time of the last forwarded progress update, used to pass on at most one partial
     * update every 300 ms.
     */
    private long lastAlertTime;

    public abstract String getDownloadKey();

    private void addPendingItems(final List<NewsItem2> items, final boolean downloadEnabled) {
        // When prefetch is on, the whole list is downloaded off the main thread and never stored;
        // otherwise items build up in pendingItems and the parent is notified on the UI thread.
        if (getActivity() != null && ThemeUtils.getInstance(getActivity()).isPrefetchStories()) {
            runAsync(() -> downloadAll(items, downloadEnabled));
        } else {
            if (pendingItems == null) pendingItems = new ArrayList<>();

            pendingItems.addAll(items);
            if (getParentFragment() instanceof FeedCallback)
                getActivity().runOnUiThread(this::notifyParentReady);
        }
    }

    private void downloadItem(NewsItem2 item, final boolean downloadEnabled) {
        // The detail URL goes through withCountryCode before AdManager prefetches it under this
        // fragment's download key.
        final String url = UserLocationManager.withCountryCode(getActivity(), item.getDetailUrl());
        AdManager.getInstance(getActivity()).prefetch(url, getDownloadKey(), false, downloadEnabled);
    }

    private void readArguments(Bundle arguments) {
        if (arguments == null) return;

        publicationId = BundleBuilder.getEdition(arguments);
        adSection = BundleBuilder.getAdSection(arguments);
    }

    private void notifyParentReady() {
        if (isAdded())
            ((FeedCallback) getParentFragment()).onItemsQueued();
    }

    private void downloadAll(List<NewsItem2> items, final boolean downloadEnabled) {
        registerDownloadListener();
        // Walks the list from last to first, so prefetch requests go out in reverse order; only
        // items whose type passes isLiveSectionType are fetched.
        for (int i = items.size() - 1; i >= 0; i--) {
            NewsItem2 n = items.get(i);
            if (NavigationHelper.isLiveSectionType(n.getType())) {
                downloadItem( n, downloadEnabled );
            }
        }

        // Queued items are discarded once the downloads are requested, because prefetching now
        // covers them.
        clearPendingItems();
    }

    private void dispatchProgress(final ReadingProgress progress) {
        if (isAdded()) ((FeedCallback) getParentFragment()).onProgressUpdate(progress, true);
    }

    private void registerDownloadListener() {
        AdManager.getInstance(getActivity()).addListener(getDownloadKey(), this);
    }

    private void clearPendingItems() {
        if (pendingItems != null) {
            pendingItems.clear();
            pendingItems = null;
        }
    }

    @Override
    public void onProgressChanged(ReadingProgress progress) {
        if (isVisible() && getParentFragment() instanceof FeedCallback) {
            // Example: a 40% update 120 ms after the last dispatch is dropped, but a 100% update
            // always passes, so completion is never lost; nothing is forwarded while the fragment
            // is not visible.
            if (progress.getProgressPercent() >= 100 || System.currentTimeMillis() - lastAlertTime >= 300) {
                lastAlertTime = System.currentTimeMillis();
                getActivity().runOnUiThread(() -> dispatchProgress(progress));
            }
        }
    }

    @Override
    public void onNetworkChanged(NetworkInfo info, boolean connected) {
        super.onNetworkChanged(info, connected);
        if (getRecyclerAdapter() != null) {
            getRecyclerAdapter().notifyDataSetChanged();
        }
    }

    public void addItems(final List<NewsItem2> items, final boolean downloadEnabled) {
        // The effective download flag is true only when both offline_download_display_enabled and
        // the caller's flag are true.
        addPendingItems(items, getActivity().getResources().getBoolean(R.bool.offline_download_display_enabled) && downloadEnabled);
    }

    public void unregisterDownloadListener() {
        AdManager.getInstance(getActivity()).removePrefetch(getDownloadKey());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public void onDestroy() {
        // Removes the prefetch registered under the download key and discards queued items before
        // the base class tears down.
        unregisterDownloadListener();
        clearPendingItems();
        super.onDestroy();
    }

    public AdItem getAdSection() {
        return adSection;
    }
}
