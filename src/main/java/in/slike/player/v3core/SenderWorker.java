/*
 * Sends stored analytics rows to the server in one batch as a WorkManager job. startWork reads the
 * pending rows and their ids from DBHelper on a new thread; it fails at once when there are none,
 * and otherwise completes its future with tryToSendData's result. tryToSendData joins up to a set
 * number of rows with newlines and URL-encodes the text into a "url" POST parameter. It posts this
 * to the "multistats" endpoint through Volley, blocks for the reply, and, on an accepted reply,
 * hands the batch's ids to cleanDB.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.Volley;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderWorker extends ListenableWorker {

    String TAG = this.getClass().getSimpleName();
    /**
     * Batch limit used when the config's maxAdRequests cannot be read.
     */
    static int maxRequest = 10;

    public SenderWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

    }

    private Result tryToSendData(Pair<Long[], List<String>> data, DBHelper db){
        StringBuilder b = new StringBuilder();
        int count = data.second.size();
        int maxreq = maxRequest;

        try {
            maxreq = ConfigLoader.get().getConfig().maxAdRequests;
        } catch (Exception ignored){

        }

        // For example, 25 stored rows and a limit of 10 put only the first 10 rows and their ids
        // in this request.
        if (count > maxreq){
            count = maxreq;
        }

        Long[] arrFiltered = new Long[count];
        String url = "";

        for (int i = 0; i < count; i++) {
            // Ids and rows are matched by index, so first[i] is the id of row i.
            arrFiltered[i] = data.first[i];
            // A row is either the record alone or the record followed by ~~~~ and a base URL; the
            // first row that carries a URL sets the target for the whole batch, and later URLs are
            // ignored.
            String[] p = data.second.get(i).split("~~~~");

            String mediaData;

            if (p.length == 1) {
                mediaData = p[0];
            } else {
                mediaData = p[0];
                if (url.isEmpty()) {
                    url = p[1];
                }
            }
            b.append(mediaData).append("\n");
        }

        // With no URL in any row, the default analytics base is used; "multistats" is appended to
        // either one.
        if (url.isEmpty()) url = CoreUtilsBase.getAnalyticsBaseURL();

        try {
            if (ConfigLoader.showLogs){
                Log.d("SASENT",b.toString());
                Log.d("SASENT","-----------------------------------------------------------");
            }

            String src = URLEncoder.encode(b.toString(),"UTF-8");

            HashMap<String, String> params = new HashMap<>();
            params.put("url",src);

            // The future serves as both the listener and the error listener, so get below blocks
            // until Volley answers; a Volley error comes out as an exception from get.
            RequestFuture<String> future = RequestFuture.newFuture();
            StringRequest joRequest = Volley.get(getApplicationContext())
                    .getStringRequest(Request.Method.POST, url + "multistats",
                            future, future, params);
            Volley.get(getApplicationContext()).addToRequestQueue(joRequest);
            String apiResponse;

            apiResponse = future.get(10, TimeUnit.SECONDS);
            // An empty reply still passes the batch to cleanDB, yet it reports failure with code
            // 204.
            if (TextUtils.isEmpty(apiResponse)){
                cleanDB(db, arrFiltered);
                return ListenableWorker.Result.failure(new Data.Builder()
                        .putString("error", "Empty response")
                        .putInt("errorCode", 204)
                        .build());
            } else {
                try {
                    JSONObject jo = new JSONObject(apiResponse);
                    JSONObject ja = null;
                    // A reply with an "error" key fails with code 400 and leaves the rows stored
                    // for another try.
                    if (jo.has("error")) {
                        return ListenableWorker.Result.failure(new Data.Builder()
                                .putString("error", "Error while receiving analytics from server.")
                                .putInt("errorCode", 400)
                                .build());
                    }

                    if (jo.has("body")) {
                        ja = jo.optJSONObject("body");
                    }

                    String ss = "";
                    String ts = "";
                    int interval = 30000;

                    if (ja != null  && ja.has("ss")) {
                        ss = ja.optString("ss","");
                    }

                    if (ja != null && ja.has("ts")) {
                        ts = ja.optString("ts","");
                    }

                    if (ja != null && ja.has("interval")) {
                        interval = ja.optInt("interval", 30000);
                    }

                } catch (JSONException e) {
                    // Unparseable JSON fails with code 206 and likewise leaves the rows stored.
                    return ListenableWorker.Result.failure(new Data.Builder()
                            .putString("error", "Error while parsing json.")
                            .putInt("errorCode", 206)
                            .build());
                }
            }
            // Rows reach cleanDB here only after a non-empty reply parsed without an "error" key.
            cleanDB(db, arrFiltered);

            return ListenableWorker.Result.success();
        }catch (Exception e) {
            // A transport or timeout failure deletes nothing, so the rows are sent on a later run.
            return ListenableWorker.Result.failure(new Data.Builder()
                    .putString("error", e.getMessage())
                    .putInt("errorCode", 400)
                    .build());
        }
    }

    /**
     * Called for an accepted or empty reply; the batch's ids go through updateSentDB before
     * cleanAllSents runs.
     */
    private void cleanDB(DBHelper db, Long[] ids){
        db.updateSentDB(ids);
        db.cleanAllSents();
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public com.google.common.util.concurrent.ListenableFuture<Result> startWork() {

        androidx.work.impl.utils.futures.SettableFuture mCompleter = androidx.work.impl.utils.futures.SettableFuture.create();

        new Thread(()-> {
            DBHelper mHelper = DBHelper.get();
            Pair<Long[], List<String>> data = mHelper.readArrayDataFromDB();

            // With no pending rows, the job fails with "Invalid input parameters" and code 400
            // instead of posting an empty batch.
            if (data.second.isEmpty()){
                mCompleter.set(ListenableWorker.Result
                        .failure(new Data.Builder()
                                .putString("error", "Invalid input parameters")
                                .putInt("errorCode", 400)
                                .build()));
            } else {
                mCompleter.set(tryToSendData(data, mHelper));
            }

        }).start();


        return mCompleter;
    }
}
