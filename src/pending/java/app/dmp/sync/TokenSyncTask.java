/*
 * Posts a push token to a remote endpoint on a background thread and retries once when the status
 * is unsuccessful. doInBackground checks connectivity, then calls postToken, which opens a
 * connection to the URL from Utils. postToken sends a JSON body holding the device advertising ID,
 * the token and the app package name, then reads the status. A status outside 200-209 triggers one
 * more identical POST, and the outcome of that POST is ignored.
 */
package app.dmp.sync;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvevel.colombia.dmp.android.Utils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TokenSyncTask extends AsyncTask<Void, Void, Void>
{

    public Context context;
    private String token;


    public TokenSyncTask(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    /**
     * The configured URL is used as an encoded path, and no query parameters are added.
     */
    private String buildTokenUrl() {
        Uri.Builder b =
                new Uri.Builder()
                        .encodedPath(Utils.getTokenSyncUrl());
        return b.build().toString();
    }

    /**
     * Returns null only if building the URL or opening the connection throws. Once the connection
     * is opened, it is returned even when writing the body or reading the status fails.
     */
    private HttpURLConnection postToken(String token) {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection ) FirebasePerfUrlConnection.instrument(new URL(buildTokenUrl())
                    .openConnection());
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent") + "dmp-aos-dmp:2.3.0");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);

            urlConnection.connect();

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("uuid", Utils.getAAID(context));
            jsonParam.put("token", token);
            jsonParam.put("client", Utils.getPackageName(context));

            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            os.writeBytes(jsonParam.toString());
            os.flush();
            os.close();

            // Reading the status here makes the request complete before returning, so
            // doInBackground reads the same stored code.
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

        HttpURLConnection urlConnection = postToken(this.token);
        if(urlConnection == null)
            return null;
        try {


            int statusCode = urlConnection.getResponseCode();

            //Retry once unless the status is 200-209
            if(statusCode/10 != 20){
                HttpURLConnection retryConnection = postToken(this.token);
                if(retryConnection != null)
                    retryConnection.disconnect();
            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Only the first connection is disconnected here, because the retry's connection is
            // closed right after it returns.
            urlConnection.disconnect();
        }
        return null;
    }
}
