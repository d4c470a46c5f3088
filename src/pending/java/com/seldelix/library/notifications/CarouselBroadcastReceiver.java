/*
 * Routes carousel navigation broadcasts. When an event extra is present, it reads the index and
 * the GrxRichPushMessage, creates a CarouselHelper for the message, calls onLeft or onRight for
 * the left and right events, and then runs the base receiver's onReceive. Intents without an event
 * extra are only logged and never reach the base call.
 */
package com.seldelix.library.notifications;

import android.content.Context;
import android.content.Intent;

import com.seldelix.entity.notifications.GrxRichPushMessage;

import ce.Logger;
import yd.CarouselHelper;

public class CarouselBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log("SeldeLixPush", "Testbroadcast receiver");
        if (intent.hasExtra("event")) {
            String event = intent.getStringExtra("event");
            // A missing index extra defaults to 0.
            int index = intent.getIntExtra("index", 0);
            Logger.log("SeldeLixPush", "Testbroadcast event: " + event);
            Logger.log("SeldeLixPush", "Testbroadcast index: " + index);
            final GrxRichPushMessage message =
                    ((GrxRichPushMessage) intent.getSerializableExtra("message"));

            // Any event other than left or right calls no helper but still reaches the base
            // onReceive.
            if (event.equals("left")) {
                CarouselHelper carouselHelper = CarouselHelper.create(context, message);
                carouselHelper.onLeft(context, message, intent, index);

            } else if (event.equals("right")) {
                CarouselHelper carouselHelper = CarouselHelper.create(context, message);
                carouselHelper.onRight(context, message, intent, index);
            }

            super.onReceive(context, intent);
        }

    }


}
