/*
 * Connects the app to the AppsFlyer SDK: it starts the SDK, forwards install intents, logs events,
 * registers a GCM token for uninstall tracking and reports deep links to a single listener. Deep
 * links come from two SDK callbacks, the subscribeForDeepLink result and first-launch conversion
 * data. A link from the first callback that arrives before a listener exists is stored and
 * replayed by setListener. Install intents received before onStarted are held and sent from
 * initSession. Events go through the inherited dispatch, and onItemReady logs them to the SDK.
 */
package com.calvebex.tracking.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.google.android.gms.iid.InstanceID;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.base.ContextBoundWorker;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.nplogger.AppLogger;
import com.calvebex.tracking.R;

import java.io.IOException;
import java.util.Map;

public class AppsFlyerTracker extends ContextBoundWorker implements AppsFlyerConversionListener {

    private static final String TAG = "AppsFlyer";
    private static final String APPLABEL = TAG + "_App";

    /**
     * Used only to log how long the deep-link and conversion callbacks took after construction.
     */
    private final long startTime;
    private DeepLinkListener listener;
    /**
     * Holds at most one undelivered link; a newer result overwrites the older one.
     */
    private String pendingDeepLinkValue;
    private boolean pendingIsDeferred;

    private Intent pendingIntent;


    public AppsFlyerTracker(Context context) {
        super(context);
        startTime = System.currentTimeMillis();
    }

    public static AppsFlyerTracker getInstance(Context context) {
        ServiceLocator servLoc = ServiceLocator.getInstance(context);
        return (AppsFlyerTracker) servLoc.getAppsFlyerManager();
    }

    private void handleDeepLinkResult(DeepLinkResult deepLinkResult) {
        logMessage("handleDeeplinkResult " + deepLinkResult.toString());
        DeepLinkResult.Status status = deepLinkResult.getStatus();
        // FOUND carries on; NOT_FOUND and every other status, such as an error, end handling here.
        switch (status) {
            case FOUND:
                logMessage("Deep link found");
                break;
            case NOT_FOUND:
                logMessage("Deep link not found");
                return;
            default:
                String error = deepLinkResult.getError().toString();
                logMessage("There was an error getting Deep Link data: " + error);
                return;
        }

        DeepLink deepLinkObj = deepLinkResult.getDeepLink();
        String deepLinkValue;
        boolean isDef;
        // If reading the link throws, the result is dropped without logging.
        try {
            isDef = deepLinkObj.isDeferred();
            deepLinkValue = deepLinkObj.getDeepLinkValue();
        } catch (Exception e) {
            return;
        }
        // only deferred deep links with a value are delivered
        if (TextUtils.isEmpty(deepLinkValue) || !isDef) {
            return;
        }
        logMessage((isDef ? "Deferred " : "") + "Deeplink value is:" + deepLinkValue);

        logMessage("handleDeeplinkResult Time Elapsed: " + (System.currentTimeMillis() - startTime));
        // With a listener registered, the link goes out at once; otherwise it waits for
        // setListener.
        if (listener != null) {
            listener.onDeepLinkFound(deepLinkValue, isDef);
        } else {
            pendingDeepLinkValue = deepLinkValue;
            pendingIsDeferred = isDef;
        }
    }

    private void requestGcmToken() {
        String senderId = getContext().getResources().getString(R.string.gcmSender);
        // An empty sender id skips token registration altogether.
        if (TextUtils.isEmpty(senderId)) {
            return;
        }
        post(() -> fetchGcmToken(senderId));
    }

    private void onGcmTokenReceived(String token) {
        updateUninstallToken(token);
    }

    private void fetchGcmToken(String senderId) {
        try {
            InstanceID instanceID = InstanceID.getInstance(getContext());
            // getToken is a blocking network call, which is why it runs in a posted task. The
            // result goes back through postToMain, and an IOException is logged and leaves no
            // token.
            final String token = instanceID.getToken(senderId, "GCM", null);
            postToMain(() -> onGcmTokenReceived(token));
        } catch (IOException e) {
            AppLogger.printException(e);
        }
    }

    private static void logMessage(String msg) {
        AppLogger.debug(APPLABEL, msg);
    }

    public static void registerDeepLinkListener(Context context, DeepLinkListener listener) {
        AppsFlyerTracker appsFlyerTracker = getInstance(context);
        appsFlyerTracker.setListener(listener);
    }

    /**
     * A null argument keeps the current listener. A stored link is delivered once and then
     * cleared.
     */
    private void setListener(DeepLinkListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if (TextUtils.isEmpty(pendingDeepLinkValue)) {
            return;
        }
        logMessage("registerListener");
        this.listener.onDeepLinkFound(pendingDeepLinkValue, pendingIsDeferred);
        pendingDeepLinkValue = null;
        pendingIsDeferred = false;
    }

