package in.slike.player.v3.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;

import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3.crypto.EncryptedDataSourceFactory;
import in.slike.player.v3.crypto.EncryptedFileDataSourceFactory;
import in.slike.player.v3.mfless.HLSManifestLess;
import in.slike.player.v3.mfless.ManifestlessSourceFactory;
import in.slike.player.v3.player.BitrateHelper;
import in.slike.player.v3.player.ExoPlayerFragment;
import in.slike.player.v3.tp.GifyPlayerFragment;
import in.slike.player.v3.tp.MemePlayerFragment;
import in.slike.player.v3.tp.SlikeDMView;
import in.slike.player.v3.tp.SlikeFBView;
import in.slike.player.v3.tp.YTPlayerFragment;
import in.slike.player.v3.webplayer.WebPlayer;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.K;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamUnit;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.medialoader.MediaLoader;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExoPlayerFactory {

    private static final String TAG       = "SAPlayerFactory";
    private static final String TAG_DEBUG = "ExoPlayerFactory";
    private static       SimpleExoPlayer player = null;
    private static DataSource.Factory   dataFactory;
    private static DataSource.Factory   cachedFactory       = null;
    private static DefaultBandwidthMeter singletonBandwidthMeter;
    private static ArrayList<MediaSource> dictMedia         = new ArrayList<>();
    private static ArrayList<String>      dictMediaString   = new ArrayList<>();
    private static int                    MEDIA_CHECHE_SIZE = 20;

    private ExoPlayerFactory() {
    }

    /**
     * for internal use only
     * do not return null for media source and id
     *
     * @param id     for multimedia ID
     * @param source Exoplayer source MediaSource instance
     */
    private static synchronized void addMediaSource(String id, MediaSource source) {
        // A null source or an empty id is ignored, so the two lists only ever hold usable pairs.
        if (source != null && !TextUtils.isEmpty(id)) {
            // When the cache holds MEDIA_CHECHE_SIZE entries (20), the oldest entry at index 0 is
            // dropped before adding, so the lists never grow past the limit. A limit of zero or
            // less turns eviction off.
            if (MEDIA_CHECHE_SIZE > 0 && dictMedia.size() >= MEDIA_CHECHE_SIZE) {
                dictMediaString.remove(0);
                dictMedia.remove(0);
            }

            // An id that is already cached (matched case-insensitively) keeps its first source,
            // and the new source is discarded.
            if (getMediaSource(id) == null) {
                dictMediaString.add(id);
                dictMedia.add(source);
            }
        }
    }

    /**
     * Returns the shared cache-backed data source factory, creating it on first use.
     *
     * @param context           Android application context
     * @param useBandwidthMeter whether the upstream factory reports to the bandwidth meter
     * @return DataSource.Factory for Exoplayer media source
     */
    private synchronized static DataSource.Factory buildCacheDataSourceFactory(Context context, boolean useBandwidthMeter) {
        // Built once and reused. It wraps the shared data source factory, so it inherits whatever
        // bandwidth-meter choice that factory was created with.
        if (cachedFactory == null) {
            cachedFactory = new CacheDataSource.Factory().setCache(DownloadUtil.getCache(context))
                    .setUpstreamDataSourceFactory(buildDataSourceFactory(context, useBandwidthMeter));
            return cachedFactory;
        }
        return cachedFactory;
    }

    /**
     * use to manually clear player resources
     */
    public static void cleanup() {
        // Clears the shared reference after releasing it, so a later cleanup() is a no-op until a
        // new player is built.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * in case someone misses eye for duplicate video media source user can call this
     * in case you are using MediaSource build functions for ad or any other media
     * we suggest you call this function when app/video closes to prevent app crashing
     */
    public synchronized static void clearMediaMemCache() {
        // Clears both lists together so their indexes stay aligned.
        if (dictMedia != null) dictMedia.clear();
        if (dictMediaString != null) dictMediaString.clear();
    }

    /**
     * Returns the shared DataSource factory, creating it on first use.
     *
     * @param context The context.
     * @return The shared DataSource factory.
     */
    public static DataSource.Factory getDataFactory(Context context) {
        return buildDataSourceFactory(context, true);
    }

    /**
     * set data source factory
     *
     * @param dataFactory The data source factory given by the user.
     */
    public static void setDataFactory(DataSource.Factory dataFactory) {
        // Replaces the shared factory used by every later build, including the cache factory if
        // that has not been created yet.
        ExoPlayerFactory.dataFactory = dataFactory;
    }

    /**
     * Shared bandwidth meter with an initial bitrate estimate for "IN"
     *
     * @return cached DefaultBandwidthMeter
     */
    public static synchronized DefaultBandwidthMeter getDefaultBandwidthMeter(Context context) {
        // Created once per process. The context and clock used on the first call stay for the life
        // of the meter.
        if (singletonBandwidthMeter == null) {
            AutoAdvancingFakeClock fakeClock = new AutoAdvancingFakeClock();

            singletonBandwidthMeter = new DefaultBandwidthMeter.Builder(context)
                    .setInitialBitrateEstimate("IN")
                    .setClock(fakeClock)
                    .build();
            return singletonBandwidthMeter;
        }
        return singletonBandwidthMeter;
    }

    /**
     * find media source from internal cache
     *
     * @param id multimedia ID
     * @return MediaSource otherwise null
     */
    public synchronized static MediaSource getMediaSource(String id) {
        // An empty cache returns null at once.
        if (dictMediaString.isEmpty()) return null;
        int idx = 0;
        for (String str : dictMediaString) {
            // The two lists are index-aligned, so a match at position idx maps to
            // dictMedia.get(idx). A null id never matches, because equalsIgnoreCase(null) returns
            // false.
            if (str.equalsIgnoreCase(id)) {
                return dictMedia.get(idx);
            }
            idx++;
        }

        return null;
    }

    /**
     * Unknown values fall back to normal speed, 1.0. A null argument throws NullPointerException
     * from the string switch.
     */
    public static float getPlaybackSpeed(String speedModes) {
        switch (speedModes) {
            case "0.5":
                return 0.5f;
            case "1.5":
                return 1.5f;
            case "2.0":
                return 2f;
            case "2.5":
                return 2.5f;
            case "3.0":
                return 3f;
            case "1.0":
            default:
                return 1f;
        }
    }

    private static SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Creates a new YTPlayerFragment
     */
    public static YTPlayerFragment newYTInstance() {
        return new YTPlayerFragment();
    }

    /**
     * Creates a new MemePlayerFragment
     */
    public static MemePlayerFragment newMemeInstance() {
        return new MemePlayerFragment();
    }

    /**
     * Creates a new SlikeDMView
     */
    public static SlikeDMView newDMInstance() {
        return new SlikeDMView();
    }


    /**
     * Creates a new SlikeFBView
     */
    public static SlikeFBView newFBInstance() {
        return new SlikeFBView();
    }

    /**
     * Creates a new GifyPlayerFragment
     */
    public static GifyPlayerFragment newGifyInstance() {
        return new GifyPlayerFragment();
    }

    /**
     * Creates a new ExoPlayerFragment
     */
    public static ExoPlayerFragment newExoInstance() {
        return new ExoPlayerFragment();
    }

    public static WebPlayer newWebInstance() {
        return new WebPlayer();
    }

    /**
     * this method uses to setup ExoPlayer components support components to build custom player UI
     *
     * @param context The context.
     * @param looper  not used; the player is built on the main looper.
     * @return libs ExoPlayer with helper class to change rendering bitrate
     */
    public static Pair<SimpleExoPlayer, BitrateHelper> newSimpleInstance(Context context, Looper looper) {
        // The looper argument is never used; the player is built on the main looper.
        AutoAdvancingFakeClock defaultFakeClock = new AutoAdvancingFakeClock();

        boolean  _onWifi   = CoreUtilsBase.isOnWifi(context);
        boolean  _on2g     = CoreUtilsBase.is2g(context);
        // This cap is used only in AUTO bitrate mode.
        int      bitrate   = 800000;
        String[] langCodes = new String[]{"en"};

        DefaultRenderersFactory rp1 = new DefaultRenderersFactory(context).setAllowedVideoJoiningTimeMs(5000L).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        AdaptiveTrackSelection.Factory s = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector mtst = new DefaultTrackSelector(CoreUtilsBase.getLastContextUsingReflection(), s);

        PriorityTaskManager mPriorityTaskManager = new PriorityTaskManager();
        mPriorityTaskManager.add(0);
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(8 * 1000)
                .build();
        DefaultTrackSelector.Parameters.Builder param = mtst.buildUponParameters();

        ConfigResolver conf = ConfigResolver.get();
        // HIGH uses Integer.MAX_VALUE and MEDIUM uses 480000. Any other mode takes the else
        // branch.
        if (conf.getBitrateMode().equalsIgnoreCase("AUTO")) {
            param.setMaxVideoBitrate(bitrate);
        } else if (conf.getBitrateMode().equalsIgnoreCase("HIGH")) {
            param.setMaxVideoBitrate(Integer.MAX_VALUE);
        } else if (conf.getBitrateMode().equalsIgnoreCase("MEDIUM")) {
            param.setMaxVideoBitrate(480000);
        } else {
            param.setForceLowestBitrate(true);
        }

        // Network checks run after the mode choice, so on 2G the low-bitrate setting applies
        // whatever the configured mode.
        if (_on2g) {
            param.setForceLowestBitrate(true);
        } else if (!_onWifi) {
            param.setMaxVideoFrameRate(18);
        }

        param.setExceedVideoConstraintsIfNecessary(true);
        param.setViewportSizeToPhysicalDisplaySize(context, true);
        param.setAllowVideoMixedMimeTypeAdaptiveness(true);
        param.setExceedRendererCapabilitiesIfNecessary(true);
        param.setAllowVideoNonSeamlessAdaptiveness(true);
        param.setPreferredAudioLanguage(langCodes[0]);

        mtst.setParameters(param.build());

        // Called before the new player is built.
        releaseAdLoader();

        SimpleExoPlayer.Builder bl = new SimpleExoPlayer.Builder(context, rp1);
        bl.setBandwidthMeter(getDefaultBandwidthMeter(context));
        bl.setTrackSelector(mtst);
        bl.setLoadControl(loadControl);
        bl.setLooper(Looper.getMainLooper());
        bl.setUseLazyPreparation(true);
        bl.setAnalyticsCollector(new DefaultAnalyticsCollector(defaultFakeClock));

        // The new player replaces the shared static reference without releasing any earlier one.
        player = bl.build();

        player.setPriorityTaskManager(mPriorityTaskManager);
        player.setHandleAudioBecomingNoisy(true);
        player.setShuffleModeEnabled(ConfigLoader.get().getPlayerConfig().shuffleMode);

        // The second argument is pitch, kept at 1 so speed changes do not alter pitch.
        PlaybackParameters playbackParameters = new PlaybackParameters(getPlaybackSpeed(ConfigLoader.get().getPlayerConfig().getSpeedModes()), 1f);
        player.setPlaybackParameters(playbackParameters);

        boolean autoRepeatList = ConfigLoader.get().getPlayerConfig().autoRepeatList;
        // Single-item repeat takes precedence over list repeat. With neither set, repeat is off.
        if (ConfigLoader.get().getPlayerConfig().autoRepeat) {
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else if (autoRepeatList) {
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } else player.setRepeatMode(Player.REPEAT_MODE_OFF);

        // The returned helper wraps the same track selector the player uses, so changes made
        // through it affect this player.
        return Pair.create(player, new BitrateHelper(mtst, s));
    }

    @SuppressLint("RestrictedApi")
    public static Pair<MediaSource, SAException> buildDummyMediaSource(MediaConfig config) {
        String url = "media.example/abcxyzlmn001" + Math.random();

        MediaSource source = new ProgressiveMediaSource.Factory(getDataFactory(CoreUtilsBase.getLastContextUsingReflection())).setLoadErrorHandlingPolicy(new CustomPolicy()).createMediaSource(new MediaItem.Builder().setMediaId("").setUri(Uri.parse("file://" + url + ".mp4")).build());


        return Pair.create(source, null);
    }

    /**
     * this method uses to build only MediaSource used for Exoplayer from Core V2 media config
     *
     * @param config Core V2 media configuration value
     * @return Media source supported by Exoplayer and Exception if any or null -- {@link SAException}
     */
    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config) {
        // A null context falls back to the last context found by reflection. Only these deprecated
        // overloads add the result to the media cache.
        Pair<MediaSource, SAException> pair = buildMediaSource(context == null ? CoreUtilsBase.getLastContextUsingReflection() : context,
                config,
                null,
                true,
                true,
                null);

        if (pair.first != null)
            addMediaSource(config.getId(), pair.first);
        return pair;
    }

    public static void releaseAdLoader() {
    }

    public static void stopAdLoader() {
    }

    private static synchronized DataSource.Factory buildDataSourceFactory(Context context, boolean useBandwidthMeter) {
        // Created once. The first caller's context and useBandwidthMeter flag decide the factory,
        // and later arguments are ignored. This same field is also set by
        // buildHttpDataSourceFactory and by setDataFactory, so whichever runs first wins.
        if (dataFactory == null) {
            dataFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context,
                    CoreUtilsBase.getAppName(context)),
                    (useBandwidthMeter ? getDefaultBandwidthMeter(context) : null));
        }
        return dataFactory;
    }

    private static synchronized DataSource.Factory buildHttpDataSourceFactory(Context context, boolean useBandwidthMeter) {
        // Shares the dataFactory field with buildDataSourceFactory. If that factory already
        // exists, it is returned in place of an HTTP-only one.
        if (dataFactory == null) {
            dataFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, CoreUtilsBase.getAppName(context)))
                    .setTransferListener(useBandwidthMeter ? getDefaultBandwidthMeter(context) : null);
        }
        return dataFactory;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, String overrideExtension) {
        Pair<MediaSource, SAException> pair = buildMediaSource(context == null ? CoreUtilsBase.getLastContextUsingReflection() : context, config, overrideExtension, true, true, null);

        if (pair.first != null)
            addMediaSource(config.getId(), pair.first);
        return pair;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, String overrideExtension, boolean allowChunklessPreparation) {
        Pair<MediaSource, SAException> pair = buildMediaSource(context == null ? CoreUtilsBase.getLastContextUsingReflection() : context, config, overrideExtension, allowChunklessPreparation, true, null);

        if (pair.first != null)
            addMediaSource(config.getId(), pair.first);
        return pair;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, boolean allowChunklessPreparation) {
        Pair<MediaSource, SAException> pair = buildMediaSource(context == null ? CoreUtilsBase.getLastContextUsingReflection() : context, config, null, allowChunklessPreparation, true, null);

        if (pair.first != null)
            addMediaSource(config.getId(), pair.first);
        return pair;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, boolean allowChunklessPreparation, boolean allowNonSeq) {
        Pair<MediaSource, SAException> pair = buildMediaSource(context == null ? CoreUtilsBase.getLastContextUsingReflection() : context, config, null, allowChunklessPreparation, allowNonSeq, null);

        if (pair.first != null)
            addMediaSource(config.getId(), pair.first);
        return pair;
    }

    /**
     * this method uses to build only MediaSource used for Exoplayer from Core V2 media config
     * also have option to set manifest file as Chunkless Prepared Manifest file
     *
     * @param context                  Android application context
     *                                 --recommended to pass application context rather than activity
     * @param config                   Core V2 media configuration value
     * @param overrideExtension        use to detect between dash, HLS, MP4 -- set it to override default
     * @param allowChunklessPreparation Disables chunk-assuming behavior in case of absence of the seek table.
     *                                 When {@code allowChunklessPreparation} is set to {@code true}, the
     *                                 seek operation will not be supported in case of absence of segment
     *                                 information in the seek table with chunkless manifest file.
     * @param allowNonSeq              Defaults to {@code true} which allows some seq attributes to be absent or
     *                                 be out of order.
     * @param eventManager             null disables event dispatch to subscribers
     *                                 otherwise pass asset for event dispatch
     * @return Media source supported by Exoplayer and Exception if any or null -- {@link SAException}
     */
    @SuppressLint("RestrictedApi")
    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, String overrideExtension, boolean allowChunklessPreparation, boolean allowNonSeq, EventManager eventManager) {
        // Runs before any validation, so it runs even when the build later fails.
        releaseAdLoader();

        // Each early exit has its own code: 403 no config, 405 no stream metadata, 406 no video
        // unit, 407 bad url, 501 rules refusal, 500 no source.
        if (config == null) return Pair.create(null, new SAException("Media config not found", 403));
        boolean        encrypt      = false;
        String         iv           = "";
        String         key          = "";
        Uri            sourceUri    = null;
        Stream         stream       = ConfigLoader.get().getStream(config.getId());
        MediaSource    source       = null;
        DataSource.Factory pSource      = null;
        int            chunkDur     = 3;

        if (stream == null)
            return Pair.create(null, new SAException("Media metadata not found", 405));

        StreamUnit v = stream.getVideo(config);

        if (v == null) return Pair.create(null, new SAException("Media url not found ", 406));
        if (!URLUtil.isValidUrl(v.getURL()))
            return Pair.create(null, new SAException("Invalid URL found", 407));

        ConfigResolver config1   = ConfigResolver.get();
        int            rulesNode = config1.canPlay(config, true, SlikePlayer3.getLastMediaStatus());

        //Exception in play and licence right fetch
        if (rulesNode != 0) {
            return Pair.create(null, new SAException(K.getRulesName(rulesNode), 501, rulesNode));
        }

        String url = v.getURL();


        // local media may carry its decryption key as "&key=key:iv"
        if (url.startsWith("content://") || url.startsWith("file://")) {
            int pos = url.indexOf("&key=");

            if (pos != -1) {
                String[] arr = url.split("&key=");

                if (arr.length == 2) {
                    key = arr[1];
                    String path = arr[0];

                    if (key.contains(":")) {
                        arr = key.split(":");

                        if (arr.length == 2) {
                            key = arr[0];
                            iv = arr[1];
                            sourceUri = Uri.parse(path);
                        }
                    }
                }
            }

            encrypt = true;
        }

        if (sourceUri == null) {
            sourceUri = Uri.parse(url);
        }

        String ext = "";
        // With no override, the last path segment decides the type. An override such as "m3u8"
        // becomes ".m3u8", so the type inference sees a file-like name.
        if (TextUtils.isEmpty(overrideExtension)) {
            ext = sourceUri.getLastPathSegment();
        } else ext = "." + overrideExtension;

        // Any type not handled by the switch leaves source null and ends in the 500 error below.
        int type = Util.inferContentType(ext);

        switch (type) {
            case C.TYPE_SS:
                source = new SsMediaSource.Factory(getDataFactory(context)).setLoadErrorHandlingPolicy(new CustomPolicy()).createMediaSource(new MediaItem.Builder().setMediaId(stream.getId()).setUri(sourceUri).build());

                break;
            case C.TYPE_DASH:
                source = new DashMediaSource.Factory(getDataFactory(context)).setFallbackTargetLiveOffsetMs(30000).setLoadErrorHandlingPolicy(new CustomPolicy()).createMediaSource(new MediaItem.Builder().setMediaId(stream.getId()).setUri(sourceUri).build());
                break;
            case C.TYPE_HLS:
                CustomHlsPlaylistParserFactory playlistParserFactory = new CustomHlsPlaylistParserFactory();
                playlistParserFactory.allowNonSeq(allowNonSeq);
                playlistParserFactory.setBaseURLs(sourceUri.getHost());
                playlistParserFactory.setIsEncrypted(v.getSourceType() == 16);
                pSource = null;

                // Manifest-less data takes precedence over stream encryption. If its JSON fails to
                // parse, pSource stays null and the default factory is used.
                if (stream.hasHS()) {
                    try {
                        JSONObject json = new JSONObject(stream.getHs());
                        HLSManifestLess brh = new HLSManifestLess(json, sourceUri);
                        pSource = new ManifestlessSourceFactory(brh, getDataFactory(context));
                    } catch (JSONException ignored) {
                    }
                } else if (stream.isEnc() && !stream.getKeyiv().isEmpty()) {
                    // keyiv must split on "##" into at least three parts, or indexing txt[2]
                    // throws. Encrypted streams use chunkDur 1 in place of the default 3.
                    String[] txt = stream.getKeyiv().split("##");
                    pSource = new EncryptedDataSourceFactory(txt[0], txt[1], null, txt[2], eventManager);
                    chunkDur = 1;

                }

                // Covers plain streams and the failed manifest-less parse.
                if (pSource == null)
                    pSource = getDataFactory(context);

                source = new CustomHlsMediaSource.Factory(pSource).setAllowChunklessPreparation(allowChunklessPreparation).setLoadErrorHandlingPolicy(new CustomPolicy()).setPlaylistParserFactory(playlistParserFactory).setChunkDur(chunkDur).createMediaSource(new MediaItem.Builder().setMediaId(stream.getId()).setUri(sourceUri).build());
                break;
            case C.TYPE_OTHER:
                if (encrypt) {
                    if (key.isEmpty()) {
                        DataSource.Factory dt = buildDataSourceFactory(context, true);
                        source = new ProgressiveMediaSource.Factory(dt).setLoadErrorHandlingPolicy(new CustomPolicy()).createMediaSource(new MediaItem.Builder().setMediaId(stream.getId()).setUri(sourceUri).build());
                    } else {
                        source = new ProgressiveMediaSource.Factory(new EncryptedFileDataSourceFactory(context, key, iv)).setLoadErrorHandlingPolicy(new CustomPolicy()).createMediaSource(new MediaItem.Builder().setMediaId(stream.getId()).setUri(sourceUri).build());
                    }
                } else if (ConfigLoader.get().getPlayerConfig().useCustomCache && !Volley.get(context).isLowMemory()) {
                    // The url passes through MediaLoader twice: once here and again on the result
                    // when the media item is built.
                    String pData = MediaLoader.get(context).getURL(context, sourceUri.toString(), false);
                    DataSource.Factory dtf = buildCacheDataSourceFactory(context, true);
                    source = new ProgressiveMediaSource.Factory(dtf).setLoadErrorHandlingPolicy(new CustomPolicy()).createMediaSource(new MediaItem.Builder().setMediaId(stream.getId()).setUri(Uri.parse(MediaLoader.get(context).getURL(context, pData, false))).build());
                } else {
                    source = new ProgressiveMediaSource.Factory(getDataFactory(context)).setLoadErrorHandlingPolicy(new CustomPolicy()).createMediaSource(new MediaItem.Builder().setMediaId(stream.getId()).setUri(sourceUri).build());
                }

                break;
        }

        if (source == null)
            return Pair.create(null, new SAException("Unable to create media source", 500));

        return Pair.create(source, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Builder pattern helper class to build MediaSource for ExoPlayer from MediaConfig
     * <p>
     * using simple pattern
     * * SourceBuilder builder = ExoPlayerFactory.SourceBuilder(config [,overrideExtension][,allowChunklessPreparation][,allowNonSeq]).setContext().setEventManager().setAllowChunklessPreparation(allowTP).setOverrideExtension().setAllowNonSeq().build();
     * or
     * * Pair<MediaSource, SAException> pair = setAllowChunklessPreparation(allowTP).setOverrideExtension().setAllowNonSeq().build();
     * <p>
     * Recommend to use default constructor
     * defaults allowChunklessPreparation -- Default is TRUE
     * defaults allowNonSeq -- Default is TRUE
     */
    public final static class SourceBuilder {
        private MediaConfig   config                  = null;
        /**
         * The default context is captured when the builder is constructed, not when build() runs.
         */
        private Context       context                 = CoreUtilsBase.getLastContextUsingReflection();
        private EventManager  eventManager            = null;
        private String        overrideExtension       = null;
        private boolean       allowChunklessPreparation = true;
        private boolean       allowNonSeq             = true;

        /**
         * @see SourceBuilder#SourceBuilder(MediaConfig, String, boolean, boolean)
         */
        public SourceBuilder(MediaConfig config) {
            this(config, null, true, true);
        }

        /**
         * this method uses to build only MediaSource for Exoplayer usage from Core V2 media config
         *
         * @return Media source supported by Exoplayer and Exception if any or null -- {@link SAException}
         */
        public Pair<MediaSource, SAException> build() {
            // Unlike the deprecated overloads, build() does not add the result to the media cache.
            return buildMediaSource(context, config, overrideExtension, allowChunklessPreparation, allowNonSeq, eventManager);
        }

        /**
         * Disables chunk-assuming behavior in case of absence of the seek table.
         * When {@code allowChunklessPreparation} is set to {@code true}, the
         * seek operation will not be supported in case of absence of segment
         * information in the seek table with chunkless manifest file.
         *
         * @param allowChunklessPreparation  boolean for prepare mode set false/true
         * @return current pattern object for multiple function call pattern
         */
        public SourceBuilder setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }

        /**
         * Defaults to {@code true} which allows some seq attributes to be absent or
         * be out of order.
         *
         * @param allowNonSeq boolean for allow-non-seq
         * @return current pattern object for multiple function call pattern
         */
        public SourceBuilder setAllowNonSeq(boolean allowNonSeq) {
            this.allowNonSeq = allowNonSeq;
            return this;
        }

        /**
         * Core V2 media configuration value
         *
         * @param config
         * @return current pattern object for multiple function call pattern
         */
        public SourceBuilder setConfig(MediaConfig config) {
            this.config = config;
            return this;
        }

        /**
         * use to override default context from android User-shell
         *
         * @param context
         * @return current pattern object for multiple function call pattern
         */
        public SourceBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * null disables event dispatch to subscribers
         * otherwise pass asset for event dispatch
         *
         * @param eventManager
         * @return current pattern object for multiple function call pattern
         */
        public SourceBuilder setEventManager(EventManager eventManager) {
            this.eventManager = eventManager;
            return this;
        }

        /**
         * use to detect between dash, HLS, MP4
         *
         * @param overrideExtension media overrideExtension -- check {@link K} for values
         * @return current pattern object for multiple function call pattern
         */
        public SourceBuilder setOverrideExtension(String overrideExtension) {
            this.overrideExtension = overrideExtension;
            return this;
        }

        /**
         * @see SourceBuilder#SourceBuilder(MediaConfig, String, boolean, boolean)
         */
        public SourceBuilder(MediaConfig config, String overrideExtension) {
            this(config, overrideExtension, true, true);
        }

        /**
         * @see SourceBuilder#SourceBuilder(MediaConfig, String, boolean, boolean)
         */
        public SourceBuilder(MediaConfig config, String overrideExtension, boolean allowChunklessPreparation) {
            this(config, overrideExtension, allowChunklessPreparation, true);
        }

        /**
         * @see SourceBuilder#SourceBuilder(MediaConfig, String, boolean, boolean)
         */
        public SourceBuilder(MediaConfig config, boolean allowChunklessPreparation) {
            this(config, null, allowChunklessPreparation, true);
        }

        /**
         * @see SourceBuilder#SourceBuilder(MediaConfig, String, boolean, boolean)
         */
        public SourceBuilder(MediaConfig config, boolean allowChunklessPreparation, boolean allowNonSeq) {
            this(config, null, allowChunklessPreparation, allowNonSeq);
        }

        /**
         * Defaults Constructor with
         *
         * @param config                   Core V2 media config to load mp4, dash, smooth, HLS
         * @param overrideExtension        use to detect between dash, HLS, MP4 -- set it to override default
         * @param allowChunklessPreparation Disables chunk-assuming behavior in case of absence of the seek table.
         *                                 When {@code allowChunklessPreparation} is set to {@code true}, the
         *                                 seek operation will not be supported in case of absence of segment
         *                                 information in the seek table with chunkless manifest file.
         * @param allowNonSeq              Defaults to {@code true} which allows some seq attributes to be absent or
         *                                 be out of order.
         */
        public SourceBuilder(MediaConfig config, String overrideExtension, boolean allowChunklessPreparation, boolean allowNonSeq) {
            // The context is not set here, so it keeps the reflection default unless setContext is
            // called.
            this.config = config;
            this.overrideExtension = overrideExtension;
            this.allowChunklessPreparation = allowChunklessPreparation;
            this.allowNonSeq = allowNonSeq;
        }
    }
}
