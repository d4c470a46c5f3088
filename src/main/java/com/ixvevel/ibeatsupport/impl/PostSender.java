/*
 * Posts a payload string to Config.trackerUrl through HttpHelper and returns the response status
 * code, or 500 when any step throws. The payload is also printed to standard output before
 * sending.
 */
package com.ixvevel.ibeatsupport.impl;

import android.util.Log;

import com.ixvevel.ibeatsupport.cache2.HttpHelper;
import com.ixvevel.ibeatsupport.model.Config;
import com.ixvevel.ibeatsupport.request.Sender;

import java.net.HttpURLConnection;

public class PostSender implements Sender {

    // Holder for the lazily created singleton
    private static class PostSenderHolder {
        /**
         * Created on the first getInstance call through class initialization.
         */
        public static final PostSender instance = new PostSender();
    }

    private PostSender() {
    }

    public static PostSender getInstance() {
        return PostSenderHolder.instance;
    }

    @Override
    public int send(String data) {
        HttpURLConnection connection = null;
        int responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        System.out.println("url data is "+data);
        try {
            // Setup and the body write come before connect, since HttpURLConnection accepts
            // request settings only before it connects. getResponseCode then reads the reply.
            connection = HttpHelper.openConnection(Config.trackerUrl);
            HttpHelper.configure(connection);
            HttpHelper.writeData(connection, data);
            connection.connect();
            responseCode = connection.getResponseCode();
        } catch (Exception exDataWrite) {
            Log.i("sendDataToIBeatAPI", "Exception while Writing data to Stream-" + Log.getStackTraceString(exDataWrite));
            responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        } finally {
            // Runs on every path, including when openConnection threw and connection is still
            // null.
            HttpHelper.disconnect(connection);
        }

        return responseCode;
    }
}