    /**
     * Example: {is_first_launch=true, deep_link_value="x"} has no af_dp, so deep_link_value is
     * read and the listener gets ("x", true). When the listener is null, the link is dropped, not
     * stored.
     */
    private static void handleConversionData(Map<String, Object> conversionData, DeepLinkListener listener) {
        if (conversionData != null && conversionData.size() > 0) {

            String is_first_launch = "is_first_launch";
            if (!conversionData.containsKey(is_first_launch)) {
                return;
            }
            // String.valueOf accepts a Boolean or a String, and the comparison ignores case, so
            // both true and "TRUE" pass.
            String firstLaunch = String.valueOf(conversionData.get(is_first_launch));
            // only the first launch carries a deep link
            if (TextUtils.isEmpty(firstLaunch) || !firstLaunch.equalsIgnoreCase("true")) {
                return;
            }
            final String keyAfDp = "af_dp";
            final String keyAfDpValue = "af_dp_value";
            final String keyDeepLinkValue = "deep_link_value";
            String key = null;
            String adDp = null;
            if (conversionData.containsKey(keyAfDp)) {
                adDp = String.valueOf(conversionData.get(keyAfDp));
                key = keyAfDp;
            }
            if (TextUtils.isEmpty(adDp) && conversionData.containsKey(keyDeepLinkValue)) {
                adDp = String.valueOf(conversionData.get(keyDeepLinkValue));
                key = keyAfDpValue;
            }
            if (TextUtils.isEmpty(adDp)) {
                return;
            }

            if (listener != null) {
                listener.onDeepLinkFound(adDp, true);
            }
            logMessage(key + ": " + adDp);
        }
    }

    private void updateUninstallToken(String token) {
        logMessage("GCM_Token: " + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getContext(), token);
    }

    private void initSession() {
        EuRegion state = SessionComponent.getState(getContext());
        // Any state other than NOT_IN_EU, including an undetermined one, stops the SDK.
        if (state != EuRegion.NOT_IN_EU) {
            logMessage("stopTracking in eu or undefined");
            AppsFlyerLib.getInstance().stop(true, getContext());
        }

        // Sends an install intent held from before start. pendingIntent is cleared only if the
        // receiver call succeeds.
        sendInstallReceiver(pendingIntent);

        requestGcmToken();
    }

    private void sendInstallReceiver(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // The SDK's install receiver is called directly with the intent instead of through the
            // system broadcast.
            SingleInstallBroadcastReceiver onInstallConversionDataListener = new SingleInstallBroadcastReceiver();
            onInstallConversionDataListener.onReceive(getContext(), intent);
            this.pendingIntent = null;
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private String getDevKey() {
        return getContext().getResources().getString(R.string.appsflyer_dev_key);
    }

    /**
     * Before start, only the latest intent is kept.
     */
    public void onInstallIntent(Intent intent) {
        if (isStarted()) {
            sendInstallReceiver(intent);
        } else {
            pendingIntent = intent;
        }
    }

    /**
     * The deep-link subscription and the conversion listener are set before start, so results from
     * this start reach handleDeepLinkResult and onConversionDataSuccess.
     */
    public void startTracking() {
        AppsFlyerLib appInstance = AppsFlyerLib.getInstance();
        appInstance.setDebugLog(getContext().getResources().getBoolean(R.bool.debug_enabled));
        appInstance.subscribeForDeepLink(this::handleDeepLinkResult);
        appInstance.init(getDevKey(), this, getContext());
        appInstance.start(getContext());
        logMessage("startTracking");
    }

    public void trackEvent(final String eventName) {
        trackEventWithValues(eventName, null);
    }

    public void trackEventWithValues(final String eventName, final Map<String, Object> eventValues) {
        logMessage("trackEvent : " + eventName);
        EventData data = new EventData(eventName, eventValues);
        dispatch(data);
    }

    @Override
    public void onStarted() {
        super.onStarted();
        // Marked started before initSession runs, so onInstallIntent sends at once from this point
        // instead of holding the intent.
        markStarted();
        initSession();
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {
        logMessage("onAppOpenAttribution: " + conversionData);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        logMessage("error onAttributionFailure: " + errorMessage);

    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        logMessage("onConversionDataFail: " + errorMessage);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        String dataText = conversionData.toString();
        logMessage("onConversionDataSuccess Time Elapsed: " + (System.currentTimeMillis() - startTime) + " : " + dataText);
        // The listener is read at callback time; a listener registered afterwards does not receive
        // this data.
        handleConversionData(conversionData, listener);
    }

    @Override
    protected void onItemReady(Object task) {
        // Event values may be null; trackEvent passes null for plain events.
        if (task instanceof EventData) {
            EventData data = (EventData) task;
            Map<String, Object> values = data.eventValues;
            String eventName = data.eventName;
            AppsFlyerLib.getInstance().logEvent(getContext(),
                    eventName,
                    values);
            if (values != null) {
                logMessage("EventName : " + eventName + " Event Values " + values);
            } else {
                logMessage("EventName : " + eventName);
            }
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Both deep-link paths report isDeferred as true when they call this.
     */
    public interface DeepLinkListener {
        void onDeepLinkFound(String deepLink, boolean isDeferred);
    }

    public static class EventData {
        private final String eventName;
        private final Map<String, Object> eventValues;

        EventData(String eventName, Map<String, Object> eventValues) {
            this.eventName = eventName;
            this.eventValues = eventValues;
        }
    }


}
