/*
 * Loads a Google Ad Manager banner and reports the outcome to an AdListener2. Loads from all
 * instances share one static queue and are started one at a time through the ads component's
 * postWhenIdle. The queue advances when a load request is issued and again when a load succeeds or
 * fails. load creates the AdManagerAdView and queues a task that calls loadAd; destroy withdraws
 * this source's queued tasks and drops its listener and request.
 */
package com.ixvevel.np.shared.ui.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixvevel.np.core.base.DebouncedComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.nplogger.AppLogger;

import java.util.LinkedList;
import java.util.List;

public class DirectAdSource implements AdSourceCallback {
    public DirectAdSource(AdRequest adRequest, String adUnitId, AdSize[] adSizes) {
        this.adRequest = adRequest;
        this.adUnitId = adUnitId;
        this.adSizes = adSizes;
    }

    // Ad loads shared by all sources run one after another
    private static final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Task last taken off the queue and posted; while it is non-null, runNextTask posts nothing
     * new, and loadAd sets it back to null.
     */
    private static Runnable runningTask;

    /**
     * This source's own tasks, kept so that destroy can take them out of the shared queue.
     */
    private final List<Runnable> tasks = new LinkedList<>();

    private void createAdView(Context context, AdListener2 listener) {
        this.listener = listener;
        adView = new AdManagerAdView(context);
        adView.setAdUnitId(adUnitId);
        if (adSizes != null) {
            adView.setAdSizes(adSizes);
        }
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AppLogger.debug("AdmobAds_DFP", "Failed " + loadAdError.getCode() + " " + loadAdError.getMessage() + " "
                        + adUnitId);
                super.onAdFailedToLoad(loadAdError);
                if (listener != null) {
                    listener.onAdFailed(DirectAdSource.this, loadAdError.getCode());
                }
                runNextTask();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Delivery waits until the handler is idle, reposting itself while isBusy is true,
                // and is dropped if destroy cleared the listener in the meantime.
                handler.postWhenIdle(new Runnable() {

                    @Override
                    public void run() {
                        if (handler.isBusy()) {
                            handler.postWhenIdle(this);
                        } else {
                            AppLogger.debug("AdmobAds_DFP", "AdLoaded "
                                    + adUnitId);
                            if (listener == null) {
                                return;
                            }
                            listener.onAdLoaded(DirectAdSource.this,
                                    adView);
                        }
                    }
                });

                runNextTask();
            }
        });

    }

    private AdListener2 listener;
    private String section;
    private DebouncedComponent handler;

    private void initHandler(Context context) {
        // Fetched once from ServiceLocator; runNextTask posts through it, so load sets it up
        // before anything is queued.
        if (context != null && handler == null) {
            handler = ServiceLocator.getInstance(context)
                    .getAdsComponentWrapper();
        }
    }

    private void loadAd() {
        try {
            // Clearing runningTask before the request lets runNextTask post the next queued load
            // at once instead of waiting for this ad's result.
            runningTask = null;

            // After destroy, adRequest is null, so a task that was already posted issues no
            // request.
            if (adRequest != null && adView != null) {
                AppLogger.debug("AdmobAds_DFP", "AdRequested " + adUnitId
                        + " Sections:" + section);

                adView.loadAd(adRequest);
            }
            runNextTask();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void runNextTask() {
        // pop takes from the head, where load pushes, so the newest waiting source runs first:
        // with A and then B queued, B loads before A.
        if (pendingTasks.size() > 0) {
            if (runningTask == null) {
                runningTask = pendingTasks.pop();
                handler.postWhenIdle(runningTask);
            }
        } else {
            runningTask = null;
        }
    }


    @Override
    public void load(Context context, AdListener2 listener) {
        initHandler(context);
        // A source loads once; a further call while a listener is set does nothing.
        if (this.listener != null) {
            return;
        }
        createAdView(context, listener);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        };
        tasks.add(task);
        // Without a unit id, the task runs at once and skips the queue.
        if (adUnitId == null) {
            task.run();
        } else {
            pendingTasks.push(task);
            if (runningTask == null) {
                runNextTask();
            }
        }
    }

    @Override
    public void destroy() {
        pendingTasks.removeAll(tasks);

        adRequest = null;
        listener = null;
    }

    public void setSection(String section) {
        this.section = section;

    }

    private AdRequest adRequest;
    private final String adUnitId;
    private final AdSize[] adSizes;
    private AdManagerAdView adView;
}
