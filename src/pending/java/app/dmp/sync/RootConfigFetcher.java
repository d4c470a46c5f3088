/*
 * Fetches a remote root configuration on a background thread when the stored copy has expired, and
 * signals readiness through WidgetItem. doInBackground first asks Utils whether the config is
 * expired, and if it is not, it signals readiness at once. Otherwise it downloads the body from
 * the URL that Utils supplies and parses it as JSON. It passes the result to
 * WidgetItem.applyRootConfig, stores the fetch time in seconds as the configTs preference, and
 * signals readiness after the connection is closed.
 */
package app.dmp.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvevel.colombia.dmp.android.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class RootConfigFetcher extends AsyncTask<Void, Void, Void>
{

    public Context context;
    public URL rootConfigUrl;

    public RootConfigFetcher(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... params)
    {
        // When the URL is malformed, rootConfigUrl stays null and the method returns at the next
        // check without calling onRootConfigReady.
        if(Utils.isRootConfigExpired(context)) {
            try {
                rootConfigUrl = new URL(Utils.getRootConfigUrl(context));
            } catch (MalformedURLException e2) { }
        }else{
            WidgetItem.onRootConfigReady(context);

            return null;
        }
        if(rootConfigUrl == null) {
            return null;
        }
        HttpURLConnection urlConnection = null;
        String retJson = null;
        try {
            urlConnection = (HttpURLConnection ) FirebasePerfUrlConnection.instrument(rootConfigUrl.openConnection());
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent") + "dmp-aos-dmp:2.3.0");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);


            urlConnection.connect();

            InputStream inStream = urlConnection.getInputStream();
            // Each line from readLine is appended with a trailing newline, so the built text is
            // empty only when the body had no lines at all.
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"), 8);

            StringBuilder sBuilder = new StringBuilder();
            String line = "";

            while ((line = bReader.readLine()) != null) {
                sBuilder.append(line).append("\n");
            }

            inStream.close();

            // An empty response only refreshes the timestamp
            if(TextUtils.isEmpty(sBuilder.toString())) {
                Utils.setPreferences(context, "ColombiaDMPPref", "configTs", System.currentTimeMillis() / 1000);
                // This return still runs the finally block, but it skips the onRootConfigReady
                // call at the end.
                return null;
            }

            retJson = sBuilder.toString();
            JSONObject response = new JSONObject(retJson);

            // If JSON parsing or applyRootConfig throws, the catch below is taken and configTs is
            // left unchanged.
            WidgetItem.applyRootConfig(this.context, response);
            Utils.setPreferences(context, "ColombiaDMPPref", "configTs", System.currentTimeMillis() / 1000);

        }catch(Exception e){
            // Failures still close the connection and reach the call below
        } finally {
            if (urlConnection != null) {
                try{
                    // getInputStream is called again only to close whatever stream it returns. Any
                    // exception here is swallowed so that disconnect still runs.
                    InputStream errStream = urlConnection.getInputStream();
                    if (errStream != null) {
                        errStream.close();
                    }
                }
                catch (Exception ex) {
                }
                urlConnection.disconnect();
            }
        }
        WidgetItem.onRootConfigReady(context);
        return null;
    }
}
