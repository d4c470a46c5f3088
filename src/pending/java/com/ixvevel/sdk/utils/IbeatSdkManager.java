/*
 * Public static entry point for host apps: each call packs an action name and its data into an
 * intent for IbeatEventService, which hands it to the background handler. startIbeatSDK must be
 * called first. It stores the context the other calls need and sends the initialize action;
 * tracking calls made before it are logged and dropped. It also sets the debug flag that SdkLogger
 * and the HTTP client check.
 */
package com.ixvevel.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ixvevel.sdk.constants.IbeatConstants;
import com.ixvevel.sdk.model.IbeatParamObject;
import com.ixvevel.sdk.service.IbeatEventService;

import qv.d_2;

public class IbeatSdkManager {

    private static String CLASS_NAME = IbeatSdkManager.class.getSimpleName();
    /**
     * startIbeatSDK stores the context as given, and stopIbeatSDK replaces it with the application
     * context.
     */
    private static Context mAppContext;
    static boolean mDebugMode = false;


    public static void startIbeatSDK(Context context, Boolean inLoggedInFlag, Boolean inDebugMode) {

        // The flag is set before the null check, so even a failed start changes logging.
        mDebugMode = inDebugMode;

        if (context == null) {
            SdkLogger.e(CLASS_NAME, "Context cannot be null");
            throw new NullPointerException("Context cannot be null");
        } else {
            mAppContext = context;

            Intent pIntent = new Intent(mAppContext, IbeatEventService.class);
            pIntent.putExtra("SDK_ACTION_TYPE", "INITIALIZE_IBEAT_SDK");
            pIntent.putExtra("IS_LOGGED_IN", inLoggedInFlag);
            // Starts the service if it is not running and delivers this intent to onStartCommand.
            mAppContext.startService(pIntent);
        }

    }

    public static void stopIbeatSDK(Context context) {

        if (context == null) {
            SdkLogger.e(CLASS_NAME, "Context cannot be null");
            throw new NullPointerException("Context cannot be null");
        }
        // The application context is kept so that later calls do not hold on to an activity.
        mAppContext = context.getApplicationContext();

        Intent pIntent = new Intent(mAppContext, IbeatEventService.class);
        pIntent.putExtra("SDK_ACTION_TYPE", "STOP_IBEAT_SDK");
        mAppContext.startService(pIntent);

    }

    public static void trackActivityImpl(IbeatParamObject objParams) {

        if (mAppContext == null) {
            SdkLogger.e(CLASS_NAME, "Context is null ,please initialize sdk first ");
            return;
        }

        Intent pIntent = new Intent(mAppContext, IbeatEventService.class);
        Bundle objTrackActivityBundle = new Bundle();

        // The parameters are sent as the Parcelable returned by d_2.c, nested in a bundle under
        // PASSED_PARAM; IbeatEventServiceHandler unpacks this layout.
        Parcelable objParamsParcelable = d_2.c(objParams);

        objTrackActivityBundle.putParcelable(IbeatConstants.IBEAT_PARAM_OBJECT, objParamsParcelable);

        pIntent.putExtra("SDK_ACTION_TYPE", "TRACK_ENTITY");
        pIntent.putExtra(IbeatConstants.PASSED_PARAM, objTrackActivityBundle);
        mAppContext.startService(pIntent);
    }




    public static void userInteracted(IbeatParamObject objParams) {

        if (mAppContext == null) {
            SdkLogger.e(CLASS_NAME, "Context is null ,please initialize sdk first");
            return;
        }

        Intent pIntent = new Intent(mAppContext, IbeatEventService.class);
        Bundle objTrackActivityBundle = new Bundle();

        Parcelable objParamsParcelable = d_2.c(objParams);

        objTrackActivityBundle.putParcelable(IbeatConstants.IBEAT_PARAM_OBJECT, objParamsParcelable);

        // Uses the same layout as trackActivityImpl; only the action name differs.
        pIntent.putExtra("SDK_ACTION_TYPE", "USER_INTERACTED");
        pIntent.putExtra(IbeatConstants.PASSED_PARAM, objTrackActivityBundle);
        mAppContext.startService(pIntent);

    }

    public static void userLeft(IbeatParamObject objParams) {

        if (mAppContext == null) {
            SdkLogger.e(CLASS_NAME, "Context is null ,please initialize sdk first");
            return;
        }

        Intent pIntent = new Intent(mAppContext, IbeatEventService.class);
        Bundle objTrackActivityBundle = new Bundle();

        Parcelable objParamsParcelable = d_2.c(objParams);

        objTrackActivityBundle.putParcelable(IbeatConstants.IBEAT_PARAM_OBJECT, objParamsParcelable);

        // In IbeatTracker this action writes the close event and resets the timing snapshots.
        pIntent.putExtra("SDK_ACTION_TYPE", "USER_LEFT_ENTITY");
        pIntent.putExtra(IbeatConstants.PASSED_PARAM, objTrackActivityBundle);
        mAppContext.startService(pIntent);

    }


}
