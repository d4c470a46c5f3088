/*
 * Callbacks through which LocationHelper gets its host Activity and reports permission results,
 * found locations and the end of a request.
 */
package com.ixvevel.np.shared.adcontrol;

import android.app.Activity;
import android.location.Location;

public interface LocationCallback {
    Activity getActivity();
    boolean isLocationIgnored();

    void onLocationFound(Location location);

    void onPermissionResult(String result);

    void onRequestFinished();
}
