/*
 * Requests a full URL passed in as the payload and returns the HTTP status code, with 500 standing
 * for any local failure. The connection is wrapped by Firebase Performance so the call is
 * recorded, and it uses HttpURLConnection's default method, GET.
 */
package com.ixvevel.ibeatsupport.impl;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvevel.ibeatsupport.request.Sender;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetSender implements Sender {

    public static GetSender getInstance() {
        return GetSenderHolder.instance;
    }

    /**
     * This class is loaded only when getInstance first reads it, so class initialization creates
     * the single instance lazily and exactly once.
     */
    private static class GetSenderHolder {
        public static final GetSender instance = new GetSender();
    }

    /**
     * Hidden constructor for the singleton.
     */
    private GetSender() {

    }

    @Override
    public int send(String data) {
        URL url = null;
        HttpURLConnection con = null;
        // Stays 500 when the URL cannot be parsed or the connection fails, so callers get one
        // status for both local errors.
        int responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        try {
            url = new URL(data);
        } catch (MalformedURLException e) {
            Log.e("GetMethodCall", "Malformed Url formed" + data, e);
        }
        // A malformed URL was only logged above, and skipping here means no request is made.
        if (url != null) {
            try {
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // getResponseCode sends the request and reads the status line, and the body is
                // never read.
                responseCode = con.getResponseCode();
            } catch (IOException e) {
                Log.e("GetMethodCall", "IOException occurred while making a get call to IBeat", e);
            } finally {
                // con is null when openConnection or instrument threw, so disconnect runs only on
                // a real connection.
                if (con != null)
                    con.disconnect();
            }
        }
        return responseCode;
    }
}
