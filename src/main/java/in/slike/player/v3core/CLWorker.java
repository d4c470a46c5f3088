/*
 * A WorkManager worker that loads the player configuration for an API key. startWork reads the key
 * and skips the load if the same key ran within the last hour. Otherwise it fetches a JSON
 * document over Volley. processSettingConfig merges the settings, media and ads sections into the
 * Config held by ConfigLoader, saves it to a file named after the key, and passes it to a
 * listener. The listener stores the config and completes the work future with success, or with
 * failure on any error.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLWorker extends ListenableWorker {
    String TAG = getClass().getSimpleName();
    private final String STREAM_BASE_S = "%sfeed/playerconfig/%s/r001/%s.json";
    private String apikey = "";
    /**
     * Static, so the throttle state is shared by every instance of this worker in the process.
     */
    static long lastJob;
    public static String lastApikey;
    private long lConfLoadStart, lConfLoadTime;

    public CLWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Matches the host app's package or one fixed sample name, ignoring case. An empty name
     * matches neither, so it returns false.
     */
    private boolean checkValidPackage(String packageName) {
        return packageName.equalsIgnoreCase(getApplicationContext().getPackageName()) || packageName.equalsIgnoreCase("com.example.player");
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public com.google.common.util.concurrent.ListenableFuture<Result> startWork() {
        androidx.work.impl.utils.futures.SettableFuture<Result> future = androidx.work.impl.utils.futures.SettableFuture.create();

        Data data = getInputData();
        apikey = data.getString("apikey");

        // The same key was loaded less than an hour ago.
        if ((null != lastApikey && lastApikey.equalsIgnoreCase(apikey)) && ((System.currentTimeMillis() - lastJob) < (60 * 60 * 1000))) {
            future.set(Result.success());
            return future;
        }


        // Both values are recorded before the request is sent. A load that then fails still
        // counts, and blocks another attempt for the same key for an hour.
        lastJob = System.currentTimeMillis();
        lastApikey = apikey;

        // Runs either at once, from loadSettingConfig when the key is empty, or later from a
        // Volley callback. The future completes only through this listener.
        IConfigListener iConfigListener = (config, e) -> {
            if (null == e && null != config) {
                ConfigLoader.get().setConfig(config);
                future.set(Result.success());
            } else {
                future.set(Result.failure());
            }
        };

        loadSettingConfig(getApplicationContext(), iConfigListener);

        return future;
    }

    /**
     * Reads the array as pairs: each even index is the first AdObject argument and the next index
     * is the second. Pairs whose first string is empty are skipped. For example,
     * ["a","b","","c","d"] gives AdObject("a","b") and AdObject("d",""), because index 5 is
     * missing and defaults to "".
     */
    private void jsonArrayToStringArray(Ads ads, int antType, JSONArray jsonArray) {
        if (null == jsonArray) return;

        int len = jsonArray.length();
        for (int i = 0; i < len; i += 2) {
            if(!jsonArray.optString(i, "").equals("")) {
                ads.add(antType, new AdObject(jsonArray.optString(i, ""), jsonArray.optString(i + 1, ""), antType));
            }
        }
    }

    /**
     * An empty or null key fails at once with code 401. A network error fails with 402. A response
     * goes to processSettingConfig.
     */
    private void loadSettingConfig(Context context, IConfigListener iConfigListener) {
        if (!TextUtils.isEmpty(apikey)) {
            lConfLoadStart = System.currentTimeMillis();

            String url = String.format(STREAM_BASE_S, CoreUtilsBase.getAppBaseURL(), "beta", apikey);
            Request stringRequest = Volley.get(getApplicationContext()).getStringRequest(Request.Method.GET, url, response -> processSettingConfig(response, context, iConfigListener),
                    error -> {
                        if (null != iConfigListener) {
                            iConfigListener.onConfigLoaded(null, new SAException("Config not loaded.", 402));
                        }
                    });

            Volley.get(getApplicationContext()).addToRequestQueue(stringRequest);
            // Sets a 20000 ms timeout with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            if (null != iConfigListener) {
                iConfigListener.onConfigLoaded(null, new SAException("Api key is missing.", 401));
            }
        }
    }

    private void processSettingConfig(String str, Context context, IConfigListener iConfigListener) {
        // Starts from the config already in ConfigLoader when one exists. Keys absent from this
        // response therefore keep their earlier values unless a line below writes a default.
        Config config = ConfigLoader.get().getConfig();
        if (null == config) {
            config = new Config();
        }
        if (TextUtils.isEmpty(config.apikey) && !TextUtils.isEmpty(apikey)) {
            config.apikey = apikey;
        }
        if ((str != null) && !str.isEmpty()) {
            try {
                JSONObject jObj = new JSONObject(str);
                JSONObject mObj;

                // do/while(false) runs the block exactly once and only groups the settings
                // parsing.
                do {
                    mObj = jObj.optJSONObject("settings");
                    if (null != mObj) {
                        // Falls back to the current analytics base URL, and the chosen value
                        // becomes the new global analytics base.
                        config.analyticsUrl = mObj.optString("analyticsUrl", CoreUtilsBase.getAnalyticsBaseURL());
                        CoreUtilsBase.setAnalyticsBaseURL(config.analyticsUrl);

                        if (mObj.has("channel"))
                            config.channel = mObj.optString("channel", "");
                        if (mObj.has("product"))
                            config.product = mObj.optString("product", "");
                        if (mObj.has("platform"))
                            config.platform = mObj.optString("platform", "");

                        if (mObj.has("business"))
                            config.business = mObj.optString("business", "");
                        if (mObj.has("retry"))
                            config.retry = mObj.optInt("retry", 30 * 1000);
                        // Unlike retry, adInterval is always overwritten and becomes 5000 when the
                        // key is absent.
                        config.adInterval = mObj.optInt("adInterval", 5 * 1000);

                        if (mObj.has("apibase")) {
                            String bUrl = mObj.optString("apibase", "");
                            if (!TextUtils.isEmpty(bUrl)) {
                                if (bUrl.startsWith("http")) {
                                    CoreUtilsBase.setAppBaseURL(bUrl);
                                } else {
                                    bUrl = "https:" + bUrl;
                                    CoreUtilsBase.setAppBaseURL(bUrl);
                                }
                            }
                        }

                        // A missing packageName reads as "", which fails checkValidPackage and
                        // turns packageBlocking on.
                        String packageName = mObj.optString("packageName", "");
                        config.packageBlocking =  !checkValidPackage(packageName);

                        if (mObj.has("interval")) {
                            config.interval = mObj.optInt("interval", 10 * 1000);
                        }

                        if (mObj.has("gifInterval")) {
                            config.gifInterval = mObj.optInt("gifInterval", CoreUtilsBase.gifInterval);
                        }

                        // Empty entries are dropped. The time sync list is replaced, and SA is
                        // told to refresh, only when at least one entry remains.
                        if (mObj.has("tsu")) {
                            JSONArray tsATmp = mObj.optJSONArray("tsu");
                            if (null != tsATmp && tsATmp.length() > 0) {
                                int len = tsATmp.length();
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (int ia = 0; ia < len; ia++) {
                                    String tmp = tsATmp.optString(ia, "");
                                    if (tmp.length() != 0) {
                                        arrayList.add(tmp);
                                    }
                                }
                                if (!arrayList.isEmpty()) {
                                    config.tsu = arrayList.toArray(new String[0]);
                                    SA.get().updateTimeSyncs();
                                }
                            }
                        }

                        // Only fills an empty GA id. It uses preference 1, which setGaID never
                        // lets override a preference-2 value.
                        if (mObj.has("gaId") && config.getGaID().isEmpty()) {
                            config.setGaID(mObj.optString("gaId", config.getGaID()), (byte)1);
                        }

                        if (TextUtils.isEmpty(config.channel)) {
                            config.channel = mObj.optString("channel", "");
                        }
                        if (TextUtils.isEmpty(config.business)) {
                            config.business = mObj.optString("business", "");
                        }

                        // These two keep their previous values when absent. The lines that follow
                        // instead reset to fixed defaults when their key is missing.
                        config.adPlayed = mObj.optInt("adPlayed", config.adPlayed);
                        config.videoPlayed = mObj.optInt("videoPlayed", config.videoPlayed);
                        if (TextUtils.isEmpty(config.meta)) {
                            config.meta = mObj.optString("meta", "");
                        }
                        // The JSON keys here are the lower-case "adtimeout" and "maxadreq".
                        config.adTimeout = mObj.optInt("adtimeout", 6000);
                        config.maxAdRequests = mObj.optInt("maxadreq", 100);

                        config.setThumbPreviewUrl(mObj.optString("imgBaseUrl",  "https://images.example/"));

                        config.deferredPreroll = mObj.optInt("deferredPreroll", 0);
                        config.deferredMidroll = mObj.optInt("deferredMidroll", 0);
                        config.simuLiveSyncTimeDiff = mObj.optInt("simuLiveSyncTimeDiff", 8000);

                        config.midOverlayDisplayTime = mObj.optInt("midOverlayDisplayTime", 10000);
                        config.midOverlayInterval = mObj.optInt("midOverlayInterval", 20000);

                        config.isMute = mObj.optBoolean("isMute", false);

                        // Takes the first four elements into a new array, with a missing position
                        // read as 0. For example, [10,3] gives {10,3,0,0}. Any exception here is
                        // swallowed, so a bad value cannot abort the rest of the parse.
                        try {
                            if (mObj.has("hintervals")) {
                                JSONArray tsATmp = mObj.optJSONArray("hintervals");
                                if (null != tsATmp && tsATmp.length() > 0) {
                                    int len = tsATmp.length();
                                    int[] arrayList = new int[4];
                                    for (int ia = 0; ia < len; ia++) {
                                        arrayList[0] = tsATmp.optInt(0);
                                        arrayList[1] = tsATmp.optInt( 1);
                                        arrayList[2] = tsATmp.optInt( 2);
                                        arrayList[3] = tsATmp.optInt( 3);
                                    }
                                    config.sethIntervArray(arrayList);
                                }
                            }
                        }catch (Exception e){}
                    }
                } while (false);

                do {
                    mObj = jObj.optJSONObject("media");
                    if (null != mObj) {
                        Iterator<String> iterator = mObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String d = ((JSONObject) mObj.get(key)).optString("url", "");
                            if (!d.startsWith("http")) {
                                d = "https:" + d;
                            }
                            if (!d.isEmpty())
                                config.mediaMap.put(key, d);
                        }
                    }
                } while (false);

                // Each key builds a new Ads, with pre as type 1, mid as 2, post as 3 and
                // midOverlay as 4. It replaces any earlier entry for that key in adsMap.
                do {
                    mObj = jObj.optJSONObject("ads");
                    if (null != mObj) {
                        Iterator<String> iterator = mObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            JSONObject jsonObject = (JSONObject) mObj.get(key);
                            Ads ads = new Ads(key);
                            if (jsonObject.has("pre")) {
                                jsonArrayToStringArray(ads, 1, jsonObject.optJSONArray("pre"));
                            }
                            if (jsonObject.has("post")) {
                                jsonArrayToStringArray(ads, 3, jsonObject.optJSONArray("post"));
                            }
                            if (jsonObject.has("mid")) {
                                jsonArrayToStringArray(ads, 2, jsonObject.optJSONArray("mid"));
                            }
                            if (jsonObject.has("midOverlay")) {
                                jsonArrayToStringArray(ads, 4, jsonObject.optJSONArray("midOverlay"));
                            }
                            config.adsMap.put(key, ads);
                        }
                    }

                } while (false);

                config.lastUpdated = System.currentTimeMillis();
                // The load time is kept in this worker's own field. Config.lConfLoadTime is not
                // set here.
                lConfLoadTime = System.currentTimeMillis() - lConfLoadStart;
            } catch (JSONException e) {
                if (null != iConfigListener) {
                    iConfigListener.onConfigLoaded(null, new SAException("Config not parsable.", 208));
                }

                return;
            }
        } else {
            if (null != iConfigListener) {
                iConfigListener.onConfigLoaded(null, new SAException("Config not parsable.", 208));
            }
            return;
        }

        if (TextUtils.isEmpty(config.apikey) && !TextUtils.isEmpty(apikey)) {
            config.apikey = apikey;
        }
        // The merged config is saved as "<apikey>.ser" before the listener sees it.
        CoreUtilsBase.writeObjectToFile(context, apikey + ".ser", config);
        if (null != iConfigListener) {
            iConfigListener.onConfigLoaded(config, null);
        }
    }
}
