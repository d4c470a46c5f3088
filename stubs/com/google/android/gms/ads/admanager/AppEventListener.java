// Stand-in for play-services-ads (not served): app events sent by an Ad Manager creative.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
