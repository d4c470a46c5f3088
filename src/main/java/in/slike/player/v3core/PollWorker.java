/*
 * Fetches the text at a URL passed in the worker's input data and returns it as WorkManager
 * output. The constructor stores the "url" input, startWork runs doJob on a single-thread
 * executor, and doJob's Result completes the returned future. doJob follows 301, 302 and 303
 * responses itself and also re-fetches when a 200 body holds "URL=", so a chain of page redirects
 * ends at the final page. On success the output carries "result" and code 200; on failure it
 * carries "error" and a code.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PollWorker extends ListenableWorker {

    String TAG = this.getClass().getSimpleName();
    private String url = null;
    /**
     * When the input has no "url" key, the field stays null, and doJob then fails with "Bad url"
     * and code 400, because TextUtils.isEmpty treats null as empty.
     */
    public PollWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        Data data = workerParams.getInputData();
        if (data == null) return;
        url = data.getString("url");
    }


    private Result doJob(String urlink) {
        try {
            if (TextUtils.isEmpty(urlink))
                return ListenableWorker.Result.failure(new Data.Builder().putString("error", "Bad url").putInt("code", 400).build());

            URL url = new URL(urlink);
            StringBuilder result = new StringBuilder();

            // Firebase Performance wraps the connection so the request is measured; automatic
            // redirects are turned off so the loop handles each 3xx itself and can pass cookies
            // on.
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setInstanceFollowRedirects(false);

            // The counter is checked after each pass, so the loop makes at most six requests:
            // passes one to five see counts 1 to 5, and the sixth sees 6 and stops.
            int redirectCount = 1;
            while (true) {

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                // A body containing "URL=" is treated as a page redirect; the target is cut out,
                // then quotes are stripped, and the loop fetches it with a fresh buffer.
                if (result.toString().contains("URL=")) {
                    try {
                        // The cut starts just after "URL=" and ends at the next double quote.
                        String url2 = result.substring(result.indexOf("URL=") + 4, result.indexOf("\"", result.indexOf("URL=") + 3));
                        // Both double and single quotes are removed, so a target written as 'x'
                        // becomes x.
                        url2 = url2.replaceAll("\"", "").replaceAll("\'", "");
                        url = new URL(url2);
                        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        conn.setInstanceFollowRedirects(false);
                        // The buffer is reset so the next page's body is not appended to this one.
                        result = new StringBuilder();
                    } catch (Exception e) {
                    }
                } else {
                    break;
                }

            } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

                // get redirect url from "location" header field
                String newUrl = conn.getHeaderField("Location");

                // get the cookie if need, for login
                String cookies = conn.getHeaderField("Set-Cookie");

                // open the new connection again
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                conn.setInstanceFollowRedirects(false);
                // The Set-Cookie value goes to the redirect target, which keeps a login session
                // across the hop.
                conn.setRequestProperty("Cookie", cookies);
            } else {
                // Codes other than 200, 301, 302 and 303 are reported as a failure with that code.
                return ListenableWorker.Result.failure(new Data.Builder().putString("error", "Error while time syncing").putInt("code", responseCode).build());
            }
            // When the cap is reached, the loop exits and the current buffer is returned as
            // success; that buffer is empty if the last pass was a redirect.
            if (redirectCount++ > 5)
                break;
        }
            return ListenableWorker.Result.success(new Data.Builder().putString("result", result.toString()).putInt("code", 200).build());
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, is reported as a failure
            // with code 404.
            return ListenableWorker.Result.failure(new Data.Builder().putString("error", "Error while time syncing").putInt("code", 404).build());
        }
    }


    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public com.google.common.util.concurrent.ListenableFuture<Result> startWork() {

        androidx.work.impl.utils.futures.SettableFuture mCompleter = androidx.work.impl.utils.futures.SettableFuture.create();
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            // doJob runs off the calling thread, and WorkManager sees its result once the future
            // is set.
            mCompleter.set(doJob(url));
        });
        return mCompleter;
    }


}
