/*
 * onReceive accepts only SMS_RECEIVED broadcasts and splits them into SmsMessage parts with the
 * platform helper. It passes each part that has a body, and that the filters accept, to whichever
 * listener the constructor set. Each constructor sets one listener and leaves the other null.
 * isAccepted treats the filters as an any-match.
 */
package com.ixvevel.np.shared.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.List;

/**
 * Reads incoming SMS while an OTP screen is in front and hands each message that one of the
 * account filters accepts to the screen.
 */
public class SmsReceiver extends BroadcastReceiver {

    /** Accepts a message by its sender and its text. */
    public interface AccountFilter {
        boolean accept(String sender, String message);
    }

    public interface SmsListener {
        void onSmsReceived(String messageSender, String message);
    }

    public interface OtpListener {
        void onOtpReceived(String originatingAddress, String message);
    }

    private final List<AccountFilter> filters;
    private final SmsListener smsListener;
    private final OtpListener otpListener;

    public SmsReceiver(List<AccountFilter> filters, SmsListener listener) {
        this.filters = filters;
        this.smsListener = listener;
        this.otpListener = null;
    }

    public SmsReceiver(List<AccountFilter> filters, OtpListener listener) {
        this.filters = filters;
        this.smsListener = null;
        this.otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage sms : messages) {
            // Each part of a multipart text arrives as its own SmsMessage, so a listener may be
            // called several times for one text.
            if (sms == null) continue;
            String sender = sms.getOriginatingAddress();
            String body = sms.getMessageBody();
            // Parts without a body are dropped before the filters see them. A null sender still
            // reaches the filters.
            if (body == null || !isAccepted(sender, body)) continue;
            if (smsListener != null) smsListener.onSmsReceived(sender, body);
            if (otpListener != null) otpListener.onOtpReceived(sender, body);
        }
    }

    private boolean isAccepted(String sender, String body) {
        // A null list accepts everything. An empty list accepts nothing, because the loop finds no
        // match.
        if (filters == null) return true;
        for (AccountFilter filter : filters) {
            if (filter.accept(sender, body)) return true;
        }
        return false;
    }
}
