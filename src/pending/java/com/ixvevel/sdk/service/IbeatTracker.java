/*
 * Turns page-open, interaction and page-leave calls into EventObject rows stored through
 * EventLogDao. Time values come from static snapshots shared by all calls. trackActivityImpl sets
 * the page open time and URL, and userInteracted records the last interaction time.
 * userLeftEntityImpl writes a close event for the same URL and then resets the snapshots. The
 * constructor also creates the IbeatPingManager that uploads the stored rows.
 */
package com.ixvevel.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.sdk.constants.IbeatConstants;
import com.ixvevel.sdk.db.EventLogDao;
import com.ixvevel.sdk.db.EventObject;
import com.ixvevel.sdk.db.IbeatDatabase;
import com.ixvevel.sdk.model.IbeatParamObject;
import com.ixvevel.sdk.model.IbeatUserInfo;
import com.ixvevel.sdk.utils.IbeatPingManager;

import java.lang.ref.WeakReference;

public class IbeatTracker {

    /**
     * Static, so these values are shared across tracker instances; a null database leaves this and
     * the ping manager unset.
     */
    private static EventLogDao mEventLogDao;
    private static String currentURL;
    /**
     * Zero means no snapshot has been taken: userInteracted tests timeStampSnapShot against zero,
     * and userLeftEntityImpl tests activeTimeSnapShot.
     */
    private static Long timeStampSnapShot = 0l;
    private static Long activeTimeSnapShot = 0l;

    private static IbeatPingManager mPingManager;


    IbeatTracker(WeakReference<Context> inContextWr, Boolean isLoggedIn, String inUserAgent,
        IbeatDatabase inDatabase) {
        IbeatUserInfo.init(inContextWr.get(), inUserAgent, isLoggedIn);
        if (inDatabase != null) {
            mEventLogDao = inDatabase.eventLogDao();
            mPingManager = new IbeatPingManager(inContextWr, mEventLogDao);
        }
    }


    void setCommonParams(EventObject objEvent, IbeatParamObject ibeatParams) {
        // Every event carries the open time of the current page, not the time the event itself was
        // created.
        objEvent.pageOpenTime = timeStampSnapShot;
        objEvent.url = ibeatParams.getUrl();
        objEvent.referrer = ibeatParams.getReferrer();
        objEvent.authors = ibeatParams.getAuthor();
        objEvent.publishTime = ibeatParams.getPublishTime();
        objEvent.agency = ibeatParams.getAgency();
        objEvent.contentType = ibeatParams.getContentType();
        objEvent.hostId = ibeatParams.getHostId();
        objEvent.sections = ibeatParams.getSections();
        objEvent.tags = ibeatParams.getTags();
        objEvent.objectId = ibeatParams.getObjectId();
        objEvent.primeType = ibeatParams.getPrimeType();
        objEvent.visitorCategory = ibeatParams.getVisitorCategory();
    }

    void stopIbeatTracker() {

        if (mPingManager != null) {
            mPingManager.stop();
        }


    }



    void trackActivityImpl(IbeatParamObject ibeatParams) {

        // Events without a URL are dropped before any snapshot is touched.
        if (TextUtils.isEmpty(ibeatParams.getUrl())) {
            return;
        }

        EventObject objEventObject = new EventObject();
        currentURL = ibeatParams.getUrl();
        timeStampSnapShot = System.currentTimeMillis();

        objEventObject.eventType = IbeatConstants.EVENT_PAGE_OPEN;
        // A page-open event is credited the minimum engagement time up front, with zero total
        // time.
        objEventObject.activeTime = IbeatConstants.MIN_ENGAGEMENT_TIME;
        objEventObject.totalTime = 0l;

        setCommonParams(objEventObject, ibeatParams);

        mEventLogDao.insertEventInDb(objEventObject);

    }

    void userInteracted(IbeatParamObject ibeatParams) {

        if (TextUtils.isEmpty(ibeatParams.getUrl())) {
            return;
        }

        EventObject objEventObject = new EventObject();
        objEventObject.activeTime = 0L;
        // With no open page recorded, this interaction starts the clock and takes the minimum
        // engagement time; otherwise active time is zero. Example: if the page opened 12,000 ms
        // ago, totalTime grows by 12,000.
        if (timeStampSnapShot == 0) {
            timeStampSnapShot = System.currentTimeMillis();
            objEventObject.activeTime = IbeatConstants.MIN_ENGAGEMENT_TIME;
        }


        objEventObject.totalTime =
            objEventObject.totalTime + (System.currentTimeMillis() - timeStampSnapShot);
        // userLeftEntityImpl measures active time from this timestamp.
        activeTimeSnapShot = System.currentTimeMillis();

        objEventObject.eventType = IbeatConstants.EVENT_USER_EVENT;

        setCommonParams(objEventObject, ibeatParams);

        mEventLogDao.insertEventInDb(objEventObject);

    }

    void userLeftEntityImpl(IbeatParamObject ibeatParams) {

        EventObject objEventObject = new EventObject();

        // A close event is written only for the URL that was last opened. Any other or empty URL
        // still resets the snapshots below.
        if (!TextUtils.isEmpty(ibeatParams.getUrl())
            && currentURL != null && currentURL.equals(ibeatParams.getUrl())) {

            if (activeTimeSnapShot != 0) {
                // Example: if the last interaction was 30,000 ms before leaving, activeTime is
                // 30,000 minus MIN_ENGAGEMENT_TIME, and the totalTime below adds it back to
                // 30,000.
                objEventObject.activeTime =
                    (System.currentTimeMillis() - activeTimeSnapShot
                        - IbeatConstants.MIN_ENGAGEMENT_TIME);
            }

            objEventObject.totalTime =
                objEventObject.activeTime + IbeatConstants.MIN_ENGAGEMENT_TIME;
            objEventObject.eventType = IbeatConstants.EVENT_PAGE_CLOSE;

            setCommonParams(objEventObject, ibeatParams);

            mEventLogDao.insertEventInDb(objEventObject);

        }

        // The reset happens on every leave, so the next open or interaction starts from zero
        // snapshots.
        currentURL = null;
        timeStampSnapShot = 0l;
        activeTimeSnapShot = 0l;
    }




}
