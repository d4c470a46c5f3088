/*
 * Batches event and log strings and posts them as JSON. queueEvent and queueLog add each entry on
 * a short-lived thread under the lock of its pending list, and schedule a flush 3 seconds later
 * when no batch of that kind is in flight. The flush runs flushEvents then flushLogs on a
 * one-thread scheduler; each moves pending entries to its in-flight list, posts a copy outside the
 * lock, clears the in-flight list and schedules another flush if entries arrived meanwhile.
 * shutdown empties all four lists and stops the scheduler.
 */
package app.tracking.net;

import app.util.ClientSettings;
import app.util.common.StringUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import org.json.JSONArray;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventUploader {

    /**
     * Each pending list is the lock for its kind; the in-flight list beside it holds the batch
     * being sent, which the queue methods check before scheduling.
     */
    public List<String> pendingEvents = new ArrayList<>();
    public List<String> pendingLogs = new ArrayList<>();
    public List<String> inFlightEvents = new ArrayList<>();
    public List<String> inFlightLogs = new ArrayList<>();
    private ScheduledExecutorService scheduler;

    public EventUploader() {
        super();
    }

    public static void startScheduler(final EventUploader instance) {
        instance.scheduleFlush();
    }


    public synchronized void shutdown() {
        clearList(pendingEvents);
        clearList(inFlightEvents);
        clearList(inFlightLogs);
        clearList(pendingLogs);
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    private synchronized void clearList(List<String> d) {
        if (d != null)
            d.clear();
    }

    public void queueLog(final String log) {
        if (StringUtils.isEmpty(log)) {
            return;
        }
        if (pendingLogs == null)
            pendingLogs = new ArrayList<>();
        if (inFlightLogs == null)
            inFlightLogs = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingLogs) {
                    try {
                        pendingLogs.add(log);
                        // A flush is scheduled only when no batch is in flight; otherwise the
                        // running flush schedules another one for the new entries when it finishes.
                        if (pendingLogs.size() > 0 && inFlightLogs.isEmpty())
                            startScheduler(EventUploader.this);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }).start();
    }


    public void flushEvents() {
        List<String> copyInflight = new ArrayList<>();
        // Entries leave the pending list under the lock, so events queued while the post runs stay
        // pending for the next flush.
        synchronized (pendingEvents) {
            inFlightEvents.addAll(pendingEvents);
            copyInflight.addAll(inFlightEvents);
            pendingEvents.removeAll(inFlightEvents);
        }
        if (!copyInflight.isEmpty()) {
            // Events are sent in List.toString form, entries between brackets joined by comma and
            // space, while logs go through JSONArray.
            postJson(copyInflight.toString(), ClientSettings.getEventUrl());
        }
        synchronized (pendingEvents) {
            // The batch is discarded whatever the post returned; if entries are still pending,
            // another flush is scheduled 3 seconds on.
            clearList(inFlightEvents);
            if (!pendingEvents.isEmpty())
                scheduleFlush();
        }
    }

    public void flushLogs() {
        List<String> inflightCopy = new ArrayList<>();
        synchronized (pendingLogs) {
            inFlightLogs.addAll(pendingLogs);
            inflightCopy.addAll(inFlightLogs);
            pendingLogs.removeAll(inFlightLogs);
        }
        if (!inflightCopy.isEmpty()) {
            JSONArray logs = new JSONArray(inflightCopy);
            postJson(logs.toString(), EndpointProvider.getLogUrl());
        }
        synchronized (pendingLogs) {
            clearList(inFlightLogs);
            if (!pendingLogs.isEmpty())
                scheduleFlush();
        }
    }


    private boolean postJson(String json, String url) {
        HttpURLConnection urlConn = null;
        try {
            URL url1 = new URL(url);
            urlConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
            // Connect and read each time out after 15 seconds; a timeout or any other exception is
            // printed and gives false.
            urlConn.setConnectTimeout(15000);
            urlConn.setReadTimeout(15000);
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("User-Agent", System.getProperty("http.agent") + "Col:aos:5.6.0");
            urlConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            OutputStreamWriter postdata = new OutputStreamWriter(urlConn.getOutputStream());
            postdata.write(json);
            postdata.flush();
            urlConn.connect();
            int responseCode = urlConn.getResponseCode();

            // Integer division accepts codes 200 to 209: 204 / 10 is 20, but 210 / 10 is 21.
            if ((responseCode / 10) == 20) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return false;
    }

    public void queueEvent(final String event) {
        if (StringUtils.isEmpty(event)) {
            return;
        }
        if (pendingEvents == null)
            pendingEvents = new ArrayList<>();
        if (inFlightEvents == null)
            inFlightEvents = new ArrayList<>();

        // Adding on a new thread means the caller never waits for the lock while a flush holds it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingEvents) {
                    try {
                        pendingEvents.add(event);
                        if (pendingEvents.size() > 0 && inFlightEvents.isEmpty())
                            startScheduler(EventUploader.this);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }).start();
    }

    private void scheduleFlush() {
        // A stopped or missing scheduler is replaced with a new one-thread scheduler, so queueing
        // after shutdown still flushes.
        if (scheduler == null || scheduler.isShutdown() || scheduler.isTerminated())
            scheduler = Executors.newScheduledThreadPool(1);

        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // An exception from flushEvents skips flushLogs for this run.
                try {
                    flushEvents();

                    flushLogs();

                } catch (Exception e) {
                    //ignore
                }
            }
        }, 3000, TimeUnit.MILLISECONDS);
    }


}
