// Stand-in (see GetAppsReferrerClient): the referrer details a store would hand back.
package com.miui.referrer.api;

public abstract class GetAppsReferrerDetails {
    public abstract String getInstallReferrer();

    public abstract String getInstallVersion();

    public abstract long getInstallBeginTimestampSeconds();

    public abstract long getInstallBeginTimestampServerSeconds();

    public abstract long getReferrerClickTimestampSeconds();

    public abstract long getReferrerClickTimestampServerSeconds();
}
