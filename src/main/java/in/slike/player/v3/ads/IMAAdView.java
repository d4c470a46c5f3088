/*
 * Hosts Google IMA SDK video ads inside a fragment and reports their progress to an IAdStatus
 * listener. Once the view exists, initUI finds the ad container views and initAd builds the
 * AdsLoader; fetchAd then sends an AdsRequest, and the loader hands back an AdsManager in
 * onAdsManagerLoaded. playAd starts that manager only after it is loaded. Each SDK event and error
 * is turned into a numeric state code on one shared AdsStatus object that is passed to the
 * listener. Playback time is measured by wall clock across pause and resume, so the reported
 * position keeps growing while paused time is left out.
 */
package in.slike.player.v3.ads;

import android.text.TextUtils;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import in.slike.player.v3.R;
import in.slike.player.v3.SLAds;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the SDK's event, error and loaded listener, so every callback below arrives on this one
 * instance.
 */
public class IMAAdView extends androidx.fragment.app.Fragment implements SLAds, com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener, com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener, com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener
{
    private View view;
    private static String TAG = "ImaAd";
    private AdDisplayContainer adDisplayContainer = null;
    private android.view.ViewGroup mAdUiContainer;
    private android.view.ViewGroup mCompanionViewGroup;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private boolean mIsAdDisplayed;
    private AdObject adObject = null;
    private IAdStatus adStatus = null;
    /**
     * The same object is mutated and handed to the listener on every event, so fields set by
     * earlier events (ad id, title, position) stay in it until overwritten.
     */
    private AdsStatus state = new AdsStatus();
    private MediaConfig mediaConfig = null;
    /**
     * -1 means no played report is pending. STARTED sets it, and onAdEvent resets it after sending
     * code 31.
     */
    private long loadedTime = -1;
    private boolean isTimerEnabled = false;
    /**
     * Set only when fetchAd receives a different ad object; a repeat fetch of an equal object
     * keeps the old time.
     */
    private long reqtime;
    /**
     * Set by destroyAd so onDestroy does not also send code 47.
     */
    private boolean isAdClosedByCode = false;
    /**
     * Gates playAd. It is true only between a successful manager init and an error, skip,
     * completion, teardown or setAdNotLoaded.
     */
    private boolean isAddLoaded = false;
    /**
     * Timing fields below are in milliseconds. The played duration is rebuilt from the snapshot
     * taken before a pause plus the time elapsed since aDStartTime.
     */
    private long aDPlayedDuration = 0;
    private int aDQuartile = 0;
    private long aDDuration = 0;
    private long aDStartTime = 0;
    private long aDPlayedBeforePause = 0;
    private long lastPlayedDurationSent = 0;

    /**
     * The listener is cleared first, so events the SDK raises while the manager is paused and
     * destroyed no longer reach it.
     */
    private void clearResources()
    {
        adStatus = null;

        isAddLoaded = false;

        if (mAdsManager != null)
        {
            mAdsManager.pause();
            mAdsManager.discardAdBreak();
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.destroy();
            mAdsManager = null;
            mCompanionViewGroup = null;
        }
    }

    /**
     * Built lazily and reused. It needs mAdUiContainer, so initUI must run before the first call.
     * The companion slot width is read from the container when this runs.
     */
    private AdDisplayContainer getAdDisplayContainer()
    {
        if (adDisplayContainer == null) {
            adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
            adDisplayContainer.setPlayer(ImaSdkFactory.createSdkOwnedPlayer(CoreUtilsBase.getLastContextUsingReflection(), mAdUiContainer));
            // Bind the AdContiner(ViewGroup) to SDK.
            adDisplayContainer.setAdContainer(mAdUiContainer);
            //TODO Support for Companion Ad(Banner) -> You need to create a ViewGroup in your layout and bind that here.
            CompanionAdSlot companionAdSlot = ImaSdkFactory.getInstance().createCompanionAdSlot();
            int height = CoreUtilsBase.pxToDP(CoreUtilsBase.getLastContextUsingReflection().getResources(), 90f);
            companionAdSlot.setContainer(mAdUiContainer);
            companionAdSlot.setSize(mAdUiContainer.getWidth(), height);
            List<CompanionAdSlot> companionAdSlots = new ArrayList<>();
            companionAdSlots.add(companionAdSlot);
            adDisplayContainer.setCompanionSlots(companionAdSlots);
        }
        return adDisplayContainer;
    }

