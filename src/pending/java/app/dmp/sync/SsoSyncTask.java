/*
 * Sends a sync request to a remote endpoint on a background thread and identifies the device by
 * its advertising ID. The constructor reads that ID once through Utils. doInBackground checks
 * connectivity and sends a GET, built by buildSyncUrl, through requestSync. If the status is
 * outside 200-209, it sends one more identical request and does not inspect that request's result.
 * Both connections are disconnected before the method returns.
 */
package app.dmp.sync;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvevel.colombia.dmp.android.DmpManager;
import com.ixvevel.colombia.dmp.android.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class SsoSyncTask extends AsyncTask<Void, Void, Void>
{

    private static final String PID = "19844";

    public Context context;
    private String clientId;
    private String aaid;


    public SsoSyncTask(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
        aaid = Utils.getAAID(context);
    }

    /**
     * The query carries the fixed pid, the given cid and the current time in milliseconds. The
     * device ID goes in the _col_uuid header that requestSync sets, not in the query.
     */
    private String buildSyncUrl(String cid, String uuid) {
        Uri.Builder b =
                new Uri.Builder()
                        .encodedPath(Utils.getSsoSyncUrl())
                        .appendQueryParameter("pid", PID)
                        .appendQueryParameter("cid", cid)
                        .appendQueryParameter("time", String.valueOf(System.currentTimeMillis()));

        // dsmi is appended only when a value has been stored, as 1 or 0. Both checks use the
        // DmpManager singleton's context rather than this task's context.
        if(Utils.isDsmiSet(DmpManager.getInstance().mContext))
                b.appendQueryParameter("dsmi", (Utils.getDsmi(DmpManager.getInstance().mContext) ? "1" : "0"));

        return b.build().toString();
    }

    /**
     * Returns null only when building the URL or opening the connection throws. A later failure,
     * such as a connect timeout, still returns the connection, so the caller's getResponseCode may
     * throw.
     */
    private HttpURLConnection requestSync(String clientId, String aaid) {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection ) FirebasePerfUrlConnection.instrument(new URL(buildSyncUrl(clientId, aaid))
                    .openConnection());
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent") + "dmp-aos-dmp:2.3.0");
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("_col_uuid",aaid);
            urlConnection.setUseCaches(false);

            urlConnection.connect();

            // Reading the status here makes the request complete, so the caller's later
            // getResponseCode reads the stored code.
            urlConnection.getResponseCode();

        } catch (Exception e) {
            // Failures are ignored; the caller checks the returned connection
        }

        return urlConnection;
    }

    @Override
    public Void doInBackground(Void... params) {

        // Do nothing when offline
        if(! Utils.checkNetworkAvailibility(context))
            return null;

        HttpURLConnection urlConnection = requestSync(clientId, aaid);
        if(urlConnection == null)
            return null;
        try {


            int statusCode = urlConnection.getResponseCode();

            //Retry once unless the status is 200-209
            if(statusCode/10 != 20){
                HttpURLConnection retryConnection = requestSync(clientId, aaid);
                if(retryConnection != null)
                    retryConnection.disconnect();
            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        return null;
    }
}
