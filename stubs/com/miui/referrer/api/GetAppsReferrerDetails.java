/*
 * Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer:homereferrer, not served
 * by any registry). This file: the referrer details the store would hand back.
 */
package com.miui.referrer.api;

public class GetAppsReferrerDetails {

    private final String installReferrer;
    private final String installVersion;
    private final long referrerClickTimestampSeconds;
    private final long referrerClickTimestampServerSeconds;
    private final long installBeginTimestampSeconds;
    private final long installBeginTimestampServerSeconds;

    public GetAppsReferrerDetails(String installReferrer, String installVersion,
                                  long referrerClickTimestampSeconds, long referrerClickTimestampServerSeconds,
                                  long installBeginTimestampSeconds, long installBeginTimestampServerSeconds) {
        this.installReferrer = installReferrer;
        this.installVersion = installVersion;
        this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
        this.referrerClickTimestampServerSeconds = referrerClickTimestampServerSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
        this.installBeginTimestampServerSeconds = installBeginTimestampServerSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return referrerClickTimestampServerSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginTimestampServerSeconds;
    }
}
