/*
 * Loads a city-specific service model from the network for the city code kept in shared
 * preferences, and passes each new model to the registered listeners. The constructor registers
 * the manager as a preference listener, so a write to either city-code key runs fetchCityService
 * again. fetchCityService prefers the "cityServiceCode"/"cityServiceName" pair and falls back to
 * "pref_city_code"/"pref_city_display_name". Its request gives every model the player UrlConfig
 * and display name as it is created. A CityService response replaces the cached one and notifies
 * listeners, while onError does nothing, so a failed fetch leaves the previous model in place.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixvevel.np.data.model.city.CityService;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.shared.ui.PrefsHelper;

import app.request.JsonBodyModelRequest;

import java.util.HashSet;

public class CityServiceManager implements NetworkResponse.ResponseListener, NetworkResponse.ErrorListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private final Context appContext;
    private final CubeWidgetManager cubeWidgetManager;
    /**
     * HashSet iteration order is unspecified, so listeners are notified in no fixed order, and
     * adding the same listener twice keeps one entry.
     */
    private final HashSet<CityListener> listeners;
    private CityService cityService;

    public CityServiceManager(Context context) {
        // Only the application context is stored, so the manager holds no reference to the
        // Activity or other context it was built with.
        this.appContext = context.getApplicationContext();
        this.cubeWidgetManager = new CubeWidgetManager(context);
        this.listeners = new HashSet<>();
        // From this point, writes to either city-code key reach onSharedPreferenceChanged and
        // start a new fetch.
        PrefsHelper.getPrefs(context).registerOnSharedPreferenceChangeListener(this);
    }

    public static CityServiceManager getInstance(Context context) {
        // The single instance belongs to NavigationManager and is not created here.
        return NavigationManager.getInstance(context).getCityServiceManager();
    }

    private void notifyListeners() {
        if (this.listeners.size() <= 0) {
            return;
        }
        for (CityListener cityListener : this.listeners) {
            if (cityListener != null) {
                // Every listener receives the same cached model, read at notification time.
                cityListener.onCityServiceChanged(this.cityService);
            }
        }
    }

    private void setCityService(CityService cityService) {
        this.cityService = cityService;
        notifyListeners();
    }

    CubeWidgetManager getCubeWidgetManager() {
        return cubeWidgetManager;
    }

    public void fetchCityService() {
        SharedPreferences preferences = PrefsHelper.getPrefs(this.appContext);
        String cityCode = preferences.getString("cityServiceCode", null);
        String cityDisplayName = preferences.getString("cityServiceName", null);
        // Example: if "cityServiceCode" is missing or empty, both the code and the name come from
        // the "pref_city_*" keys, even when "cityServiceName" was set.
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = preferences.getString("pref_city_code", null);
            cityDisplayName = preferences.getString("pref_city_display_name", null);
        }
        // An effectively final copy is needed because the anonymous request subclass below
        // captures it.
        String finalCityDisplayName = cityDisplayName;
        // When neither key holds a code, no request is sent and the cached model and listeners are
        // left unchanged.
        if (!TextUtils.isEmpty(cityCode)) {
            final UrlConfig urlConfig = MasterFeedManager.getPlayerConfig(this.appContext);
            JsonBodyModelRequest<CityService> request = new JsonBodyModelRequest<CityService>(CityService.class, "", this, this) {

                @Override
                protected CityService newModelInstance() throws IllegalAccessException, InstantiationException {
                    // The base class builds the instance and the override attaches the config and
                    // display name before returning it, so every model from this request carries
                    // both.
                    CityService model = super.newModelInstance();
                    model.setConfig(urlConfig, finalCityDisplayName);
                    return model;
                }
            };
            // This manager is passed as both response and error listener, so the result comes back
            // through onResponse or onError.
            NavigationManager.getInstance(this.appContext).getRequestQueue().addWithRetryPolicy(request);
        }
    }

    void applyCityData(UrlConfig urlConfig) {
        // A null config is ignored; otherwise the cube widget manager fetches from the config's
        // cube-widget URL.
        if (urlConfig == null) {
            return;
        }

        cubeWidgetManager.fetchConfig(urlConfig.getCubeWidgetUrl(), false);
    }

    @Override
    public void onResponse(NetworkResponse response, Object object) {
        // Responses that are not a CityService are dropped without notifying anyone.
        if (object instanceof CityService) {
            setCityService((CityService) object);
        }
    }

    @Override
    public void onError(com.ixvevel.np.android.volley.VolleyError error) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared case-insensitively, and changes to the display-name keys alone do not
        // trigger a fetch.
        if (key.equalsIgnoreCase("pref_city_code") || key.equalsIgnoreCase("cityServiceCode")) {
            this.fetchCityService();
        }
    }

    public interface CityListener {
        /**
         * In this class the argument is always the non-null CityService just received, passed as
         * Object.
         */
        void onCityServiceChanged(Object data);
    }
}
