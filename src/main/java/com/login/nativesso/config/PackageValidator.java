/*
 * Checks whether a package name and hash key appear together in the server's app list.
 * isValidPackage matches against the list already stored in preferences. verifyAndRegisterProvider
 * instead downloads a fresh list through requestAppList on a worker thread and waits for it; on a
 * match it records the update time, the package and the whole list. In both, the package name must
 * match exactly and the hash key ignoring case. The first entry matching both wins, and a list
 * that fails to parse yields false.
 */
package com.login.nativesso.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.login.nativesso.preferences.PreferenceHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageValidator {

    static String fetchAppList(Context context) {
        String appList = requestAppList(context);
        return appList;
    }

    /**
     * An entry with the right package but another hash does not stop the loop, so a later entry
     * for the same package can still match. A null package name or a missing stored list ends in a
     * caught exception and false.
     */
    public static boolean isValidPackage(Context context, String packageName, String hashKey) {
        String data = getStoredAppList(context);

        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (packageName.equals(jsonObject.optString("package"))) {
                    if (hashKey.equalsIgnoreCase(jsonObject.optString("hashkey"))) {

                        SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences(context);
                        LoginErrors.savePackage(packageName, preferences);
                        return true;
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Posts an empty JSON object with the stored channel as a header and returns the data.appList
     * array re-serialized as a string. It returns null on a non-200 code, a status other than
     * SUCCESS (compared ignoring case), malformed JSON or a network error.
     */
    private static String requestAppList(Context context) {
        String existingProviderData = null;
        try {

            String channel = PreferenceHelper.getInstance().getString("channel", context);
            URL url = new URL(ApiEndpoints.appListUrl);
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("channel", channel);
            conn.setRequestProperty("Content-Type", "application/json");
            // Timeouts are set before the output stream is opened, which connects.
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);

            OutputStream os = conn.getOutputStream();
            byte[] input = "{}".getBytes("utf-8");
            os.write(input, 0, input.length);

            final int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;

                StringBuffer response = new StringBuffer();
                // Lines are joined without separators, which does not change the JSON, since line
                // breaks there can only be whitespace between tokens.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                String result = response.toString();
                Logger.log("TotalResponse: " + result);

                JSONObject jsonObject = new JSONObject(result);
                // optString yields an empty string when status is absent, so a missing field fails
                // this test instead of throwing.
                if (jsonObject.optString("status").equalsIgnoreCase("SUCCESS")) {
                    JSONObject appListObject = jsonObject.getJSONObject("data");
                    JSONArray appListArray = appListObject.getJSONArray("appList");
                    existingProviderData = appListArray.toString();
                    Logger.log("AppList : " + existingProviderData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return existingProviderData;
    }

    /**
     * Blocks the caller for as long as the app list request takes; a null or empty result returns
     * false without parsing.
     */
    public static boolean verifyAndRegisterProvider(final Context context, String packageName, String hashKey) {
        // A one-element array lets the anonymous Runnable hand back its result, because captured
        // locals must be effectively final; join then makes the worker's write visible here.
        final String[] existingProviderData = new String[1];
        existingProviderData[0] = null;

        try {
            final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Log.e("Provider", "Uncaught exception: " + throwable);
                }
            };

            // Fetch the app list on a worker thread and wait for it to finish
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    existingProviderData[0] = fetchAppList(context);
                }
            });
            // Exceptions escaping the worker are only logged; the result then stays null and the
            // method returns false.
            myThread.setUncaughtExceptionHandler(handler);
            // Doing the request on another thread keeps network I/O off the calling thread, which
            // Android rejects on the main thread, while join keeps this method synchronous.
            myThread.start();
            myThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("existingProviderData: " + existingProviderData[0]);

        if (TextUtils.isEmpty(existingProviderData[0]))
            return false;

        try {
            JSONArray jsonArray = new JSONArray(existingProviderData[0]);
            Logger.log("existingProviderData Size: " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (packageName.equals(jsonObject.optString("package"))) {
                    Logger.log("yey");
                    if (hashKey.equalsIgnoreCase(jsonObject.optString("hashkey"))) {
                        Logger.log("Hash matched");

                        // Unlike isValidPackage, a fresh match also records the update time and
                        // stores the whole fetched list as provider data.
                        SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences(context);
                        AppInfo.recordUpdateTime(context);
                        LoginErrors.savePackage(packageName, preferences);
                        LoginErrors.saveProviderData(existingProviderData[0], preferences);
                        return true;
                    } else {
                        Logger.log("Hash not matched");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getStoredAppList(Context context) {
        SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences(context);
        String data = LoginErrors.readAppList(preferences);
        return data;
    }

}
