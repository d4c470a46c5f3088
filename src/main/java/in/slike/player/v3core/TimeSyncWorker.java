/*
 * WorkManager job that fetches a time server's reply and derives a latency value from it. The
 * constructor picks the URL list, and startWork runs syncTime once on a new single-thread
 * executor, then completes the returned future with its result. syncTime follows redirects by hand
 * and reads a plain numeric body. It stores the server time and computed latency in shared
 * preferences and also returns both as output data.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SharedPrefsUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

public class TimeSyncWorker extends ListenableWorker {

    String TAG = getClass().getSimpleName();

    private String[] arrUrls;

    /**
     * Uses the "tuarr" string array from the input data when present; otherwise it falls back to
     * two built-in endpoints, one https and one http.
     */
    public TimeSyncWorker(Context context, WorkerParameters params) {
        super(context, params);

        Data inputData = params.getInputData();
        boolean tusSet = false;
        if (inputData != null) {
            arrUrls = inputData.getStringArray("tuarr");
            tusSet = arrUrls != null;
        }
        if (!tusSet)
            arrUrls = new String[]{"https://livelogs.example/time", "http://livelogs.example/time"};
    }

    @Override
    @SuppressLint("RestrictedApi")
    public com.google.common.util.concurrent.ListenableFuture<Result> startWork() {

        // Completed from the executor thread once syncTime returns; syncTime catches its own
        // exceptions, so it yields either success or failure.
        androidx.work.impl.utils.futures.SettableFuture future = androidx.work.impl.utils.futures.SettableFuture.create();

        Executors.newSingleThreadExecutor().execute(() -> {
            String url;
            // Picks one URL at random, calling randInt with bounds 0 and len - 1.
            int len = arrUrls.length;
            if (len == 0)
                url = arrUrls[0];
            else
                url = arrUrls[CoreUtilsBase.randInt(0, len - 1)];
            future.set(syncTime(url));
        });

        return future;
    }

    private Result syncTime(String timeURL) {
        try {
            URL url = new URL(timeURL);
            long startTime = 0, endTime = 0, servertime = 0;
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Redirects are handled inside the loop instead, so each hop's Set-Cookie can be
            // passed on as Cookie.
            connection.setInstanceFollowRedirects(false);
            for (int i = 0; i < 6; i++) {   //Upto 5 redirects
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    startTime = System.currentTimeMillis();    //time when content read starts
                    String inputLine;
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    endTime = System.currentTimeMillis();
                    br.close();

                    String str = sb.toString();

                    // A 200 body containing "URL=" is treated as a page-level redirect. The target
                    // is cut out, a new connection is opened and the buffer is cleared, so only
                    // the final body is parsed as the time.
                    if (str.contains("URL=")) {
                        try {
                            // The cut starts just after "URL="; the replaceAll calls strip quotes.
                            int beginIndex = sb.indexOf("URL=") + 4;
                            int endIndex = sb.indexOf("\"", beginIndex);
                            String finalurl = str.substring(beginIndex, endIndex).replaceAll("\"", "").replaceAll("'", "");
                            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(finalurl).openConnection());
                            connection.setInstanceFollowRedirects(false);
                            sb = new StringBuilder();
                            continue;
                        } catch (Exception ignored) {
                        }
                    } else {
                        break;
                    }
                } else if (response == HttpURLConnection.HTTP_MOVED_TEMP
                        || response == HttpURLConnection.HTTP_MOVED_PERM
                        || response == HttpURLConnection.HTTP_SEE_OTHER) {

                    // Follows the Location header and copies Set-Cookie onto the next request as
                    // Cookie.
                    String newUrl = connection.getHeaderField("Location");
                    final String cookies = connection.getHeaderField("Set-Cookie");

                    // open the new connection again
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestProperty("Cookie", cookies);

                }
            }

            // If the body is not a number, latency and servertime stay 0, nothing is stored, and
            // success is still returned with those zeros.
            long latency = 0;

            try {
                servertime = Long.parseLong(sb.toString());
                // latency is server time minus the read-start time, less the time elapsed since
                // the read finished. For example, startTime 1000, endTime 1040, servertime 1500
                // and a current time of 1050 give 1500 - 1000 - 10 = 490.
                latency = servertime - startTime;

                long clienttime2 = System.currentTimeMillis() - endTime;
                latency = latency - clienttime2;

                SharedPrefsUtils.setLongPreference(getApplicationContext(), "satimesyncservertime", servertime);
                SharedPrefsUtils.setLongPreference(getApplicationContext(), "satimesynclatency", latency);

                if (ConfigLoader.showLogs)
                    Log.d("SASENT", "s: " + servertime + "l:" + System.currentTimeMillis() + " server: " + latency + " : latency: " + servertime);

            } catch (Exception ignored) {
            }

            Data adSessionId = new Data.Builder()
                    .putLong("latency", latency)
                    .putLong("servertime", servertime)
                    .build();
            return Result.success(adSessionId);

        } catch (Exception e) {

            // Exceptions from building the URL or using a connection land here and return failure
            // with a fixed message and error code 404.
            Data errorData = new Data.Builder()
                    .putString("error", "Error while time syncing")
                    .putInt("errorCode", 404)
                    .build();
            return Result.failure(errorData);
        }
    }
}
