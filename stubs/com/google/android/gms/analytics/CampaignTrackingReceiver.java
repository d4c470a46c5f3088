// Stand-in for Google Analytics' install campaign receiver: the analytics back end that would
// record the install referrer as a campaign is not part of this build, so nothing is recorded.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
