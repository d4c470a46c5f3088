// Stand-in for Google's instance-ID service (play-services-iid is not served): the service that
// hands out registration tokens can't be reached, so getToken fails as it does without it.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) instance = new InstanceID();
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
