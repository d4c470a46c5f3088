/*
 * Uploads stored events on a schedule. Once a minute, a single daemon thread fetches unsent
 * EventObject rows, converts each one to an IbeatEventLog and pings the server through
 * IbeatPingService. Each row is marked complete or incomplete from the reply, and then the DAO is
 * asked to delete rows already sent. Pings run asynchronously on rx io threads, so the deletion in
 * the same run does not wait for them. The constructor starts the schedule and stop ends it.
 */
package com.ixvevel.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import bw.b0_2;
import bw.c0_2;

import com.ixvevel.sdk.constants.IbeatConstants;
import com.ixvevel.sdk.db.EventLogDao;
import com.ixvevel.sdk.db.EventObject;
import com.ixvevel.sdk.model.IbeatEventLog;
import com.ixvevel.sdk.model.IbeatUserInfo;
import com.ixvevel.sdk.service.IbeatPingService;

import cw.h_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import pu.d0_2;
import pu.w_2;
import pu.z_2;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class IbeatPingManager {


    private EventLogDao mEventLogDao;
    private IbeatPingService mPingService;
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Used only to check connectivity before each ping.
     */
    private ConnectivityManager mManager;

    public static final String CLASS_NAME = IbeatPingManager.class.getSimpleName();


    public IbeatPingManager(WeakReference<Context> context,
        EventLogDao eventLogDao) {
        mEventLogDao = eventLogDao;
        // The context must still be reachable here; only the ConnectivityManager obtained from it
        // is kept.
        mManager = (ConnectivityManager) context.get()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        initiatePingServiceClass();

        // A daemon thread does not keep the process alive, and a single thread means scheduled
        // runs never overlap.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread pingThread = new Thread(r, "Ping-Manager-Thread");
                    pingThread.setDaemon(true);
                    return pingThread;
                }
            });
        // The first run starts immediately, and later runs follow every minute.
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught here because an exception escaping a scheduleAtFixedRate
                // task would cancel all later runs.
                try {
                    SdkLogger.d(CLASS_NAME, "Ibeat Scheduler Invoked");
                    checkRecordTobeSentToIbeatServers();
                    deleteRecordsAlreadySent();
                } catch (CloneNotSupportedException e) {
                    SdkLogger.e(CLASS_NAME,
                        "Could not check Records for sending to ibeat server" + e);
                } catch (Exception e) {
                    SdkLogger.e(CLASS_NAME, "Ibeat Scheduler Failed due to : " + e);
                }

            }
        }, 0, 1, TimeUnit.MINUTES);


    }

    /**
     * Moves both the subscription and the delivery of results onto the rx io scheduler, so replies
     * are handled off the ping thread.
     */
    private <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io());
            }
        };
    }

    private void checkRecordTobeSentToIbeatServers() throws CloneNotSupportedException {

        SdkLogger.d("Ibeat Time", String.valueOf(System.currentTimeMillis()));

        // Each unsent row is handled on its own; an empty list makes the run skip straight to
        // cleanup.
        List<EventObject> listIbeatUnsentRecords = mEventLogDao.fetchToSendRecords();

        SdkLogger.d("Ibeat Event Count", listIbeatUnsentRecords.size() + "");

        for (final EventObject objUnsentEvent : listIbeatUnsentRecords) {

            final IbeatEventLog eventLog = getEvenObjectDetails(objUnsentEvent);
            // The clone is marked incomplete before any reply and is written as it is on error.
            final EventObject onErrorEventObject = (EventObject) objUnsentEvent
                .clone();
            onErrorEventObject.status = IbeatConstants.STATUS_INCOMPLETE;
            // Without a connection, no request is made and the row is marked incomplete instead.
            if (isNetworkAvailable()) {

                mPingService.ping(eventLog.toParamMap()).compose(applySchedulers())
                    .map(new Func1<b0_2<Void>, Pair<IbeatEventLog, Integer>>() {
                        @Override
                        public Pair<IbeatEventLog, Integer> call(b0_2<Void> response) {
                            // Pairs the log with the integer taken from the response, which
                            // setStatus compares against 200.
                            return Pair.create(eventLog, response.b());
                        }
                    }).subscribe(new Subscriber<Pair<IbeatEventLog, Integer>>() {
                    @Override
                    public void onCompleted() {
                        SdkLogger.d(CLASS_NAME, "Completed");

                    }

                    @Override
                    public void onError(Throwable e) {
                        SdkLogger.e(CLASS_NAME, e.getMessage());

                        mEventLogDao.updateRecordInDB(onErrorEventObject);
                    }

                    @Override
                    public void onNext(Pair<IbeatEventLog, Integer> objPair) {
                        SdkLogger.d(CLASS_NAME, objPair.second.toString());
                        // A reply updates the original row object, not the clone.
                        setStatus(objPair.first, objPair.second,
                            objUnsentEvent);
                    }
                });
            } else {
                saveEventObjectWithErrorCode(objUnsentEvent);
            }


        }
    }

    private void deleteRecordsAlreadySent() {
        SdkLogger.d("Ibeat CLeanup", "Deleting Synced records");
        // Runs right after the loop, without waiting for the pings it just started.
        mEventLogDao.deleteRecordsAlreadySent();
    }

    /**
     * Copies the stored fields into the upload model. It adds session, login, user agent and user
     * type from the static IbeatUserInfo state at send time, not at event time.
     */
    private IbeatEventLog getEvenObjectDetails(EventObject objEvent) {

        IbeatEventLog objClickStreamEvent = new IbeatEventLog();

        objClickStreamEvent.setActiveTime(objEvent.activeTime);
        objClickStreamEvent.setTotalTime(objEvent.totalTime);
        objClickStreamEvent.setPageOpenTime(objEvent.pageOpenTime);
        objClickStreamEvent.setUrl(objEvent.url);
        objClickStreamEvent.setSessionId(IbeatUserInfo.mSessionId);
        objClickStreamEvent.setLoggedIn(IbeatUserInfo.mIsLoggedIn);
        objClickStreamEvent.setUserAgent(IbeatUserInfo.mUserAgent);
        objClickStreamEvent.setUserType(IbeatUserInfo.getUserType());
        objClickStreamEvent.setAuthors(objEvent.authors);
        objClickStreamEvent.setAgency(objEvent.agency);
        objClickStreamEvent.setDatePublished(objEvent.publishTime);
        objClickStreamEvent.setContentType(objEvent.contentType);
        objClickStreamEvent.setRefURL(objEvent.referrer);

        // Any event type other than open or close is sent as a page activity event; this includes
        // the user-event rows from IbeatTracker.
        if (objEvent.eventType == IbeatConstants.EVENT_PAGE_OPEN) {
            objClickStreamEvent.setEventType(IbeatConstants.PAGE_OPEN_EVENT);
        } else if (objEvent.eventType == IbeatConstants.EVENT_PAGE_CLOSE) {
            objClickStreamEvent.setEventType(IbeatConstants.PAGE_CLOSE_EVENT);
        } else {
            objClickStreamEvent.setEventType(IbeatConstants.PAGE_ACTIVITY_EVENT);
        }


        objClickStreamEvent.setStatus(objEvent.status);

        objClickStreamEvent.setHostId(objEvent.hostId);
        objClickStreamEvent.setObjectId(objEvent.objectId);
        objClickStreamEvent.setPrimeType(objEvent.primeType);
        objClickStreamEvent.setSections(objEvent.sections);
        objClickStreamEvent.setTags(objEvent.tags);
        objClickStreamEvent.setVisitorCategory(objEvent.visitorCategory);


        return objClickStreamEvent;
    }

    private void initiatePingServiceClass() {

        z_2.a_2 pHttpBuilder = new z_2.a_2();
        pHttpBuilder.O().add(new w_2() {
            @Override
            public d0_2 intercept(w_2.a_2 chain) throws IOException {
                return chain.a(chain.request());
            }
        });

        // Debug mode, set by IbeatSdkManager, adds one extra component to the HTTP client builder.
        if (IbeatSdkManager.mDebugMode) {
            cv.a_2 pHttpLogger = new cv.a_2();
            pHttpLogger.c(cv.a_2.a_3.BODY);
            pHttpBuilder.a(pHttpLogger);
        }
        z_2 client = pHttpBuilder.c();

        c0_2 retrofit = new c0_2.b_2()
            .c(IbeatConstants.IBEAT_CONNECTION_URL)
            .a(h_2.d())
            .g(client)
            .e();

        mPingService = retrofit.b(IbeatPingService.class);

    }

    private boolean isNetworkAvailable() {

        // A network counts as available only when an active network exists and reports itself
        // connected.
        NetworkInfo mNetworkInfo = mManager.getActiveNetworkInfo();
        return (mNetworkInfo != null && mNetworkInfo.isConnected());
    }

    private void saveEventObjectWithErrorCode(EventObject objUnsentEvent) {

        // Skips the database write when the row is already incomplete.
        if (objUnsentEvent.status == IbeatConstants.STATUS_INCOMPLETE) {
            return;
        }

        objUnsentEvent.status = IbeatConstants.STATUS_INCOMPLETE;
        mEventLogDao.updateRecordInDB(objUnsentEvent);

    }

    private void setStatus(IbeatEventLog eventLog, Integer code, EventObject event) {

        // Example: 200 marks the row complete and saves it; 500 or 404 marks it incomplete, and
        // saves it only if it was not already incomplete.
        if (code != 200) {

            if (event.status == IbeatConstants.STATUS_INCOMPLETE) {
                return;
            }

            event.status = IbeatConstants.STATUS_INCOMPLETE;
            mEventLogDao.updateRecordInDB(event);
            return;
        }

        event.status = IbeatConstants.STATUS_COMPLETE;
        mEventLogDao.updateRecordInDB(event);
    }

    public void stop() {
        if (mScheduledExecutorService != null) {
            // shutdown lets a run in progress finish but starts no new runs; pings already sent
            // may still update rows.
            mScheduledExecutorService.shutdown();
        }
    }


}
