/*
 * Reads the broadcast's extras, puts the share URL on its own line after the text, and starts a
 * system chooser over a plain-text send intent.
 */
package com.ixvevel.np.shared.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvevel.np.shared.R;

/**
 * Share button of a push: opens the share sheet with the subject, text and share URL that
 * NotificationHelper put in the broadcast.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String url = intent.getStringExtra("shareurl");
        // Example: text "Headline" with url "u" becomes "Headline\nu", and a null text gives
        // "\nu"; an empty url leaves the text as it was, even when it is null.
        if (!TextUtils.isEmpty(url)) {
            text = (text == null ? "" : text) + "\n" + url;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra(Intent.EXTRA_SUBJECT))
                .putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK is needed because a receiver's context is not an activity.
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.text_share))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
