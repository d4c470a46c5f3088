package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvevel.np.baseutils.util.AppUtils;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.di.ActivityTracker;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.ConsentConfig;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.utils.CommonUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Resolves GDPR region and consent policy from a remote endpoint, persists it, and hands it to
 * waiting callbacks; it also watches T&C acceptance through preferences.
 */
public class GdprConsentManager extends SessionComponent implements Response.Listener<JSONObject>, Response.ErrorListener,
        NetworkManager.NetworkListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public static GdprConsentManager getInstance(Context context) {
        return ((AppComponent) ServiceLocator.getComponent(context)).getGdprConsentManager();
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return PrefsHelper.getPreferences(context).getString("keyUrlPrivacyPolicy", "");
    }

    public static String getTermsUrl(Context context) {
        return PrefsHelper.getPreferences(context).getString("keyUrlTermsCondition", "");
    }

    public static String getPolicyRegion(Context context) {
        return PrefsHelper.getPreferences(context).getString("keyPolicyRegion", null);
    }

    public static boolean isDoNotSellEnabled(Context context) {
        return PrefsHelper.getPreferences(context).getBoolean("doNotSellEnabled", false);
    }

    private ConsentConfig policyData;
    private RequestQueue requestQueue;
    private final Set<ConsentCallback> callbacks;
    private RequestState requestState;
    private EuRegion storedRegion;
    private SessionComponent.OnStateChangeListener pendingListener;

    public GdprConsentManager(Context context) {
        super(context);
        requestState = RequestState.IDLE;
        storedRegion = EuRegion.UNDEFINED;
        callbacks = new HashSet<ConsentCallback>();
    }

    @Override
    public EuRegion createState() {
        SharedPreferences pref = PrefsHelper.getPreferences(getContext());
        if (pref.contains("key_is_in_euro_region")) {
            // The region stays UNDEFINED until a policy response has been saved once.
            return pref.getBoolean("key_is_in_euro_region", false) ? EuRegion.IN_EU : EuRegion.NOT_IN_EU;
        } else {
            return EuRegion.UNDEFINED;
        }
    }

    @Override
    public boolean isActive() {
        return PrefsHelper.getBoolean(getContext(), "key_is_tac_accepted", false);
    }

    @Override
    public void awaitTacAccepted(OnStateChangeListener listener) {
        SharedPreferences pref = PrefsHelper.getPreferences(getContext());
        if (pref.contains("key_is_tac_accepted")) {
            // Already answered, so the pending preference watcher is dropped and the listener is
            // called at once.
            pref.unregisterOnSharedPreferenceChangeListener(this);
            listener.onChanged(isActive());
        } else {
            this.pendingListener = listener;
        }
    }

    public boolean isEuRegionChanged() {
        EuRegion current = createState();
        EuRegion stored = storedRegion;
        // True only for a move into the EU from a region known at request time.
        return stored != EuRegion.UNDEFINED && current != stored && current == EuRegion.IN_EU;
    }

    @Override
    public void onStarted() {
        super.onStarted();
        requestQueue = Volley.newRequestQueue(getContext());
        NetworkManager.getInstance().addListener(this);
        fetchPolicyIfNeeded();
        registerPrefListener();
    }

    private void registerPrefListener() {
        SharedPreferences pref = PrefsHelper.getPreferences(getContext());
        if (!pref.contains("key_is_tac_accepted")) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            if (result != null) {
                String alert = result.optString("show_policy_alert");
                if (!TextUtils.isEmpty(alert)) {
                    boolean isGdprRegion = alert.equalsIgnoreCase("1");
                    policyData = new ConsentConfig().parseJsonObject(result);
                    saveGdprPolicy(isGdprRegion);
                    // An EU result while no activity is active ends the process.
                    if (isGdprRegion && !ActivityTracker.getInstance(getContext()).isActive()) {
                        System.exit(0);
                    }
                    requestState = RequestState.SUCCESS;
                    markStarted();
                    notifySuccess();
                    return;
                }
            }
            // A response without show_policy_alert is handled as a failure.
            onErrorResponse(new VolleyError());
        } catch (Exception e) {
            onErrorResponse(new VolleyError(e));
        }
    }

    private void notifySuccess() {
        if (callbacks.isEmpty()) return;
        // The isEmpty check outside the lock can race with addCallback; callbacks are cleared
        // after a single delivery.
        synchronized (this) {
            for (ConsentCallback callback : callbacks) {
                if (callback != null) {
                    callback.onPolicyLoaded(policyData);
                }
            }
            this.callbacks.clear();
        }
    }

    private void notifyFailed() {
        if (callbacks.isEmpty()) return;
        synchronized (this) {
            for (ConsentCallback callback : callbacks) {
                if (callback != null) {
                    callback.onPolicyFailed();
                }
            }
            this.callbacks.clear();
        }
    }

    private void saveGdprPolicy(boolean isRegion) {
        SharedPreferences.Editor ed = PrefsHelper.getPreferences(getContext()).edit();
        ed.putBoolean("key_is_in_euro_region", isRegion);
        ed.putLong("keyGeoApiRequestTime", System.currentTimeMillis());
        ed.putString("key_euro_t_c_message", policyData.getConsentMessage());
        ed.putString("key_euro_saved_object", policyData.getRawJson());
        ed.putString("keyPolicyUpdateMsg", policyData.getPolicyUpdateConcent());
        ed.putString("keyPolicyUpdateTitle", policyData.getPolicyUpdateTitle());
        ed.putString("keyPolicyUpdateTimeStamp", policyData.getLastPolicyUpdate());
        ed.putString("keyPolicyRegion", policyData.getRegion());
        ed.putString("keyUrlPrivacyPolicy", policyData.getPrivacyPolicyUrl());
        ed.putString("keyUrlTermsCondition", policyData.getTermsOfUseUrl());
        ed.putBoolean("doNotSellEnabled", policyData.isDoNotSell());
        ed.putString("keyGDPRVersion", AppUtils.getVersionCodeString(getContext()));
        ed.apply();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        requestState = RequestState.FAILED;
        notifyFailed();
    }

    private void requestGdprContinent() {
        String url = getContext().getString(R.string.gdpr_continent_request);
        final Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, this, this);
        request.setShouldCache(false);
        // 10 s timeout and no retries; recovery comes from onNetworkChanged calling
        // fetchPolicyIfNeeded again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    public interface ConsentCallback {
        void onPolicyLoaded(ConsentConfig policy);

        void onPolicyFailed();
    }

    public synchronized void addCallback(final ConsentCallback callback) {
        if (policyData == null) {
            String json = PrefsHelper.getPreferences(getContext()).getString("key_euro_saved_object", null);
            // The cached policy is loaded lazily so callers can get it before any network
            // response.
            policyData = new ConsentConfig().fromJson(json);
        }
        if (callback == null) return;
        switch (requestState) {
            case SUCCESS:
                // After success, a callback is only kept if the set is empty, but every caller is
                // still answered at once.
                if (callbacks.size() == 0) {
                    callbacks.add(callback);
                }
                callback.onPolicyLoaded(policyData);
                break;
            case FAILED:
                callback.onPolicyFailed();
                break;
            default:
                if (createState() != EuRegion.UNDEFINED) {
                    if (callbacks.size() == 0) {
                        callbacks.add(callback);
                    }
                    callback.onPolicyLoaded(policyData);
                } else {
                    // The region is unknown, so the callback waits for the response or failure.
                    callbacks.add(callback);
                }
                break;
        }
    }

    public synchronized void removeCallback(ConsentCallback callback) {
        if (callback != null) {
            this.callbacks.remove(callback);
        }
    }

    @Override
    public void onNetworkChanged(final NetworkInfo info, boolean isConnected) {
        if (isConnected) {
            fetchPolicyIfNeeded();
        }
    }

    public void fetchPolicyIfNeeded() {
        // SENT blocks duplicate requests; FAILED or SUCCESS allow a refetch when the network comes
        // back.
        if (requestState == RequestState.SENT) return;
        EuRegion state = createState();
        if (state != EuRegion.UNDEFINED) {
            if (CommonUtils.needsGdprConsent(getContext())) {
                requestState = RequestState.SENT;
                storedRegion = state;
                requestGdprContinent();
            } else {
                // A known region that needs no fresh consent counts as success without a network
                // call.
                requestState = RequestState.SUCCESS;
                notifySuccess();
                markStarted();
            }
        } else {
            requestState = RequestState.SENT;
            storedRegion = state;
            requestGdprContinent();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("key_is_tac_accepted".equals(key)) {
            if (pendingListener != null) {
                pendingListener.onChanged(isActive());
                // The listener is called once; pendingListener stays set, but unregistering stops
                // further calls.
                PrefsHelper.getPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    }

    private enum RequestState {
        IDLE,
        SENT,
        SUCCESS,
        FAILED
    }
}
