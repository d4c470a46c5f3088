/*
 * Gets one device location for a LocationCallback, handling the permission request, the
 * location-settings screen and delivery. start stores the callback, clears the delivered flag and
 * calls requestLocation. Without permission it asks for both location permissions with request
 * code 44, and the host must forward the result to onRequestPermissionsResult, which retries on
 * grant. With permission it registers for updates on every enabled provider and delivers the last
 * known fix, preferring GPS. locationDelivered lets only the first fix through each start, and
 * onLocationChanged removes the updates after a change.
 */
package com.ixvevel.np.shared.adcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.nplogger.AppLogger;

public class LocationHelper implements LocationListener {
    private final Context appContext;
    /**
     * Obtained in start from the callback's Activity, so requestLocation and onLocationChanged
     * need start to have run first.
     */
    private LocationManager locationManager;
    private LocationCallback callback;
    /**
     * Reset by each start and set after the first delivery, so later fixes are dropped until the
     * next start.
     */
    private boolean locationDelivered;

    public LocationHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private boolean hasLocationPermission() {
        // Both permissions must be granted (0 is PERMISSION_GRANTED); either one missing counts as
        // no permission.
        return ContextCompat.checkSelfPermission(this.appContext, "android.permission.ACCESS_COARSE_LOCATION") == 0
                && ContextCompat.checkSelfPermission(this.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    @SuppressLint("MissingPermission")
    private void requestLocation(Context context) {
        if (hasLocationPermission()) {
            if (isLocationEnabled()) {
                boolean isGpsEnabled = this.locationManager.isProviderEnabled("gps");
                boolean isNetworkEnabled = this.locationManager.isProviderEnabled("network");
                Location lastKnownNetworkLocation = null;
                Location lastKnownGpsLocation = null;

                if (isNetworkEnabled) {
                    // Zero time and distance limits request every update; the updates are
                    // registered before the last known fix is read.
                    this.locationManager.requestLocationUpdates("network", 0, 0.0F, this);
                    lastKnownNetworkLocation = this.locationManager.getLastKnownLocation("network");
                }

                if (isGpsEnabled) {
                    this.locationManager.requestLocationUpdates("gps", 0, 0.0F, this);
                    lastKnownGpsLocation = this.locationManager.getLastKnownLocation("gps");
                }

                // Returning here skips only the last known fix; the updates registered above still
                // reach onLocationChanged and deliver.
                if (this.callback.isLocationIgnored()) {
                    return;
                }

                // GPS is preferred. If both fixes are null, deliverLocation ignores the null and
                // delivery waits for an update.
                if (lastKnownGpsLocation != null) {
                    this.deliverLocation(lastKnownGpsLocation);
                } else {
                    this.deliverLocation(lastKnownNetworkLocation);
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The new-task flag lets the settings screen start from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            this.requestPermission();
        }
    }

    public static LocationHelper getInstance(Context context) {
        // The helper is provided by the app component, not created here.
        return ((AppComponent) ServiceLocator.getComponent(context)).getLocationManager();
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) this.appContext.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled when either provider is on.
        return locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");
    }

    private void requestPermission() {
        // Code 44 must match the check in onRequestPermissionsResult, or the result is ignored.
        ActivityCompat.requestPermissions(this.callback.getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 44);
    }

    private void notifyPermissionResult(String result) {
        if (this.callback != null) {
            this.callback.onPermissionResult(result);
        }
    }

    private void deliverLocation(Location location) {
        // A null fix or a second fix in the same start is dropped.
        if (this.callback != null && location != null && !this.locationDelivered) {
            this.callback.onLocationFound(location);
            this.locationDelivered = true;
        }
    }

    public void start(Context context, LocationCallback callback) {
        this.callback = callback;
        this.locationDelivered = false;

        if (this.locationManager == null) {
            // The manager is taken from the first start's Activity and reused on later starts.
            this.locationManager = (LocationManager) callback.getActivity().getSystemService(Context.LOCATION_SERVICE);
        }

        this.requestLocation(context);
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 44) {
            // Both the coarse and fine permissions must be granted before the location is requested.
            if (grantResults.length > 0 && hasLocationPermission()) {
                // "Allow" is reported before the location is requested again with the same
                // callback.
                this.notifyPermissionResult("Allow");
                this.requestLocation(context);
            } else {
                LocationCallback callback = this.callback;

                if (callback != null) {
                    // When the system will not show a rationale, the user is sent to the app
                    // settings screen with a toast instead of being told "Deny".
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(callback.getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", callback.getActivity().getPackageName(), null);
                            intent.setData(uri);
                            callback.getActivity().startActivity(intent);
                            Toast.makeText(callback.getActivity(), "Give the location permission from settings.", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            AppLogger.printException(ex);
                        }
                    } else {
                        this.notifyPermissionResult("Deny");
                    }

                    // onRequestFinished is called only on the denial paths, after either settings
                    // or "Deny"; the granted path does not call it.
                    callback.onRequestFinished();
                }
            }

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.deliverLocation(location);
        // All updates from both providers are removed after the first change.
        this.locationManager.removeUpdates(this);
    }

    /**
     * Provider status and enable or disable events do not affect the request; these bodies exist
     * only to complete LocationListener.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
