/*
 * Fragment with an empty layout that works out the user's country code, asks
 * ChannelVisibilityManager about a channel for that country, then sends a local
 * ACTION_CHANNEL_VISIBILITY_FETCHED broadcast and dismisses itself. Binding the view starts
 * loadCountry, which tries in turn a cached code younger than eight hours, the geo URL service,
 * the network country from TelephonyManager, and finally the device location reverse-geocoded
 * through the Google geocoding web service. The location path needs a one-time inline prompt in
 * parentLayout and the runtime permission (request code 125). When no provider is on, it also
 * needs a GoogleApiClient settings check, whose resolution returns through request code 126 or the
 * ACTION_ACTIVITY_RESULT receiver. Most paths end in saveCountryCode or finishActivity, and the
 * dismissed flag limits dismissal to one.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.JsonObjectRequest;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.dottedline.CountryResponse;
import com.ixvevel.np.data.model.livetv.LiveStatus;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.ChannelVisibilityManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.NewUserPermissionDialogBinding;
import com.ixvevel.np.shared.dialogs.PermissionDialogs;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TaskCallback;

import app.request.JsonBodyModelRequest;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDialogFragment extends BaseFragment<LocationDialogFragment.ChannelViewHolder> implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  private UrlConfig urlConfig;
  private String channelId;
  private PublicationId edition;
  /**
   * Run once and cleared by broadcastCountryFetched, and dropped in onDestroy.
   */
  private TaskCallback pendingTask;
  private LocationManager locationManager;
  private GoogleApiClient apiClient;
  /**
   * Set only after dismiss succeeds, so finishActivity acts at most once.
   */
  private boolean dismissed;
  /**
   * Filled from the country service's city or the geocoded locality; region comes from the
   * first-level administrative area.
   */
  private String locality;
  private String region;
  private ProgressDialog progressDialog;
  /**
   * Read from the dialog_cancel argument and OR-ed into every progress dialog's cancelable flag.
   */
  private boolean cancelable = false;
  private int channelItemClick;
  private boolean playVideoOnClick;
  /**
   * Registered in onStart and unregistered in onStop, so results broadcast while the fragment is
   * stopped are not seen.
   */
  private final BroadcastReceiver activityResultReceiver = new BroadcastReceiver() {


    @Override
    public void onReceive(final Context context, final Intent intent) {
      // Posts to the fragment's handler so that handleActivityResult runs as a separate step on
      // the handler's thread rather than inside onReceive.
      getHandler().post(new Runnable() {
        public void run() {
          handleActivityResult(intent);
        }
      });

    }

    // Re-checks the providers after another screen reports an activity result, for example after
    // the user turns location on.
    private void handleActivityResult(Intent intent) {
      if ("ACTION_ACTIVITY_RESULT".equalsIgnoreCase(intent.getAction())) {
        checkLocationProviders();

      }
    }
  };

  public void setUrlConfig(UrlConfig urlConfig) {
    this.urlConfig = urlConfig;
  }

  /**
   * The argument is OR-ed with the field, so a fragment created with dialog_cancel true always
   * gets a cancelable dialog. Each call creates and shows a new dialog.
   */
  public void showProgressDialog(boolean cancelable, String message) {
    cancelable = cancelable || this.cancelable;
    this.progressDialog = ProgressDialog.show(getActivity(), "", message, true,
        cancelable);
  }

  /**
   * Passing null with cached true writes nothing to prefs, because saveCountryCode needs a
   * non-empty code. The flow then goes on to broadcast a null country.
   */
  private void showLocationError(VolleyError volleyError) {
    hideProgress();
    AppUtils.showErrorToast(getActivity(), edition, volleyError);
    saveCountryCode(null, true);
  }

  /**
   * An exception during dismiss is logged and leaves dismissed false, so a later call tries again.
   */
  @Override
  protected void finishActivity() {
    if (dismissed) return;
    try {
      hideProgress();
      dismiss();
      dismissed = true;
    } catch (Exception e) {
      AppLogger.printException(e);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    startLocationUpdates();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // Only shows the toast while attached, but finishActivity always runs.
    if (getActivity() != null && isAdded()) {
      AppUtils.showToastText(getActivity(), "Enable your GPS Location");
    }
    finishActivity();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    AppUtils.showToastText(getActivity(), "Enable your GPS Location");
    finishActivity();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activty_empty;
  }

  @Override
  protected ChannelViewHolder createViewHolder(View mRootView) {
    return new ChannelViewHolder(mRootView);
  }


  @Override
  protected void bindViewHolder(ChannelViewHolder mViewHolder, Bundle savedInstanceState) {
    super.bindViewHolder(mViewHolder, savedInstanceState);
    loadCountry();

  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // returning from the location settings resolution
      case 126:
        checkLocationProviders();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the edition from the language_id and publication_id keys that BundleBuilder.putEdition
    // writes. Without arguments, edition stays null, and later toasts that read edition.languageId
    // depend on it.
    Bundle args = getArguments();
    if (args != null) {
      edition = BundleBuilder.getEdition(args);
      channelId = args.getString("channel_id");
      channelItemClick = args.getInt("channel_item_click");
      playVideoOnClick = args.getBoolean("play_video_on_click", false);
      cancelable = args.getBoolean("dialog_cancel", false);
    }
    // Created but not shown; showProgress replaces it with a new dialog on each call.
    progressDialog = new ProgressDialog(getActivity());
    dismissed = false;
  }

  @Override
  public void onDestroy() {
    stopLocationUpdates();
    pendingTask = null;
    super.onDestroy();

  }

  @Override
  public void onLocationChanged(Location location) {
    onLocationReceived(location);
  }

  /**
   * Stops all listeners before geocoding, so the first fix reported wins and later updates are
   * ignored.
   */
  private void onLocationReceived(Location location) {
    stopLocationUpdates();
    reverseGeocode(location);
  }

  /**
   * Removal is skipped when no location permission is held, and the GoogleApiClient is
   * disconnected only inside that branch. Any exception is logged and swallowed.
   */
  private void stopLocationUpdates() {
    try {
      if (locationManager != null) {
        if (AppUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) || AppUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
          locationManager.removeUpdates(this);
          if (apiClient != null && (
              apiClient.isConnected() ||
                  apiClient.isConnecting())
              ) {
            apiClient.disconnect();
          }

        }
      }
    } catch (Exception e) {
      AppLogger.printException(e);
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // 125 is the code used by requestPermissions in requestLocationPermission. An empty
    // grantResults array, as on a cancelled request, matches no branch and does nothing.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 125) {
      // A denial with no rationale to show is treated as "never ask again": it shows the fallback
      // toast and finishes without sending the visibility broadcast.
      if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        showLocationFallback();
        trackPermissionEvent("Permission-Location-Os", "Never show");
      } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        trackPermissionEvent("Permission-Location-Os", "allow");
        requestLocation();
      } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
        trackPermissionEvent("Permission-Location-Os", "Deny");
        showLocationFallback();
      }
    }
  }

  @Override
  public void onStart() {

    super.onStart();
    IntentFilter intentFilter = new IntentFilter();

    intentFilter.addAction("ACTION_ACTIVITY_RESULT");
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(activityResultReceiver, intentFilter);

  }

  @Override
  public void onStop() {
    super.onStop();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activityResultReceiver);

  }

  /**
   * The fused listener registered here does nothing; the location is obtained when the settings
   * check succeeds and requestLocation runs again. Without a location permission, nothing happens
   * and the fragment stays open.
   */
  protected void startLocationUpdates() {
    if (AppUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) || AppUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
      final LocationRequest mLocationRequest = new LocationRequest();
      // Interval is 10 s and the fastest interval is 5 s.
      mLocationRequest.setInterval(10000);
      mLocationRequest.setFastestInterval(5000);
      mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

      LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

      PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
      try {
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, new com.google.android.gms.location.LocationListener() {
          @Override
          public void onLocationChanged(Location location) {

          }
        });

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

          @Override
          public void onResult(LocationSettingsResult locationSettingsResult) {
            handleSettingsResult(locationSettingsResult);

          }
        });
      } catch (Exception e) {
        // If the fused request throws, the user sees the no-location toast and the fragment
        // closes.
        AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getToastNoLocationDetected());
        finishActivity();
        AppLogger.printException(e);
      }
    }
  }

  /**
   * Without a location permission, this skips straight to a null country. With network or GPS
   * enabled, it registers for updates and also uses the last known fix at once. The network
   * provider comes first, and GPS is registered only when the network had no last fix.
   */
  public void requestLocation() {
    if (AppUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) || AppUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
      showProgress(false, getString(R.string.please_wait));
      // Acquire a reference to the system Location Manager
      Location currentLocation = null;
      try {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Register the listener with the Location Manager to receive
        // location updates

        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


        if (isNetworkProviderEnabled || isGPSEnabled) {
          if (isNetworkProviderEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

          }
          if (isGPSEnabled) {
            if (currentLocation == null) {

              locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
              currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
          }

        } else {
          // With neither provider enabled, control passes to GoogleApiClient; onConnected
          // continues the flow, so this method returns without reporting a location.
          apiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
          apiClient.connect();
          return;
        }
      } catch (Exception e) {
        AppLogger.printException(e);
        hideProgress();
      }

      // Still reached after an exception, and with a null location when no last-known fix exists.
      // onLocationReceived then removes the updates just registered and reports a null country.
      onLocationReceived(currentLocation);

    } else {
      saveCountryCode(null, false);
    }
  }

  /**
   * The code is written to prefs, with the current time used for the eight-hour expiry in
   * loadCountry, only when it is non-empty and cached is true. Cached codes reloaded by
   * loadCountry pass false, so their timestamp is not renewed. The visibility fetch always
   * follows.
   */
  private void saveCountryCode(String countryCode, boolean cached) {
    if (!TextUtils.isEmpty(countryCode) && cached) {
      SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("pref_country_code", countryCode);
      editor.putLong("pref_country_last_date", System.currentTimeMillis());
      editor.apply();
    }
    fetchCountryFromSource(countryCode);
  }

  /**
   * Broadcasts null without a network call when there is no config, no visibility URL or no
   * country code. Otherwise, every "<cc>" in the URL is replaced with the code.
   */
  private void fetchCountryFromSource(final String countryCode) {
    showProgress(false, getString(R.string.please_wait));
    if (urlConfig == null || TextUtils.isEmpty(urlConfig.getChannelVisibilityUrl()) || TextUtils.isEmpty(countryCode)) {
      hideProgress();
      broadcastCountryFetched(null);
      return;
    }
    String url = urlConfig.getChannelVisibilityUrl();
    url = url.replaceAll("<cc>", countryCode);
    ChannelVisibilityManager.getManager(getActivity()).fetchChannelVisibility(getRequestManager(), url, channelId, new ChannelVisibilityManager.ChannelVisibilityCallback() {
      @Override
      public void onVisibilityLoaded(LiveStatus status) {
        hideProgress();
        // On success the country code is broadcast; on failure a toast is shown and null is
        // broadcast, so listeners cannot tell a failure from an unknown country.
        broadcastCountryFetched(countryCode);
      }

      @Override
      public void onVisibilityFailed(com.ixvevel.np.android.volley.VolleyError error) {
        hideProgress();
        AppUtils.showErrorToast(getActivity(), edition, error);
        broadcastCountryFetched(null);
      }
    });
  }

  /**
   * The pending task runs before the broadcast is sent. finishActivity comes last, because
   * getActivity would return null after the fragment is dismissed.
   */
  private void broadcastCountryFetched(String cc) {
    if (pendingTask != null) {
      pendingTask.onDone();
      pendingTask = null;
    }
    Intent intent = new Intent("ACTION_CHANNEL_VISIBILITY_FETCHED");
    intent.putExtra("country_code", cc);
    intent.putExtra("channel_id", channelId);
    intent.putExtra("channel_item_click", channelItemClick);
    intent.putExtra("play_video_on_click", playVideoOnClick);
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    finishActivity();

  }

  /**
   * Does nothing until requestLocation has created locationManager. If both providers are still
   * off, the no-location toast is shown and the fragment closes.
   */
  private void checkLocationProviders() {
    if (locationManager != null && getActivity() != null) {

      showProgress(false, getString(R.string.please_wait));

      boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      if (!isNetworkProviderEnabled && !isGPSEnabled) {
        AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getToastNoLocationDetected());
        finishActivity();
      } else {
        requestLocation();
      }
    }
  }

  /**
   * A null location ends the flow with a null country. Otherwise the latitude and longitude are
   * sent to the geocoding JSON endpoint, and the reply goes to parseGeocodeResponse or
   * showLocationError.
   */
  private void reverseGeocode(Location location) {
    if (location == null) {
      saveCountryCode(null, false);
      logCountryFetch("Location is " + location);
      return;
    }
    showProgress(false, getString(R.string.please_wait));
    String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&sensor=true";
    logCountryFetch(url);

    VolleyRequest<JSONObject> request = new JsonObjectRequest(url, null,
        (networkResponse, response) -> onGeocodeResponse(networkResponse, response),
        error -> showLocationError(error));
    request.setPriority(VolleyRequest.Priority.NORMAL);
    getRequestManager().addWithRetryPolicy(request);

  }

  private void onGeocodeResponse(NetworkResponse networkResponse, JSONObject response) {
    hideProgress();
    parseGeocodeResponse(response);

  }

  /**
   * Only the first result is inspected, and only the first entry of each component's types array
   * is compared. For example, a component whose types begin with country supplies shortName from
   * its short_name, locality supplies shortName_Loc, and administrative_area_level_1 supplies
   * longName from long_name.
   */
  private void parseGeocodeResponse(JSONObject response) {
    String shortName = null;
    String shortName_Loc = null;
    String longName = null;
    try {
      if (response.getString("status").equalsIgnoreCase("OK")) {
        JSONArray addressComponents = response.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
        for (int i = 0; i < addressComponents.length(); i++) {
          JSONObject addressElement = addressComponents.getJSONObject(i);

          String addressNameTemp = addressElement.getString("long_name");

          JSONArray addressTypes = addressElement.getJSONArray("types");
          String addressType = addressTypes.getString(0);

          if (!TextUtils.isEmpty(addressNameTemp)) {
            if (addressType.equalsIgnoreCase("country")) {
              shortName = addressElement.getString("short_name");
            }

            if (addressType.equalsIgnoreCase("locality")) {
              shortName_Loc = addressElement.getString("short_name");
            }

            if (addressType.equalsIgnoreCase("administrative_area_level_1")) {
              longName = addressElement.getString("long_name");
            }
          }

          // Stops scanning once all three values are found; if none are found, the whole list is
          // walked.
          if (!TextUtils.isEmpty(shortName) && !TextUtils.isEmpty(shortName_Loc) && !TextUtils.isEmpty(longName)) {
            break;
          }
        }
      }
    } catch (Exception exc) {
    }
    // A parsing exception is swallowed, so any values found before it are kept, and
    // saveCountryCode still runs, with null when no country was seen.
    if (!TextUtils.isEmpty(longName)) {
      region = longName;
    }
    if (!TextUtils.isEmpty(shortName_Loc)) {
      locality = shortName_Loc;
    }
    saveCountryCode(shortName, true);
  }

  /**
   * Returns the ISO country of the current mobile network, which can be empty, for example without
   * a SIM or on Wi-Fi-only devices.
   */
  public String getNetworkCountry() {
    TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getNetworkCountryIso();
  }

  /**
   * Order of sources: a cached code younger than 28800 s, then the geo URL service, then
   * resolveCountry's network country and location fallback. A missing timestamp reads as -1, so
   * the difference is huge and the code counts as expired; for example, a code saved nine hours
   * ago gives 32400 and is dropped.
   */
  private void loadCountry() {

    SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
    String currentCountryCode = prefs.getString("pref_country_code", null);
    if (!TextUtils.isEmpty(currentCountryCode)) {
      long cachedTime = prefs.getLong("pref_country_last_date", -1);
      long now = new Date().getTime();
      int diff = (int) ((now - cachedTime) / 1000);
      if (diff > 28800) {//8 hrs
        currentCountryCode = null;
      }
    }
    if (!TextUtils.isEmpty(currentCountryCode)) {
      // A fresh cached code is passed with cached false, so its timestamp is kept and it still
      // expires eight hours after it was first saved.
      saveCountryCode(currentCountryCode, false);
      return;
    }

    String geoUrl = null;
    if (urlConfig != null) geoUrl = urlConfig.getGeoUrl();
    if (TextUtils.isEmpty(geoUrl)) {
      resolveCountry(null);
      return;
    }

    showProgress(false, getString(R.string.please_wait));
    // Always true here, because an empty geoUrl already returned above.
    if (!TextUtils.isEmpty(geoUrl)) {
      requestCountryJson(geoUrl, getRequestManager(), new ResponseCallback() {
        @Override
        public void onResponse(Object object) {
          handleCountryResponse(object);
        }
      });
    } else {
      resolveCountry(null);
    }
  }

  /**
   * Errors reach this method as VolleyError objects through the same callback, so the instanceof
   * check sends them down the null-country path.
   */
  private void handleCountryResponse(Object object) {
    if (object instanceof CountryResponse) {
      CountryResponse co = (CountryResponse) object;
      locality = co.getCity();
      resolveCountry(co.getCountryCode());
    } else {
      resolveCountry(null);
    }
  }

  /**
   * Both the parsed CountryResponse and a VolleyError go to the single onResponse(Object)
   * callback. Exceptions thrown by the callback are logged rather than passed on to Volley.
   */
  public static void requestCountryJson(String url, NetworkRequest requestManager, final ResponseCallback responseCallback) {
    VolleyRequest<CountryResponse> request = new JsonBodyModelRequest<>(CountryResponse.class, url, (networkResponse, response) -> {
      try {
        responseCallback.onResponse(response);
      } catch (Exception e) {
        AppLogger.printException(e);
      }
    }, error -> {
      try {
        responseCallback.onResponse(error);
      } catch (Exception e) {
        AppLogger.printException(e);
      }
    });

    request.setPriority(VolleyRequest.Priority.NORMAL);
    requestManager.addWithRetryPolicy(request);
  }

  /**
   * Falls back to the network country when the server gave none; only when both are empty does it
   * turn to device location.
   */
  private void resolveCountry(String countryFromServer) {
    String cc = TextUtils.isEmpty(countryFromServer) ? getNetworkCountry() : countryFromServer;
    if (TextUtils.isEmpty(cc)) {
      requestLocationPermission();
    } else {
      saveCountryCode(cc, true);
    }
  }

  /**
   * The prompt text comes from the feed's location permission string. Accepting asks for
   * ACCESS_FINE_LOCATION, or goes straight to requestLocation if it is already granted; declining
   * gives a null country.
   */
  private void requestLocationPermission() {
    hideProgress();
    String locationPermissionMessage = MasterFeedManager.getFeedState(getActivity()).getPermission_location();
    showPermissionPrompt(getActivity(), 1002, PublicationId.fromContext(getActivity()), locationPermissionMessage, new PermissionDialogs.PermissionCallback() {

      @Override
      public void onPositive() {
        // Nothing happens if the fragment was detached during the 200 ms delay before the callback
        // runs.
        if (getActivity() != null && isAdded() && getViewHolder() != null) {
          if (!AppUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (getActivity() != null && isAdded() && getViewHolder() != null)
              requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 125);
          } else {
            requestLocation();
          }
        }

      }

      @Override
      public void onNegative() {
        saveCountryCode(null, false);
      }
    });
  }

  private void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
  }

  /**
   * Despite its name, this calls onPositive at once, so the settings resolution starts without an
   * in-app prompt.
   */
  private void denyPrompt(final PermissionDialogs.PermissionCallback callback) {
    callback.onPositive();
  }

  /**
   * Clears the inline prompt, then runs the callback after 200 ms on the fragment's handler.
   */
  private void onPromptAcceptClicked(final PermissionDialogs.PermissionCallback callback, View view) {
    getViewHolder().parentLayout.setVisibility(View.GONE);
    getViewHolder().parentLayout.removeAllViews();
    getHandler().postDelayed(callback::onPositive, 200);
  }

  private void onPromptDeclineClicked(final PermissionDialogs.PermissionCallback callback, View view) {
    getViewHolder().parentLayout.setVisibility(View.GONE);
    getViewHolder().parentLayout.removeAllViews();
    getHandler().postDelayed(callback::onNegative, 200);
  }

  /**
   * The prompt is shown only the first time for a request code; the preference
   * "permission_dialog_" plus the code, here 1002, is set false straight away. After that,
   * onPositive runs directly. An empty message falls back to PermissionDialogs' default text for
   * the code.
   */
  private void showPermissionPrompt(Context context, int permissionRequestCode, PublicationId edition, CharSequence permissionMessage, PermissionDialogs.PermissionCallback callback) {
    String permissionDialogKey = "permission_dialog_" + permissionRequestCode;
    SharedPreferences prefs = PrefsHelper.getPrefs(context);
    if (prefs.getBoolean(permissionDialogKey, true)) {
      hideProgress();
      prefs.edit().putBoolean(permissionDialogKey, false).apply();
      CharSequence dialogMessage = TextUtils.isEmpty(permissionMessage) ? PermissionDialogs.getDialogMessage(MasterFeedManager.getFeedState(context), permissionRequestCode) : permissionMessage;
      NewUserPermissionDialogBinding base = NewUserPermissionDialogBinding.inflate(LayoutInflater.from(context));
      base.messageText.setLanguage(edition.languageId);
      base.okText.setLanguage(edition.languageId);
      base.cancelText.setLanguage(edition.languageId);
      LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
      base.messageText.setText(dialogMessage);
      base.okText.setText(localizedStrings.getDialogOk());
      base.cancelText.setText(localizedStrings.getDialogCancel());
      base.okText.setOnClickListener(v -> onPromptAcceptClicked(callback, v));
      base.cancelText.setOnClickListener(v -> onPromptDeclineClicked(callback, v));
      getViewHolder().parentLayout.removeAllViews();
      getViewHolder().parentLayout.addView(base.getRoot());
      getViewHolder().parentLayout.setVisibility(View.VISIBLE);
    } else {
      callback.onPositive();
    }
  }

  /**
   * SUCCESS starts the location request; RESOLUTION_REQUIRED opens the system dialog, which
   * returns through request code 126; SETTINGS_CHANGE_UNAVAILABLE closes the fragment. Other
   * status codes do nothing.
   */
  private void handleSettingsResult(final LocationSettingsResult locationSettingsResult) {
    final Status status = locationSettingsResult.getStatus();
    switch (status.getStatusCode()) {
      case LocationSettingsStatusCodes.SUCCESS:
        requestLocation();
        break;
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
        // Location settings can be fixed by showing the user the resolution dialog
        denyPrompt(new PermissionDialogs.PermissionCallback() {
          @Override
          public void onPositive() {
            try {
              hideProgress();
              if (getActivity() != null) {
                // Exceptions from starting the resolution are swallowed, leaving the fragment open
                // with its progress dialog hidden.
                status.startResolutionForResult(getActivity(), 126);
              }

            } catch (Exception e) {
            }
          }

          @Override
          public void onNegative() {
            if (getActivity() != null) {
              AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getToastNoLocationDetected());
              finishActivity();
            }
          }
        });

        break;
      case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
        AppUtils.showToastText(getActivity(), "Enable your GPS Location");
        finishActivity();
        break;
    }
  }

  /**
   * Does nothing when detached. Otherwise it shows the no-location toast in the edition's language
   * and closes the fragment without the visibility broadcast.
   */
  private void showLocationFallback() {
    String defaultRegion = null;
    if (getActivity() != null) {
      LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(this.getActivity());
      defaultRegion = localizedStrings.getToastNoLocationDetected();
      AppUtils.showShortToast(edition.languageId, this.getActivity(), defaultRegion);
      this.finishActivity();
    }
  }

  private void trackPermissionEvent(String category, String action) {
    AnalyticsTracker.trackEventWithCategory(getActivity(), category,
        "Tap", action);
  }


  /**
   * The current dialog, if shown, is dismissed before a new one is shown, so only one progress
   * dialog is visible. Exceptions such as a detached activity are ignored.
   */
  private void showProgress(boolean forceCancelable, String message) {
    boolean cancelable = forceCancelable || this.cancelable;
    try {
      if (progressDialog == null) {
        showProgressDialog(cancelable, message);
      } else if (progressDialog.isShowing()) {
        progressDialog.dismiss();
        showProgressDialog(cancelable, message);
      } else {
        showProgressDialog(cancelable, message);
      }
    } catch (Exception ignored) {
    }
  }

  private void logCountryFetch(String message) {
    AppLogger.debug("CountryFetch", message);
  }

  /**
   * Takes either a CountryResponse or a VolleyError, so receivers must check the type.
   */
  public interface ResponseCallback {
    void onResponse(Object object);
  }

  /**
   * parentLayout hosts the inline permission prompt built in showPermissionPrompt.
   */
  protected static class ChannelViewHolder extends BaseFragment.ViewHolder {
    private final LinearLayout parentLayout;

    public ChannelViewHolder(View view) {
      super(view);
      parentLayout = view.findViewById(R.id.ll_parent);
    }
  }
}
