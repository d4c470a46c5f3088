/* Stand-in for the phone-profile provider SDK (not served): it shares no profile unless a test arranged one. */
package com.truecaller.android.sdk;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

public class TruecallerSDK {
    private static TruecallerSDK instance;
    private static TrueProfile arrangedProfile;
    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        return instance;
    }

    /** Only a test calls this: the profile that the next request shares; null shares none. */
    public static void arrangeProfile(TrueProfile profile) {
        arrangedProfile = profile;
    }

    static boolean isProfileArranged() {
        return arrangedProfile != null;
    }

    public void setLocale(Locale locale) {
    }

    /**
     * Answers the callback at once with no consent screen, unlike the real SDK, which reports only
     * after its consent flow returns.
     */
    public void getUserProfile(FragmentActivity activity) {
        if (arrangedProfile != null) {
            scope.callback.onSuccessProfileShared(arrangedProfile);
        } else {
            scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_NOT_AVAILABLE));
        }
    }

    public void onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
    }
}
