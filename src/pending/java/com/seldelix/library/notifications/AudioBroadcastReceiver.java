/*
 * Handles a broadcast that carries a serialized GrxRichPushMessage: when the event extra equals
 * audio it passes the message to AudioHelper.handleAudio, and in every case it then runs the base
 * receiver's onReceive.
 */
package com.seldelix.library.notifications;

import android.content.Context;
import android.content.Intent;

import com.seldelix.entity.notifications.GrxRichPushMessage;

import ce.Logger;

public class AudioBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.log("SeldeLixPush", "AudioBroadcastReceiver onReceive: ");


        final GrxRichPushMessage message =
                ((GrxRichPushMessage) intent.getSerializableExtra("message"));
        // Checking hasExtra first keeps equals from being called on a missing event extra.
        if (intent.hasExtra("event") && intent.getStringExtra("event").equals("audio")) {
            AudioHelper.handleAudio(context, message);
        }

        super.onReceive(context, intent);
    }
}
