/*
 * Loads the player SDK's configuration and fetches, caches and unlocks per-media stream metadata
 * through one shared instance. The configuration is read from a serialized file named after the
 * API key. If that file is unusable, a WorkManager job fetches it instead, and a periodic job
 * resyncs it every three hours. Stream lookups go through a last-hit field, a temporary cache, a
 * main cache and a database before reaching the network, and fetched feeds are parsed, possibly
 * redirected for simulive, and written back through cacheStream. Encrypted streams then go through
 * a key step (host token, login or prompt dialog) before the listener receives them.
 */
package in.slike.player.v3core;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.slike.player.commoncore.J;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PageConfig;
import in.slike.player.v3core.configs.PlayerConfig;
import in.slike.player.v3core.configs.UserConfig;
import in.slike.player.v3core.ui.PromptDialog;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.SharedPrefsUtils;
import in.slike.player.v3core.utils.StreamCache;
import in.slike.player.v3core.utils.Volley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ConfigLoader {

    private final String TAG = ConfigLoader.class.getName();
    /**
     * Count of media that checkMediaLoaded has finished with, whether loaded, skipped or failed
     * after retries; the batch callback fires once it reaches the array length. It is reset at the
     * start of each call.
     */
    int ncx;
    PolicyEnforceConfig policyEnforceConfig;
    /**
     * Set from init; turns on the TimeLogger timing splits recorded along the stream paths.
     */
    public static boolean showLogs;
    private static ConfigLoader instance;
    /**
     * Start time in milliseconds. It is used to measure config load time, and it is reset before
     * each stream request and handed to Stream.parseStream as that request's timing base.
     */
    private long lConfLoadStart;
    /**
     * Completed-slot counter for the array form of getStream; the ordered list is delivered when
     * it equals the number of configs.
     */
    private int loadedCount;
    /**
     * Shared-preferences name and WorkManager input key under which the API key is stored and
     * passed to CLWorker.
     */
    private final String APIKEYNAME = "apikey";
    private Config config = new Config();
    private PlayerConfig playerConfig = null;
    private PageConfig pageConfig = null;
    private UserConfig userConfig = null;
    /**
     * Main cache; addToCache also writes each entry to the database under the key plus "_sa".
     */
    private StreamCache cache = null;
    /**
     * First-level cache filled synchronously by cacheStream and checked before the main cache in
     * getStream(String).
     */
    private StreamCache tempcache = null;
    /**
     * Feed URL pattern: base URL, two two-character slices of the lowercased id, then the id
     * twice; loadStream shows a worked value.
     */
    private final String STREAM_BASE_S1 =  "%sfeed/stream/%s/%s/%s/%s.json";
    /**
     * Ids with a stream request in flight. Only presence matters; the only value ever stored is 1.
     */
    private HashMap<String, Integer> mapStatus = new HashMap<>();
    /**
     * Empty until init supplies a key or getAPIkey reads one back from preferences.
     */
    private String apikey = "";

    /**
     * Throws if an instance already exists, so creation goes through get().
     */
    private ConfigLoader() {
        //private constructor to avoid client applications to use constructor
        if (instance != null) {
            throw new RuntimeException("Use get() method to get the single instance of this class.");
        }
        policyEnforceConfig = new PolicyEnforceConfig();
        cache = new StreamCache(new LinkedHashMap<>(), 30);
        tempcache = new StreamCache(new LinkedHashMap<>(), 10);
    }

    /**
     * Creates the shared instance on first use and returns the same one afterwards.
     */
    public static ConfigLoader get() {
        if (instance == null) { //if there is no instance available... create new one
            synchronized (ConfigLoader.class) {
                instance = new ConfigLoader();
            }
        }
        return instance;
    }

    /**
     * Builds a stream from a caller-supplied media config and registers it in the caches, so later
     * lookups by its id need no network call.
     */
    public Stream createStream(MediaConfig mediaConfig) {
        Stream stream = Stream.createStream(mediaConfig);
        cacheStream(stream);
        return stream;
    }

    /**
     * Streams with no units or no id are ignored. The loading mark is cleared first so a later
     * request for the id is not treated as in flight, even when the stream is already cached.
     */
    public void cacheStream(final Stream stream) {
        if (stream == null || stream.streams.isEmpty())
            return;
        String id = stream.getId();
        if (TextUtils.isEmpty(id))
            return;
        resetMediaStatus(id);

        // An id already in the main cache is not re-added anywhere, the temporary cache included.
        if (cache != null && cache.containsKey(id))
            return;

        // The temporary cache is filled on the calling thread under both id and kid, so lookups
        // succeed at once while the slower writes below run in the background.
        tempcache.put(id, stream);

        if (!TextUtils.isEmpty(stream.kid)) {
            tempcache.put(stream.kid, stream);
        }

        // When Volley reports low memory, the database and main-cache writes are skipped and only
        // the temporary cache holds the stream.
        if (!Volley.get().isLowMemory()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (cache != null) {
                        addToCache(stream.id, stream);
                        addToCache(stream.kid, stream);
                    }
                }
            }).start();
        }
    }


    /**
     * Keys that are empty or the literal text "null" (any case) are skipped, so a stream without a
     * kid adds no bogus entry. The "_sa" suffix matches the key getStream(String) reads from the
     * database.
     */
    private void addToCache(String key, Stream stream) {
        if (!TextUtils.isEmpty(key) && !key.equalsIgnoreCase("null")) {
            SA.get().getDB().addMediaToDB(key + "_sa", stream);
            cache.put(key, stream);
        }
    }

    /**
     * Copies simulive feed fields into a new SlikeSimuliveConfig attached to the channel.
     * optString, optInt and optLong yield an empty string or zero for absent keys, so a partial
     * feed still produces a config. A null JSON object leaves the channel unchanged and unmarked.
     */
    private void parseSimuliveConfig(JSONObject stream, Stream channel) {
        if (stream != null) {
            SlikeSimuliveConfig simuliveConfig = new SlikeSimuliveConfig();
            simuliveConfig.setId(stream.optString("_id"));
            simuliveConfig.setKid(stream.optString("_kid"));
            simuliveConfig.setName(stream.optString("name"));
            simuliveConfig.setAt(stream.optString("at"));
            simuliveConfig.setImage(stream.optString("image"));
            simuliveConfig.setThumb(stream.optString("thumb"));
            simuliveConfig.setPoster(stream.optString("poster"));
            simuliveConfig.setCustomThumb(stream.optString("custom_thumb"));
            simuliveConfig.setCustomPlayer(stream.optString("custom_player"));
            simuliveConfig.setCustomPoster(stream.optString("custom_poster"));
            simuliveConfig.setIsPrime(stream.optInt("isPrime"));
            simuliveConfig.setStartTime(stream.optLong("startTime"));
            simuliveConfig.setDescription(stream.optString("description"));
            simuliveConfig.setEndTime(stream.optLong("endTime"));
            simuliveConfig.setDuration(stream.optLong("duration"));
            simuliveConfig.setVendor(stream.optString("vendor"));
            simuliveConfig.setVendorName(stream.optString("vendor_name"));
            simuliveConfig.setAg(stream.optString("AG"));
            simuliveConfig.setIsLive(stream.optInt("isLive"));
            simuliveConfig.setAudioOnly(stream.optInt("audioOnly"));
            simuliveConfig.setSimulive(stream.optInt("simulive"));
            simuliveConfig.setSlikeId(stream.optString("slike_id"));
            simuliveConfig.setServerTime(stream.optString("serverTime"));
            simuliveConfig.setCustomSocialImage(stream.optString("custom_social_image"));
            simuliveConfig.setTags(stream.optString("tags"));
            channel.setSimuliveConfig(simuliveConfig);
            channel.setSimuliveDataParsed(true);
        }
    }

    /**
     * Stores the key and starts loading, then applies isEUenabled to the policy config after
     * loading has been started.
     */
    @Deprecated
    public void init(String apiKey, String configstr, boolean isEUenabled,
                     boolean showlogs, IConfigListener configListener) {
        setApiKey(apiKey);
        init(showlogs, configListener);
        initValues();

        getPolicyEnforceConfig().setGDPREnabled(isEUenabled);
    }

    /**
     * Sets the GDPR flag from isEUenabled before anything else, then stores the key, starts the
     * config load and seeds player volume and mute.
     */
    public void init(String apiKey, boolean isEUenabled, boolean showlogs, IConfigListener configListener) {
        getPolicyEnforceConfig().setGDPREnabled(!isEUenabled);
        setApiKey(apiKey);
        init(showlogs, configListener);
        initValues();
    }

    /**
     * A non-empty argument replaces the key and is persisted. An empty one falls back to the
     * stored preference, so an init call with an empty key reuses the last key saved.
     */
    private void setApiKey(String apikey) {
        if (!TextUtils.isEmpty(apikey)) {
            this.apikey = apikey;
            SharedPrefsUtils.setStringPreference(CoreUtilsBase.getLastContextUsingReflection(), APIKEYNAME, apikey);
        }

        if (TextUtils.isEmpty(this.apikey)) {
            String storedKey = SharedPrefsUtils.getStringPreference(CoreUtilsBase.getLastContextUsingReflection(), APIKEYNAME);
            if (!TextUtils.isEmpty(storedKey))
                this.apikey = storedKey;
        }
    }

    /**
     * Without a key the listener receives a 401 error and neither SA nor the config load is
     * started.
     */
    private void init(boolean showlogs, IConfigListener configListener) {
        showLogs = showlogs;
        if (getAPIkey().isEmpty()) {
            if (configListener != null)
                configListener.onConfigLoaded(null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_api_key_missing), 401));
            return;
        }

        SA.get().init();
        loadconfig(CoreUtilsBase.getLastContextUsingReflection(), configListener);
    }

    /**
     * The listener is called on the caller's thread right away with the in-memory config, before
     * the background thread reads the file. It may therefore receive a config that is replaced or
     * merged moments later. The thread then stamps the API key on whichever config is current and
     * replaces the periodic sync job.
     */
    private void loadconfig(final Context context, final IConfigListener configListener) {
        lConfLoadStart = System.currentTimeMillis();
        KMMCommunication.setUpKeys(CoreUtilsBase.getJourneyBaseURL(), String.valueOf(lConfLoadStart), getAPIkey(),
                ConfigResolver.get().canSendData());
        // Reports the config request, with device details, before the file read begins.
        KMMCommunication.sendMediaStatus(J.CONFIG_REQ, DeviceDetails.getDeviceDetails());
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadConfFile(context, -1);
                if (config == null) {
                    config = new Config();
                }
                config.apikey = getAPIkey();
                rescheduleConfigLoader();
            }
        }).start();
        if (config == null) {
            config = new Config();
        }

        if (configListener != null)
            configListener.onConfigLoaded(config, null);
    }

    /**
     * Enqueues a unique periodic CLWorker job named SACONFSYNC that runs every three hours while a
     * network is connected. REPLACE drops any earlier job with that name, so repeated init calls
     * leave a single schedule. It sends config.apikey, which loadconfig sets just before calling
     * this.
     */
    private void rescheduleConfigLoader() {
        //make sure to replace the existing service with the new one
        Constraints.Builder builder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);

        Data.Builder dataBuilder = new Data.Builder();
        Data dt = dataBuilder.putString(APIKEYNAME, config.apikey).build();

        final PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(CLWorker.class,
                3, TimeUnit.HOURS)
                .setConstraints(builder.build())
                .setInputData(dt)
                .addTag("SACONFSYNC").build();
        WorkManager.getInstance(CoreUtilsBase.getLastContextUsingReflection()).enqueueUniquePeriodicWork("SACONFSYNC", ExistingPeriodicWorkPolicy.REPLACE, work);
    }

    /**
     * When nfd is not -1 it overrides the start time, so lConfLoadTime is measured from the
     * caller's start.
     */
    void loadConfFile(Context context, long nfd) {
        if (nfd != -1)
            lConfLoadStart = nfd;

        // The last argument is 48 hours in milliseconds: 48 × 60 × 60 × 1000 = 172,800,000.
        Object obj = CoreUtilsBase.readFromFile(context, getAPIkey() + ".ser", 48L * 60 * 60 * 1000L);

        // A Config read from disk becomes current, and mergeConfig is called on it with the
        // previous in-memory config. The elapsed time is then reported under "pfc". Anything else,
        // null included, enqueues a one-off CLWorker tagged SACONFSYNCINSTANT carrying the API
        // key.
        if (obj != null && obj instanceof Config) {
            Config tmpCfg = config;
            config = (Config) obj;

            if (TextUtils.isEmpty(config.apikey)) {
                config.apikey = getAPIkey();
            }

            config.mergeConfig(tmpCfg);
            config.lConfLoadTime = System.currentTimeMillis() - lConfLoadStart;
            KMMCommunication.sendMediaStatus(J.CONFIG_LOADED,
                    "pfc", String.valueOf(config.lConfLoadTime));
        } else { //load through a one-time worker
            Data.Builder dataBuilder = new Data.Builder();
            Data dt = dataBuilder.putString(APIKEYNAME, getAPIkey()).build();
            final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CLWorker.class)
                    .setInputData(dt)
                    .addTag("SACONFSYNCINSTANT")
                    .build();
            WorkManager.getInstance(context).enqueue(request);
        }
    }

    /**
     * Preloads streams into the caches without returning them; the list callback fires with a null
     * list and null error once every entry is accounted for. An empty array gives 405, a local
     * first entry ends at once, and no network gives 409. Example: with three configs where the
     * second is local, the loop adds 1 for it, and the two remote loads bring ncx to 3 in whatever
     * order they finish.
     */
    public void checkMediaLoaded(MediaConfig[] mediaConfigs, final IMediaStatus iMediaStatus,
                                 final IStreamListener iStreamListener) {
        if (mediaConfigs.length <= 0) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded((ArrayList) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_media_meta_error), 405));
            }
            return;
        } else if (mediaConfigs[0].isLocalContent()) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded((ArrayList) null, (SAException) null);
            }
            return;
        }

        // The network is checked once for the whole batch; each remote entry then fails or retries
        // on its own.
        if (!CoreUtilsBase.isNetworkAvailable(null)) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded((ArrayList) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_network_error), 409));
            }
            return;
        }

        ncx = 0;
        int length = mediaConfigs.length;

        for (int i = 0; i < length; i++) {

            if (mediaConfigs[i].isLocalContent()) {
                ncx++;
                if (ncx >= length && iStreamListener != null)
                    iStreamListener.onStreamLoaded((ArrayList) null, (SAException) null);
                continue;
            }
            checkOrLoad(iMediaStatus, mediaConfigs[i].getSlikeID(), i, length, 0, iStreamListener);
        }
    }

    /**
     * Without a listener nothing is loaded. Empty ids, and ids already in flight, count as
     * finished without a request. A failure retries with attempt 1 and then 2, so one id gets at
     * most three tries before it counts as finished. The batch callback carries no error either
     * way.
     */
    private void checkOrLoad(final IMediaStatus iMediaStatus, final String slikeId,
                             final int index, final int length, final int attempt,
                             final IStreamListener iStreamListener) {

        if (iStreamListener == null)
            return;

        if (TextUtils.isEmpty(slikeId)) {
            ncx++;
            if (ncx >= length)
                iStreamListener.onStreamLoaded((ArrayList) null, (SAException) null);
            return;
        }

        if (isMediaLoading(slikeId)) {
            ncx++;
            if (ncx >= length)
                iStreamListener.onStreamLoaded((ArrayList) null, (SAException) null);
            return;
        }

        loadStreamData(iMediaStatus, slikeId, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList beans, SAException error) {
                StreamListenerNotifier.notifyStreamListError(this, beans, error);
            }

            @Override
            public void onStreamLoaded(Stream stream, SAException error) {
                if (error != null || stream == null) {

                    if (attempt < 2) {
                        checkOrLoad(iMediaStatus, slikeId, index, length, attempt + 1, iStreamListener);
                    } else {
                        ncx++;
                        if (ncx >= length)
                            iStreamListener.onStreamLoaded((ArrayList) null, (SAException) null);
                    }
                    return;
                }

                ncx++;
                if (ncx >= length)
                    iStreamListener.onStreamLoaded((ArrayList) null, (SAException) null);
            }
        });
    }

    /**
     * Resolves a playable stream for one config. A cached stream skips the network; otherwise it
     * is fetched by getId(), or a 409 error is reported when offline. Either way the stream then
     * passes through getEncMediaData, so the listener hears back only after any key or auth step.
     */
    public void getStream(final MediaConfig mediaConfig, final IMediaStatus iMediaStatus,
                          final IStreamListener iStreamListener) {
        if (showLogs) {
            TimeLogger.get().reset("slv3timing", "ConfigLoader");
        }

        Stream stream = getStream(mediaConfig.getId());
        if (showLogs) {
            TimeLogger.get().addSplit("Checking cache stream done.");
        }

        if (stream != null) {
            getEncMediaData(stream, mediaConfig, iMediaStatus, iStreamListener);
        } else {

            if (!CoreUtilsBase.isNetworkAvailable(null)) {
                if (iStreamListener != null) {
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_network_error), 409));
                }
                return;
            }
            loadStreamData(iMediaStatus, mediaConfig.getId(), new IStreamListener() {
                @Override
                public void onStreamLoaded(Stream stream, SAException saException) {
                    if (stream != null) {
                        getEncMediaData(stream, mediaConfig, iMediaStatus, iStreamListener);
                    } else if (iStreamListener != null) {
                        iStreamListener.onStreamLoaded((Stream) null, saException);
                    }
                }

                @Override
                public void onStreamLoaded(ArrayList beans, SAException error) {
                    StreamListenerNotifier.notifyStreamListError(this, beans, error);
                }
            });
        }

    }

    /**
     * Chooses the unlock path by access type. Types 2 and 3 without a key go to getKeyIV, and an
     * encrypted type 1 without a key goes to authUser. Everything else, including any stream that
     * already has keyiv, is delivered unchanged. Example: access type 3 with keyiv "a##b##c" falls
     * past both key branches and is returned as is.
     */
    private void getEncMediaData(Stream stream, MediaConfig mediaConfig,
                                 final IMediaStatus iMediaStatus, final IStreamListener iStreamListener) {

        if ((stream.getAccessType() == 2 || stream.getAccessType() == 3) &&
                TextUtils.isEmpty(stream.keyiv)) {
            getKeyIV(stream, mediaConfig, iMediaStatus, iStreamListener);

        } else if (stream.getAccessType() == 1 && stream.isEnc()) {
            if (TextUtils.isEmpty(stream.keyiv)) {
                authUser(stream, mediaConfig, iMediaStatus, iStreamListener);
            } else if (iStreamListener != null) {
                iStreamListener.onStreamLoaded(stream, null);
            }
        } else {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded(stream, null);
            }
        }
    }

    /**
     * Token sources are tried in order. First comes the config's own token and provider id, then
     * the host's getAuthToken pair (first is the token, second the provider id). If no pair comes
     * back, a config with a passcode logs in through authUser; otherwise a prompt dialog is shown
     * if the host offers a FragmentManager. With no IMediaStatus, or no usable source, the
     * listener gets a 410 auth error.
     */
    private void getKeyIV(final Stream stream, final MediaConfig mediaConfig,
                          final IMediaStatus iMediaStatus, final IStreamListener iStreamListener) {

        if (!TextUtils.isEmpty(mediaConfig.getToken()) &&
                !TextUtils.isEmpty(mediaConfig.getProviderid())) {

            fetchKeyIV(stream, iMediaStatus, mediaConfig.getId(),
                    mediaConfig.getToken(), mediaConfig.getProviderid(), iStreamListener);
            return;
        }

        if (iMediaStatus == null) {
            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_user_auth_failed), 410));
            return;
        }

        Pair pair = iMediaStatus.getAuthToken(mediaConfig);

        if (pair == null) {
            if (TextUtils.isEmpty(mediaConfig.getPassCode())) {

                Pair pair1 = iMediaStatus.onContainerRequired();
                // The host signals that a UI is available by returning a pair whose second value
                // is a FragmentManager.
                if (pair1 != null && pair1.second != null) {
                    showPromptScreen((FragmentManager) pair1.second, iMediaStatus, stream, mediaConfig, iStreamListener);
                    return;
                }

                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_user_auth_failed), 410));
                return;
            }

            authUser(stream, mediaConfig, iMediaStatus, iStreamListener);
            return;
        }

        fetchKeyIV(stream, iMediaStatus, mediaConfig.getId(), (String) pair.first, (String) pair.second, iStreamListener);
    }

    private void fetchKeyIV(final Stream stream, final IMediaStatus iMediaStatus, String slikeId,
                            String token, String providerId, final IStreamListener iStreamListener) {
        if (!stream.enc) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded(stream, null);
            }
            return;
        }

        String keyauth = stream.aurl + "key?id=" + slikeId
                + "&jwt=" + token + "&provid=" + (providerId == null ? "" : providerId);
        Request sRequest = Volley.get().getStringRequest(Request.Method.GET, keyauth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (showLogs) {
                    TimeLogger.get().addSplitAndDump("loadStream key from network.");
                }

                try {
                    JSONObject object = new JSONObject(response);
                    object = object.optJSONObject("body");
                    if (object != null && object.has("encBase")) {
                        // keyiv joins encBase, iv and streamid with "##". The updated stream is
                        // passed to cacheStream before delivery. A missing body or encBase gives
                        // 209 (key missing), and unparsable JSON gives 209 with a different
                        // message.
                        stream.keyiv = object.optString("encBase") + "##" + object.optString("iv") + "##" + object.optString("streamid");
                        cacheStream(stream);
                        if (iStreamListener != null)
                            iStreamListener.onStreamLoaded(stream, null);
                    } else {
                        if (iStreamListener != null)
                            iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_drm_key_missing), 209));
                    }
                } catch (Exception e) {
                    if (iStreamListener != null)
                        iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_stream_not_parsable), 209));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_drm_key_missing), 405));
            }
        });
        // The key response is not kept in Volley's cache. The request times out after 10,000 ms
        // and is retried once, with backoff multiplier 1.0.
        sRequest.setShouldCache(false);
        sRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1, 1.0f));
        Volley.get().addToRequestQueue(sRequest);
    }

    /**
     * Obtains a token through Volley.authUser. On success the token is stored on the config with
     * the existing provider id and the key fetch continues; an error is passed to the listener
     * unchanged.
     */
    private void authUser(final Stream channel, final MediaConfig mediaConfig, final IMediaStatus iMediaStatus,
                          final IStreamListener iStreamListener) {

        Volley.get().authUser(channel, mediaConfig, (token, error) -> {
            if (error != null) {
                if (iStreamListener != null) {
                    iStreamListener.onStreamLoaded((Stream) null, error);
                }
                return;
            }
            mediaConfig.setToken((String) token, mediaConfig.getProviderid());
            fetchKeyIV(channel, iMediaStatus, mediaConfig.getId(), mediaConfig.getToken(), mediaConfig.getProviderid(), iStreamListener);
        });
    }

    /**
     * Tells the host a prompt is about to appear, then shows a PromptDialog seeded with the media
     * id, passcode and stream. Confirming supplies a token and resumes at fetchKeyIV; cancelling
     * ends with a 410 auth error. The listener gets nothing until the user acts.
     */
    private void showPromptScreen(FragmentManager fm, final IMediaStatus iMediaStatus, final Stream channel, final MediaConfig mediaConfig, final IStreamListener iStreamListener) {
        if (iMediaStatus != null) {
            iMediaStatus.onPromptScreenShow();
        }

        PromptDialog dialog = new PromptDialog();
        dialog.setData(mediaConfig.getId(), mediaConfig.getPassCode(), channel, new PromptDialog.PromptDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog, Object token) {
                mediaConfig.setToken((String) token, mediaConfig.getProviderid());
                fetchKeyIV(channel, iMediaStatus, mediaConfig.getId(), mediaConfig.getToken(), mediaConfig.getProviderid(), iStreamListener);
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_user_auth_failed), 410));
            }
        });
        dialog.show(fm, PromptDialog.class.getName());
    }

    /**
     * Id-based lookup. A cached stream goes straight to the listener without the key step used by
     * the MediaConfig overload. Otherwise it fetches through loadStreamData when online, or
     * reports 409.
     */
    public void getStream(final String id, final IMediaStatus iMediaStatus,
                          final IStreamListener iStreamListener) {
        if (showLogs) {
            TimeLogger.get().reset("slv3timing", "ConfigLoader");
        }

        Stream stream = getStream(id);
        if (showLogs) {
            TimeLogger.get().addSplit("Checking cache stream done.");
        }

        if (stream != null) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded(stream, null);
            }
        } else {
            if (CoreUtilsBase.isNetworkAvailable(null)) {
                loadStreamData(iMediaStatus, id, iStreamListener);
            } else if (iStreamListener != null) {
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_network_error), 409));
            }
        }
    }

    /**
     * Rejects a null config with 405, and local or third-party ids with code 304, before any
     * lookup. The network check comes before the cache lookup, so it reports 409 offline even for
     * cached ids. It looks up getSlikeID rather than getId and passes null as the IMediaStatus.
     */
    public void getStream(final MediaConfig mediaConfig, final IStreamListener iStreamListener) {

        if (mediaConfig == null) {
            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_media_meta_error), 405));
            return;
        } else {
            if (mediaConfig.isLocalContent() || mediaConfig.isThirdPartyID()) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException("Local content", 304));
                return;
            }
        }

        if (!CoreUtilsBase.isNetworkAvailable(null)) {
            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_network_error), 409));
            return;
        }

        getStream(mediaConfig.getSlikeID(), null, iStreamListener);
    }

    /**
     * Loads several streams and returns them in input order. The list is pre-filled with nulls up
     * to the array length, so each result can be set at its own index whatever order responses
     * arrive in. Entries with empty ids stay null.
     */
    public void getStream(MediaConfig[] mediaConfigs, final IMediaStatus iMediaStatus,
                          final IStreamListener iStreamListener) {

        if (mediaConfigs.length <= 0) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded((ArrayList) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_media_meta_error), 405));
            }
            return;
        }

        if (!CoreUtilsBase.isNetworkAvailable(null)) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded((ArrayList) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_network_error), 409));
            }
            return;
        }
        loadedCount = 0;
        int length = mediaConfigs.length;
        final ArrayList<Stream> arr = new ArrayList<>(Collections.nCopies(length, null));

        for (int i = 0; i < length; i++) {
            String slikeId = mediaConfigs[i].getSlikeID();
            loadData(iMediaStatus, slikeId, arr, i, length, 0, iStreamListener);
        }
    }

    /**
     * Empty ids count as done without a request. Each failure retries up to attempt 2 (three
     * tries). After the third failure the listener gets a null list with 405 and the slot is not
     * counted. Example: with two configs, the first loaded and the second failing three times,
     * loadedCount stays at 1 and only the 405 callback is sent.
     */
    private void loadData(final IMediaStatus iMediaStatus, final String slikeId, final ArrayList<Stream> arr,
                          final int index, final int length, final int attempt,
                          final IStreamListener iStreamListener) {

        if (TextUtils.isEmpty(slikeId)) {
            if (++loadedCount == length) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded(arr, null);
            }
            return;
        }

        getStream(slikeId, iMediaStatus, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList beans, SAException error) {
                StreamListenerNotifier.notifyStreamListError(this, beans, error);
            }

            @Override
            public void onStreamLoaded(Stream stream, SAException error) {
                if (error != null || stream == null) {

                    if (attempt < 2) {
                        loadData(iMediaStatus, slikeId, arr, index, length, attempt + 1, iStreamListener);
                    } else {
                        if (iStreamListener != null)
                            iStreamListener.onStreamLoaded((ArrayList) null,
                                    new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_media_meta_error), 405));
                    }
                    return;
                }

                // The stream is stored at its input position before counting, so the list is
                // complete when the count reaches length.
                arr.set(index, stream);
                loadedCount++;

                if (loadedCount == length && iStreamListener != null) {
                    iStreamListener.onStreamLoaded(arr, null);
                }
            }
        });
    }

    /**
     * Runs off the calling thread. Any database pruning failure is ignored, so the main in-memory
     * cache is still cleared.
     */
    public void clearCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SA.get().getDB().pruneMediaData();
                } catch (Exception e) {

                }
                cache.clearAll();
            }
        }).start();
    }

    /**
     * A cached stream with units is returned at once. If its lastUpdated is more than 24 hours
     * (86,400,000 ms) old, it is also removed from the main cache but still returned this time.
     * Otherwise a blank Stream carrying the id is fetched through loadStream once an API key is
     * confirmed (401 otherwise). Any exception clears the in-flight mark and reports 400.
     */
    public void loadStreamData(final IMediaStatus iMediaStatus, String slikeId,
                               final IStreamListener iStreamListener) {
        if (showLogs) {
            TimeLogger.get().addSplit("loadStreamData start.");
        }

        Stream channel = getStream(slikeId);
        if (channel != null && !channel.streams.isEmpty()) {

            if (System.currentTimeMillis() - channel.lastUpdated > 24 * 60 * 60 * 1000)
                cache.remove(slikeId);

            if (iStreamListener != null)
                iStreamListener.onStreamLoaded(channel, null);
            return;
        }

        try {

            final Stream stream = new Stream();
            stream.ts = "";
            stream.id = slikeId;

            if (TextUtils.isEmpty(getAPIkey())) {
                resetMediaStatus(slikeId);
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_api_key_missing), 401));
                return;
            }
            loadStream(stream, iMediaStatus, slikeId, iStreamListener);
        } catch (Exception e) {
            resetMediaStatus(slikeId);
            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_something_went_wrong), 400));

        }
    }

    public PolicyEnforceConfig getPolicyEnforceConfig() {
        return policyEnforceConfig;
    }

    /**
     * Fetches the stream feed for the given id and parses it into the given stream.
     * The id is marked as loading until the request completes or fails.
     */
    public void loadStream(final Stream stream, final IMediaStatus iMediaStatus, String slikeId,
                           final IStreamListener iStreamListener) {
        if (showLogs) {
            TimeLogger.get().addSplit("loadStream start.");
        }

        if (!CoreUtilsBase.isNetworkAvailable() && iStreamListener != null) {
            iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_network_error), 409));
            return;
        }

        String sUrl;
        String slikeIDKey = slikeId.toLowerCase(Locale.getDefault());
        if (getConfig().mediaMap.containsKey(slikeIDKey)) {
            sUrl = getConfig().mediaMap.get(slikeIDKey);
            if (TextUtils.isEmpty(sUrl)) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_something_went_wrong), 400));
                return;
            } else {
                if (!sUrl.startsWith("http"))
                    sUrl = "https:" + sUrl;
            }
        } else {
            if (slikeId.length() < 6) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_invalid_media_id), 409));
                return;
            }
            sUrl = getMappedConfigMedia(slikeIDKey);
            if (TextUtils.isEmpty(sUrl)) {
                sUrl = String.format(STREAM_BASE_S1,
                        CoreUtilsBase.getAppBaseURL(), slikeIDKey.substring(2, 4),
                        slikeIDKey.substring(4, 6), slikeIDKey, slikeIDKey);
            }
        }

        // Marks the id as in flight so checkOrLoad skips it. resetMediaStatus clears the mark on
        // errors, and cacheStream clears it on success.
        if (!mapStatus.containsKey(slikeId)) {
            mapStatus.put(slikeId, 1);
        }

        // Restarts the timer so the parse step measures this request rather than the config load.
        lConfLoadStart = System.currentTimeMillis();

        if (showLogs) {
            TimeLogger.get().addSplit("loadStream towards network.");
        }

        Request sRequest = Volley.get().getStringRequest(Request.Method.GET, sUrl, new Response.Listener<String>() {
            public void onResponse(String response) {

                if (showLogs) {
                    TimeLogger.get().addSplitAndDump("loadStream from network.");
                }
                try {
                    JSONObject obj = new JSONObject(response);

                    // A feed reporting error "404" ends with 209 and clears the in-flight mark.
                    if (obj.optString("error").equals("404")) {
                        resetMediaStatus(slikeId);
                        if (iStreamListener != null) {
                            iStreamListener.onStreamLoaded((Stream) null,
                                    new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_stream_not_parsable), 209));
                        }
                        return;
                    }

                    // A simulive wrapper whose slike_id is longer than 6 characters is parsed into
                    // this stream, and the same object is requested again under the inner id.
                    // Delivery then comes from that nested call, which marks and clears the inner
                    // id.
                    if (obj.optInt("simulive", 0) == 1 && obj.has("slike_id")
                            && obj.optString("slike_id").length() > 6) {

                        parseSimuliveConfig(obj, stream);
                        stream.setSimulive(true);
                        stream.setPlayingSlikeId(stream.getSimuliveConfig().getSlikeId());
                        stream.setSimuliveId(stream.getSimuliveConfig().getId());
                        loadStream(stream, iMediaStatus, stream.getSimuliveConfig().getSlikeId(), iStreamListener);
                        return;
                    }

                    // The parse callback goes to a null listener here, so its result is not
                    // forwarded; delivery happens further down.
                    processStreamData(stream, iMediaStatus, obj, null);

                    // For simulive, stream.id becomes the simulive config's _id rather than the
                    // inner slike id that was fetched.
                    if (stream.isSimulive()) {
                        stream.id = stream.getSimuliveConfig().getId();
                    }

                    //dai process
                    final String daiId = "daid";
                    String daiUrl = "";
                    int daiStream = -2;
                    try {

                        if (!TextUtils.isEmpty(obj.optString(daiId, ""))) {
                            stream.setDaiId(obj.optString(daiId, ""));

                            //use the first stream's url for the dai stream
                            int stau = -10;
                            HashMap<Integer, StreamUnit> map = stream.getStreams();
                            if (map != null && map.size() > 0) {
                                stau = map.keySet().iterator().next();
                                daiUrl = map.get(stau).getURL();
                            }

                            stream.getStreams().put(daiStream, StreamUnit.getStreamObjectDai(daiUrl, stau));
                        }
                    } catch (Exception e) {
                    }
                    cacheStream(stream);

                    if (iStreamListener != null)
                        iStreamListener.onStreamLoaded(stream, null);
                } catch (Exception e) {
                    resetMediaStatus(slikeId);
                    if (iStreamListener != null) {
                        iStreamListener.onStreamLoaded((Stream) null,
                                new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_stream_not_parsable), 209));
                    }
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (showLogs) {
                    TimeLogger.get().addSplitAndDump("loadStream error network.");
                }
                resetMediaStatus(slikeId);
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(iMediaStatus, R.string.slk_media_meta_error), 405));
            }
        });

        // The feed request keeps Volley's default response caching; it times out after 10,000 ms
        // and is retried once.
        sRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1, 1.0f));
        Volley.get().addToRequestQueue(sRequest);
    }

    /**
     * Wraps Stream.parseStream with lConfLoadStart as the timing base, forwarding its
     * single-stream result to the given listener when one is supplied.
     */
    private void processStreamData(final Stream stream, final IMediaStatus iMediaStatus,
                                   JSONObject response, final IStreamListener iStreamListener) {

        Stream.parseStream(stream, iMediaStatus, response, lConfLoadStart, new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream stream, SAException saException) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded(stream, saException);
            }

            @Override
            public void onStreamLoaded(ArrayList beans, SAException error) {
                StreamListenerNotifier.notifyStreamListError(this, beans, error);
            }
        });
    }

    /**
     * Returns the current config, putting an empty one in place if the field is null.
     */
    public Config getConfig() {
        if (config == null) {
            config = new Config();
            new Thread(() -> loadconfig(null, null));
        }
        return config;
    }

    /**
     * Null is ignored, so the current config is kept.
     */
    void setConfig(Config config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * Elapsed milliseconds as computed by loadConfFile when the file loaded.
     */
    public long getConfigLoadTime() {
        return getConfig().lConfLoadTime;
    }

    /**
     * Reads mediaMap from the field directly. loadStream passes the lowercased id; the result is
     * null when the id is unmapped.
     */
    public String getMappedConfigMedia(String slikeID) {
        return config.mediaMap.get(slikeID);
    }

    public PlayerConfig getPlayerConfig() {
        if (null == playerConfig) {
            playerConfig = new PlayerConfig();
        }
        return playerConfig;
    }

    public PageConfig getPageConfig() {
        if (null == pageConfig) {
            pageConfig = new PageConfig();
        }
        return pageConfig;
    }

    public UserConfig getUserConfig() {
        if (null == userConfig) {
            userConfig = new UserConfig();
        }
        return userConfig;
    }

    /**
     * When the player volume is -1, it is seeded from the device music stream as a percentage of
     * the maximum. Example: volume 7 of a maximum 15 gives (int)(7 / 15 × 100) = 46. Mute is
     * copied from the config. Any exception is ignored and leaves the values unchanged.
     */
    private void initValues() {
        try {
            AudioManager audioManager =
                    (AudioManager) CoreUtilsBase.getLastContextUsingReflection().getSystemService(Context.AUDIO_SERVICE);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (playerConfig.getPlayerVolume() == -1)
                playerConfig.setPlayerVolume((int)
                        (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100.0));
            playerConfig.isMute = get().getConfig().isMute;
        } catch (Exception e) {
        }
    }

    /**
     * True while a request for the id is in flight, per mapStatus.
     */
    public boolean isMediaLoading(String id) {
        return mapStatus.containsKey(id);
    }

    private void resetMediaStatus(String id) {
        mapStatus.remove(id);
    }

    /**
     * Synchronized across callers of this method. Lookup order is lastStream (id matched ignoring
     * case), the temporary cache, the main cache, then the database under the id plus "_sa". A
     * database hit is also put into the main cache. The result, null included, becomes lastStream,
     * so a miss clears the memo.
     */
    public synchronized Stream getStream(String slikeID) {

        if (lastStream != null && lastStream.id.equalsIgnoreCase(slikeID)) {
            return lastStream;
        }

        Object obj = tempcache.get(slikeID);

        if (obj == null) {
            obj = cache.get(slikeID);
        }

        Stream stream = null;

        if (obj == null) {
            Serializable serializable = SA.get().getDB().readMedia(slikeID + "_sa");
            if (serializable instanceof Stream) {
                stream = (Stream) serializable;
                cache.put(stream.getId(), stream);
            }
        } else
            stream = (Stream) obj;

        lastStream = stream;
        return lastStream;
    }

    /**
     * When no key is held, it falls back to shared preferences, so a key saved by an earlier init
     * survives a process restart.
     */
    String getAPIkey() {
        if (TextUtils.isEmpty(apikey)) {
            apikey = SharedPrefsUtils.getStringPreference(CoreUtilsBase.getLastContextUsingReflection(), APIKEYNAME);
        }
        return apikey;
    }

    /**
     * Most recent result of getStream(String), checked before the caches.
     */
    private Stream lastStream = null;

}
