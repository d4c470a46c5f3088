/*
 * Receives bundles from IbeatEventService on the background looper, one message at a time, and
 * routes them by their SDK_ACTION_TYPE string to a single static IbeatTracker. An
 * INITIALIZE_IBEAT_SDK message must arrive first to create the tracker. Until then, every other
 * action is logged and dropped.
 */
package com.ixvevel.sdk.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ixvevel.sdk.constants.IbeatConstants;
import com.ixvevel.sdk.db.IbeatDatabase;
import com.ixvevel.sdk.model.IbeatParamObject;
import com.ixvevel.sdk.utils.SdkLogger;

import java.lang.ref.WeakReference;

import qv.d_2;

public class IbeatEventServiceHandler extends Handler {

    /**
     * Held weakly so the handler does not keep the service alive; if the reference has been
     * cleared, initialization only writes a log entry.
     */
    private WeakReference<Context> mContextWr;

    /**
     * Static and overwritten by each new handler; it is read only when the tracker is built.
     */
    private static String mUserAgent;

    /**
     * Static, so the tracker outlives handler replacement; once it is set, later INITIALIZE
     * messages leave it, and its logged-in flag, unchanged.
     */
    private static IbeatTracker mIbeatTracker;

    private static final String CLASS_NAME = IbeatEventServiceHandler.class.getSimpleName();


    public IbeatEventServiceHandler(Context context, Looper looper, String inMUserAgent) {
        super(looper);
        mUserAgent = inMUserAgent;
        mContextWr = new WeakReference<>(context);
    }

    private void initializeIbeatSdk(Bundle objBundle) {

        if (!isIbeatSdkInitialized()) {

            // getBoolean yields false when the extra is absent.
            Boolean inLoggedIn = objBundle.getBoolean("IS_LOGGED_IN");

            if (mContextWr.get() != null) {
                IbeatDatabase pIbeatDatabase = IbeatDatabase.getInstance(mContextWr.get());
                mIbeatTracker = new IbeatTracker(mContextWr, inLoggedIn, mUserAgent,
                    pIbeatDatabase);

            } else {
                SdkLogger.e(CLASS_NAME, "Context null");
            }
        }
    }


    private boolean isIbeatSdkInitialized() {
        return (mIbeatTracker != null);
    }

    private void processMessageFromIbeatEventService(Bundle objBundle) {

        String pSdkType = objBundle.getString("SDK_ACTION_TYPE");

        // Initialization runs before the check below so that the message creating the tracker
        // passes it; the switch has no case for this action.
        if (pSdkType.equals("INITIALIZE_IBEAT_SDK")) {
            initializeIbeatSdk(objBundle);
        }

        if (!isIbeatSdkInitialized()) {
            SdkLogger.e(CLASS_NAME, "IbeatAndroid Sdk is not initialized");
            return;
        }

        switch (pSdkType) {

            case "TRACK_ENTITY":
                trackActivity(objBundle);
                break;

            case "USER_LEFT_ENTITY":
                userLeftEntity(objBundle);
                break;

            case "USER_INTERACTED":
                userInteracted(objBundle);
                break;

            case "STOP_IBEAT_SDK":
                stopIbeatTracker();
                break;


        }
    }

    private void stopIbeatTracker() {
        mIbeatTracker.stopIbeatTracker();
    }

    private void trackActivity(Bundle objBundle) {
        // Each tracking action expects its parameters nested: an inner bundle under PASSED_PARAM
        // holds a parcelable under IBEAT_PARAM_OBJECT, and the result of d_2.a on it is cast to
        // IbeatParamObject. This matches what IbeatSdkManager builds.
        Bundle eventDataBundle = objBundle.getBundle(IbeatConstants.PASSED_PARAM);
        IbeatParamObject params =
            (IbeatParamObject) d_2
                .a(eventDataBundle.getParcelable(IbeatConstants.IBEAT_PARAM_OBJECT));

        mIbeatTracker.trackActivityImpl(params);
    }




    private void userInteracted(Bundle objBundle) {
        Bundle eventDataBundle = objBundle.getBundle(IbeatConstants.PASSED_PARAM);
        IbeatParamObject params =
            (IbeatParamObject) d_2
                .a(eventDataBundle.getParcelable(IbeatConstants.IBEAT_PARAM_OBJECT));

        mIbeatTracker.userInteracted(params);
    }

    private void userLeftEntity(Bundle objBundle) {
        Bundle eventDataBundle = objBundle.getBundle(IbeatConstants.PASSED_PARAM);
        IbeatParamObject params =
            (IbeatParamObject) d_2
                .a(eventDataBundle.getParcelable(IbeatConstants.IBEAT_PARAM_OBJECT));

        mIbeatTracker.userLeftEntityImpl(params);
    }




    @Override
    public void handleMessage(@NonNull Message msg) {
        // Runs on the looper given to the constructor, so all tracker calls happen on that one
        // thread.
        processMessageFromIbeatEventService(msg.getData());
    }

}
