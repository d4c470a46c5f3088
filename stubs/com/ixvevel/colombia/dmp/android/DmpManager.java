/* Stand-in for the audience data (DMP) SDK's manager, which no registry serves: it keeps the
   events, ids and switches it is given on this device and sends nothing, so it knows no audience
   segments. */
package com.ixvevel.colombia.dmp.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class DmpManager {

    /** Told the outcome of addEvent: false when the DMP is disabled. */
    public interface EventCallback {
        void onResult(boolean accepted);
    }

    private static DmpManager instance;

    public Context mContext;
    private final List<String> events = new ArrayList<>();
    private final List<String> metaTags = new ArrayList<>();
    private String fpcId;
    private String ssoId;
    private String referer;

    private DmpManager(Context context) {
        mContext = context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ColombiaDMPPref", Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new DmpManager(context.getApplicationContext());
        }
        // the manager follows the application it was last set up on
        instance.mContext = context.getApplicationContext();
        prefs(context).edit().putBoolean("disabled", false).apply();
    }

    /** Null until initialize has run. */
    public static DmpManager getInstance() {
        return instance;
    }

    public static void disableDMP(Context context) {
        prefs(context).edit().putBoolean("disabled", true).apply();
        if (instance != null) {
            instance.flush();
        }
    }

    public static void disablePersona(Context context) {
        prefs(context).edit().putBoolean("persona", false).apply();
    }

    public static void enablePersona(Context context) {
        prefs(context).edit().putBoolean("persona", true).apply();
    }

    private boolean isDisabled() {
        return prefs(mContext).getBoolean("disabled", false);
    }

    public synchronized void addEvents(String type, String meta) {
        if (!isDisabled()) {
            events.add(type + ":" + meta);
        }
    }

    public void addMultipleEvents(String type, String meta) {
        for (String value : meta.split(",")) {
            addEvents(type, value.trim());
        }
    }

    public void addEvent(String type, String meta, EventCallback callback) {
        boolean accepted = !isDisabled();
        addEvents(type, meta);
        if (callback != null) {
            callback.onResult(accepted);
        }
    }

    public synchronized void addMetaTags(String metaTags) {
        this.metaTags.add(metaTags);
    }

    public void addReferer(String referer) {
        this.referer = referer;
    }

    public void setFPCId(String fpcId) {
        this.fpcId = fpcId;
    }

    public void syncSSO(String ssoId) {
        this.ssoId = ssoId;
    }

    /** Ends the session: what it collected is dropped, as nothing is sent. */
    public void completeSession() {
        flush();
    }

    public synchronized void flush() {
        events.clear();
        metaTags.clear();
    }

    /** Segments come from the DMP's servers, which the stand-in has none of. */
    public void updateAuds() {
    }

    public String getAuds() {
        return "";
    }

    public String[] getAudsArray() {
        return new String[0];
    }
}