    /**
     * Runs once from initUI. If fetchAd was called before the loader existed, its request was
     * skipped but the ad object was kept. Calling fetchAd again here with that same object takes
     * the equal-object path, which now issues the request. An exception leaves mAdsLoader null, so
     * later fetches send no request.
     */
    private void initAd()
    {
        try {
            ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
            //set primary language for Ads. default if english
            imaSdkSettings.setLanguage("en");
            //TODO need to check for all 4 param that needs to be set
            imaSdkSettings.setAutoPlayAdBreaks(true);
            imaSdkSettings.setPlayerType("slike");
            imaSdkSettings.setPlayerVersion(CoreUtilsBase.getAppVersion());
            mAdsLoader = ImaSdkFactory.getInstance().createAdsLoader(getContext(), imaSdkSettings, getAdDisplayContainer());
            // Add listeners for when ads are loaded and for errors.
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);

            if(adObject != null)
                fetchAd(mediaConfig, adObject, state.prefetchID);
        } catch (Exception e) {
        }
    }

    /**
     * Called on STARTED so the AD_PROGRESS arithmetic measures from the start of the new ad.
     */
    private void initPlayDurationParam()
    {
        aDDuration = 0;
        aDPlayedDuration = 0;
        aDPlayedBeforePause = 0;
        aDStartTime = System.currentTimeMillis();
        aDQuartile = 0;
    }
    private void initUI()
    {
        mAdUiContainer = view.findViewById(R.id.adcontainer);
        mCompanionViewGroup = view.findViewById(R.id.companionAdSlot);
        initAd();
    }

    /**
     * Code 22 is sent before the request is built. The result comes back later through
     * onAdsManagerLoaded or onAdError.
     */
    private void requestAds(String adTagUrl)
    {
        sendEvent(22);
        // Create the ads request.
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        //IMAEventsHandler will give us appropriate Ad Tag URL(VASTURL)
        IMAEventsHandler imaEventsHandler = new IMAEventsHandler(mediaConfig);
        //Passing Ads Loader the IMA SDK with the AdtagURL(VastURL) and your AdModel
        request.setAdTagUrl(imaEventsHandler.getVastURL(adTagUrl));
        request.setContentTitle(imaEventsHandler.getTitle());
        request.setContentDuration(imaEventsHandler.getDur());
        request.setContentUrl(imaEventsHandler.getDescURL());
        // The VAST load timeout comes from the shared config rather than the ad object.
        request.setVastLoadTimeout(ConfigLoader.get().getConfig().getAdTimeout());
        // Request the ad. After the ad is loaded,
        //onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);
    }

    /**
     * Copies the current ad's metadata into state, then caps the position at the end of the
     * current quartile. Example: a 20000 ms ad gives 20000/4 = 5000 per quartile. After
     * FIRST_QUARTILE (aDQuartile 1) the cap is 2 × 5000 = 10000, so a played time of 11200 is
     * reported as 10000. adObject must be non-null here.
     */
    private void sendEvent(int currenevent, AdEvent adEvent){
        if(adEvent != null && adEvent.getAd() != null) {
            state.adId = adEvent.getAd().getAdId();
            state.creativeId = adEvent.getAd().getCreativeId();
            state.advertiser = adEvent.getAd().getAdvertiserName();
            state.contentType = adEvent.getAd().getContentType();
            state.title = adEvent.getAd().getTitle();
            state.skippable = adEvent.getAd().isSkippable();
            state.campaignId = adObject.getId();
            state.currentAdsIndex = adEvent.getAd().getAdPodInfo().getAdPosition();
            state.totalAds = adEvent.getAd().getAdPodInfo().getTotalAds();
            state.adsProvider = 1;
            try {
                // Recorded before the cap is applied, so the AD_PROGRESS throttle compares raw
                // played time.
                lastPlayedDurationSent = aDPlayedDuration;
                // Position is capped at the end of the current quartile
                state.position = (int) aDPlayedDuration <= (aDQuartile + 1)*(aDDuration/4) ? (int) aDPlayedDuration : (int) ((aDQuartile + 1)*(aDDuration/4));
            }catch (Exception e){
                // Falls back to the uncapped played time if the cap calculation throws.
                state.position = (int) aDPlayedDuration;
            }
            // The SDK gives duration in seconds; it is stored in milliseconds.
            state.duration = (int)(adEvent.getAd().getDuration()*1000);
        }
        state.currentState = currenevent;
        if(adStatus != null) {
            this.adStatus.onEvent(state);
        }
    }

    /**
     * Uses code 39 and replaces any earlier adError on the shared state.
     */
    private void sendEvent(com.google.ads.interactivemedia.v3.api.AdErrorEvent adErrorEvent)
    {
        state.currentState = 39;
        state.adError = new SAException(adErrorEvent.getError().getMessage(), adErrorEvent.getError().getErrorCodeNumber());
        if(adStatus != null) {
            this.adStatus.onEvent(state);
        }
    }

    /**
     * Changes only the code, so the listener still sees the previous ad's metadata.
     */
    private void sendEvent(int currenevent){
        state.currentState = currenevent;
        if(adStatus != null) {
            this.adStatus.onEvent(state);
        }
    }

    @Override
    public void addListener(IAdStatus adt){
        this.adStatus = adt;
    }

    /**
     * The -10 result must go out before clearResources, because clearResources nulls adStatus and
     * the listener could no longer be told.
     */
    @Override
    public void destroyAd() {
        isAdClosedByCode = true;
        isAddLoaded = false;
        if(adStatus != null)
            adStatus.onResult(true, -10, null, null);

        clearResources();
    }

    @Override
    public void fetchAd(MediaConfig mediaConfig, AdObject adObject, String prefetchID) {
        try{
            this.mediaConfig = mediaConfig;
            state.adType = adObject.getAdType();
            if(adObject.equals(this.adObject)) {
                //same adobject
                if (mAdsLoader != null)
                    requestAds(adObject.getUrl());
                return;//same object
            }
            reqtime = System.currentTimeMillis();
            this.adObject = adObject;
            state.prefetchID = prefetchID != null ? prefetchID : "";
            state.isPrefetch = !TextUtils.isEmpty(prefetchID);
            state.adsProvider = 1;
            state.campaignId = adObject.getId();
            // Pass the ad tag URL to the IMA SDK.
            if (mAdsLoader != null)
                requestAds(adObject.getUrl());
        }catch (Exception ignored){

        }
    }

    @Override
    public AdObject getAdObject() {
        return adObject;
    }

    @Override
    public long getRequestTime() {
        return reqtime;
    }

    @Override
    public int getState() {
        return state.currentState;
    }

    @Override
    public boolean getTimerEnabled()
    {
        return isTimerEnabled;
    }

    /**
     * Reports the error twice, once as a state event and once as a failed result with the same
     * message and code. Clearing the loaded flag stops playAd from starting the manager.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent)
    {
        sendEvent(adErrorEvent);
        isAddLoaded = false;

        if(adStatus != null) {
            adStatus.onResult(false, 39, null, new SAException(adErrorEvent.getError().getMessage(), adErrorEvent.getError().getErrorCodeNumber()));
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent)
    {
        // Report the ad as played once it has run for the configured time
        if (loadedTime != -1)
        {
            long time = System.currentTimeMillis();
            if (time - loadedTime >= ConfigLoader.get().getConfig().getAdPlayed())
            {
                loadedTime = -1;
                sendEvent(31);
            }
        }

        try{
            // Captured from the first event that carries an ad. STARTED resets it to 0, so the
            // next event captures the new ad's duration. Events with no ad throw here and are
            // ignored.
            if(aDDuration == 0){
                aDDuration = (long)( adEvent.getAd().getDuration()*1000);
            }
        }catch (Exception e){

        }

        // Handle event types
        AdEvent.AdEventType type = adEvent.getType();

        // If the fragment is not in the resumed state, any event pauses the manager.
        if (!isResumed())
        {
            if (mAdsManager != null)
                mAdsManager.pause();
        }

        // These are the suggested event types to handle. For full list of all ad event types,
        // see the documentation for AdEvent.AdEventType.
        switch (adEvent.getType())
        {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback. This method is ignored for VMAP or
                // ad rules playlists, as the SDK will automatically start executing the
                // playlist.
                sendEvent(23);
                break;

            // Code 35 is sent before the timing reset, so that event carries no ad metadata.
            case STARTED://Ad is Playing on Screen
                sendEvent(35);
                initPlayDurationParam();
                loadedTime = System.currentTimeMillis();
                break;

            case CLICKED:
                sendEvent(28, adEvent);
                break;

            case SKIPPED:
                sendEvent(29, adEvent);
                isAddLoaded = false;
                break;

            case COMPLETED:
                sendEvent(26, adEvent);
                isAddLoaded = false;
                break;

            // destroyAd reports the -10 result and tears down the manager, so a new fetch must
            // produce a fresh manager before playAd can work again.
            case ALL_ADS_COMPLETED:
                sendEvent(27, adEvent);
                initPlayDurationParam();
                destroyAd();
                break;

            // mIsAdDisplayed controls whether onPause and onResume touch the manager.
            case CONTENT_PAUSE_REQUESTED:
                // This event indicates the ad has started and the app should pause the content.
                mIsAdDisplayed = true;
                break;

            case CONTENT_RESUME_REQUESTED:
                // This event indicates the ad has finished and the app should resume the content.
                mIsAdDisplayed = false;

                break;
            case PAUSED:
                // Snapshot of played time so the paused interval is not counted.
                aDPlayedBeforePause = aDPlayedDuration;

                break;
            case RESUMED:
                // Restarts the clock. Progress after this is the snapshot plus the time since the
                // resume.
                aDStartTime = System.currentTimeMillis();

                break;
            // Example: 4000 ms played before a pause and a progress event 1500 ms after resume
            // gives 5500. Code 30 goes out only when more than 1000 ms of play has passed since
            // the last metadata event.
            case AD_PROGRESS:
                aDPlayedDuration = aDPlayedBeforePause + System.currentTimeMillis() - aDStartTime;
                try {
                    if(aDPlayedDuration - lastPlayedDurationSent > 1000) {
                        sendEvent(30, adEvent);
                    }
                }catch (Exception e){

                }
                break;
            // Each quartile event raises the position cap used in sendEvent. The later cases set
            // aDQuartile to 3 and 2 in the same way.
            case FIRST_QUARTILE:
                aDQuartile = 1;
                sendEvent(32, adEvent);
                break;
            case THIRD_QUARTILE:
                aDQuartile = 3;
                sendEvent(34, adEvent);
                break;
            case MIDPOINT:
                aDQuartile = 2;
                sendEvent(33, adEvent);
                break;

            default:
                break;
        }
    }

    /**
     * Codes 44 and 43 are sent around listener registration. The loaded flag is set only after
     * init succeeds; playback waits for playAd.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent)
    {
        try{
            sendEvent(44);
            // Publishers should call adsManager.addAdErrorListener().
            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            mAdsManager.addAdErrorListener(this);
            mAdsManager.addAdEventListener(this);
            sendEvent(43);
            mAdsManager.init();
            isAddLoaded = true;
        }catch (Exception ignored){}
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Kept so initUI can look up the container views after onViewCreated.
        view = inflater.inflate(R.layout.slk_ima_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Code 47 is sent only when the fragment is destroyed without destroyAd having run first.
        if (!isAdClosedByCode)
        {
            sendEvent(47);
        }
        clearResources();
    }

    @Override
    public void onPause() {

        // Pause the AdsManager when fragment is paused.
        if (mAdsManager != null && mIsAdDisplayed)
        {
            mAdsManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Resume the AdsManager if ads are playing.
        if (mAdsManager != null && mIsAdDisplayed)
        {
            mAdsManager.resume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because initUI calls findViewById on the inflated view.
        initUI();
    }

    @Override
    public void pauseAd() {
        //NA
    }

    @Override
    public void playAd()
    {
        try{
            // Requires a manager, a fragment attached to its activity, and a load that has not
            // since been cleared.
            if (mAdsManager != null && isAdded() && isAddLoaded)
            {
                // Call play on the AdsManager.
                //Show the Ad view if you've hidden it with AdsManager.pause.
                mAdsManager.start();
            }

        }catch (Exception ignored){

        }
    }

    @Override
    public void resumeAd() {

    }

    @Override
    public void setAdNotLoaded()
    {
        // Blocks playAd until the next onAdsManagerLoaded sets the flag again.
        isAddLoaded = false;
    }

    @Override
    public void setAdObject(MediaConfig mediaConfig, AdObject adObject)
    {
        // Stores the ad without requesting it. initAd, or a later fetchAd with an equal object,
        // uses this stored object.
        this.adObject = adObject;
        this.mediaConfig = mediaConfig;
    }

    @Override
    public void setTimerEnabled(boolean isEnabled)
    {
        isTimerEnabled = isEnabled;
    }

    @Override
    public int getAdProvider() {
        // Matches the adsProvider value written into state.
        return 1;
    }
}
