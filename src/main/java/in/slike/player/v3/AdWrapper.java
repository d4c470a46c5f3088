/*
 * Runs the player's pre/mid ads through an IMAAdView fragment and its overlay banners through a
 * BannerAds fragment, attaching each into a container taken from RenderingObjects or from
 * IMediaStatus.onContainerRequired. tryToPlayAd and playerProgress are the entry points: each
 * picks an ad from a caller hook, a prefetched instance or the config lists, and loadAds or
 * loadBannerAds then walks that list one index at a time, moving to the next entry whenever a load
 * fails. One process-wide instance holds the shared state: the current and prefetched ads, the
 * deferral trigger position and the last-ad timestamps. A pre/mid ad closes any running banner
 * when it attaches, and a banner is not attached while currentAd is set. A deferred ad stays held
 * until playerProgress sees the remaining delay drop below 1000.
 */
package in.slike.player.v3;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.slike.player.v3.ads.BannerAds;
import in.slike.player.v3.ads.IMAAdView;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Config;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.K;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Orchestrates ad loading, playback and coordination of ad requests.
 * <p>This class is a singleton that manages loading of both pre-roll/mid-roll
 * ads and banner/overlay ads. It encapsulates ad-fetching logic, delegates to
 * specific ad type implementations ({@code IMAAdView}, {@code BannerAds}), and
 * fires callbacks on the calling thread/UI thread as appropriate.</p>
 */
public final class AdWrapper {

    private final String TAG = "adlogs";
    /**
     * The pre/mid ad whose fragment is attached; non-null blocks new pre/mid requests and banner
     * attachment, and removeFragment or destroyAdIfRunning reset it to null.
     */
    private SLAds currentAd;
    /**
     * Filled only by the prefetch path (loadAd with a null adStatus); loadAds skips prefetching
     * while it is set, and tryToPlayAd consumes and clears it.
     */
    private SLAds prefetchedAd;
    private SLAds currentBannerAd;
    private SLAds prefetchedBannerAds;
    /**
     * Maps a key to the last ad object id seen under it; clearResources and clearBannerResources
     * reset it to null.
     */
    private HashMap<String, String> adsEntryMap;
    private Handler mainHandler;
    /**
     * Wall-clock time of the last finished non-type-1 pre/mid ad, used by tryToPlayAd to enforce
     * the gap between mid ads; 0 means none yet.
     */
    private long lastAdTime = 0;
    /**
     * Stamped on every banner result and compared against midOverlayInterval before a new
     * BannerAds is created.
     */
    private long lastBannerAdTime;
    /**
     * Remaining distance to adTriggerPosition as computed by the latest playerProgress call;
     * Long.MAX_VALUE means no deferral is pending.
     */
    long delay;
    /**
     * Last event object forwarded by sendAdEvent; playerProgress and setAdDelay mutate and resend
     * this same object.
     */
    private AdsStatus adsStatus;
    private AdsStatus adsBannerStatus;
    private RenderingObjects renderingObjects;
    private RenderingObjects renderingBannerObjects; //FOR BANNER
    /**
     * Player position at which a deferred ad should resume; Long.MAX_VALUE is the sentinel for no
     * pending deferral.
     */
    private long adTriggerPosition = Long.MAX_VALUE;
    /**
     * Single-thread scheduler driving the periodic prefetch; null when the loop is stopped.
     */
    ScheduledExecutorService prefetchExecuter = null;
    private static AdWrapper inst = null;

    /**
     * Throws when an instance already exists, so reflection-style second construction fails; get()
     * only calls this while inst is null.
     */
    private AdWrapper() {
        currentAd = null;
        currentBannerAd = null;
        lastBannerAdTime = 0;
        prefetchedBannerAds = null;
        if (inst != null) {
            throw new RuntimeException("Use get() method to get the single instance of this class.");
        }
    }

    /**
     * Lazily creates the singleton; the method is already synchronized, so the inner block and
     * second null check add no further ordering.
     */
    public static synchronized AdWrapper get() {
        if (inst == null) {
            synchronized (AdWrapper.class) {
                if (inst == null) {
                    inst = new AdWrapper();
                }
            }
        }
        return inst;
    }

    /**
     * Attaches a pre/mid ad fragment and wires its callbacks; results are reported to adStatus,
     * and the fragment removes itself when the ad reports any result.
     */
    private void attachAdFragment(MediaConfig conf, IMediaStatus status, int containerId, FragmentManager fragmentManager,
                                  Pair<AdObject, SLAds> slAds,
                                  IAdStatus adStatus, int adType) {
        try {
            // A saved FragmentManager state would make commit() throw, so it is rejected here with
            // the no-container error before any transaction starts.
            if (fragmentManager == null || fragmentManager.isStateSaved() || containerId <= 0) {
                adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_container), 404));
                return;
            }

            if (slAds == null)
                return;

            //Playing an ad: closing the banner if running
            if (this.currentBannerAd != null) {
                this.destroyBannerAdIfRunning();
            }

            // The fragment is committed first and only then becomes currentAd, so isAdInProgress
            // and tryToPlayAd see the ad as busy from this point on.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, (Fragment) slAds.second, slAds.second.getClass().getName()).commit();
            currentAd = slAds.second;
            // Marks the new ad as not yet loaded before the listener is attached, so state starts
            // fresh for this instance.
            currentAd.setAdNotLoaded();

            slAds.second.addListener(new IAdStatus() {
                @Override
                public void onResult(boolean success, int code, Object message, SAException e) {
                    if (adStatus != null) {
                        adStatus.onResult(success, code, message, e);
                    }

                    if (fragmentManager != null) {
                        removeFragment(fragmentManager, (Fragment) slAds.second);
                    }

                    // Type 1 results leave lastAdTime untouched, so only other types count toward
                    // the mid-ad gap checked in tryToPlayAd.
                    if (adType != 1)
                        lastAdTime = System.currentTimeMillis();
                }

                @Override
                public void onEvent(AdsStatus adsStatus) {

                    if (adsStatus == null)
                        return;
                    // On state 23 the caller first gets the raw event; then the same object is
                    // rewritten to 45 (deferred) or 46 (play now) and sent again by the final
                    // sendAdEvent, so listeners holding the first reference see it change.
                    if (adsStatus.currentState == 23) {
                        sendAdEvent(adStatus, adsStatus, adType);
                        // Example: deferred midroll 5000 with player at 30000 gives
                        // adTriggerPosition 35000 and adResumeTime 5000; the timer flag makes
                        // isAdInProgress return false while waiting.
                        if (checkForDefferedTime(adType) > 0) { //Deferred ad: hold until the trigger position
                            setTriggeredPosition(checkForDefferedTime(adType));
                            adsStatus.currentState = 45;
                            adsStatus.adResumeTime = checkForDefferedTime(adType);

                            if (currentAd != null) {
                                currentAd.setTimerEnabled(true);
                            }
                        } else {
                            adsStatus.currentState = 46;
                            playAd();
                        }
                    }

                    sendAdEvent(adStatus, adsStatus, adType);
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Banner counterpart of attachAdFragment; it refuses to attach while a pre/mid ad is current
     * and replaces any banner already shown.
     */
    private void attachBannerFragment(MediaConfig conf, IMediaStatus status, int containerId, FragmentManager fragmentManager, Pair<AdObject, SLAds> slAds,
                                      IAdStatus adStatus, int adType) {
        if (fragmentManager == null || containerId <= 0) {
            adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_container), 404));
            return;
        }

        if (slAds == null || this.currentAd != null)
            return;

        //Playing Banner: Closing Any Existing banner
        if (this.currentBannerAd != null) {
            this.destroyBannerAdIfRunning();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerId, (Fragment) slAds.second, slAds.second.getClass().getName()).commit();

        this.currentBannerAd = slAds.second;

        slAds.second.addListener(new IAdStatus() {
            @Override
            public void onResult(boolean success, int code, Object message, SAException e) {
                if (adStatus != null) {
                    adStatus.onResult(success, code, message, e);
                }

                // Only result codes 26, 28, 29 and 39 tear the banner down here; other codes leave
                // it attached, but every result still stamps lastBannerAdTime.
                if (fragmentManager != null && (code == 26 || code == 29 || code == 39 || code == 28)) {
                    destroyBannerAdIfRunning();
                    currentBannerAd = null;
                }

                lastBannerAdTime = System.currentTimeMillis();
            }

            @Override
            public void onEvent(AdsStatus adsStatus) {
                if (adsStatus == null)
                    return;

                // Events are stored in adsBannerStatus only when a caller listener exists, keeping
                // banner state separate from the pre/mid adsStatus.
                if (adStatus != null) {
                    adsStatus.adType = adType;
                    adStatus.onEvent(adsStatus);
                    adsBannerStatus = adsStatus;
                }
            }
        });
    }

    /**
     * Shows an already fetched ad: a container from status takes precedence over the one in
     * objects, and the ad is destroyed when no usable rendering target exists.
     */
    private void burnAd(MediaConfig conf, SLAds s, RenderingObjects objects, IMediaStatus status, IAdStatus adStatus, int adType) {
        // objects must still pass the check even when status supplies the container, so a stale
        // FragmentManager in objects blocks this path too.
        if (checkForRenderingObjectNotNull(objects) && status != null) {
            Pair mAdContainer = status.onContainerRequired();
            if (mAdContainer == null || (int) mAdContainer.first <= 0 || mAdContainer.second == null) {
                adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_container), 404));
            } else {
                attachAdFragment(conf, status, (int) mAdContainer.first, (FragmentManager) mAdContainer.second, Pair.create(null, s), adStatus, adType);
            }
        } else if (checkForRenderingObjectNotNull(objects)) {
            attachAdFragment(conf, status, objects.containerID, objects.fragmentManager, Pair.create(null, s), adStatus, adType);
        } else {
            // The prefetched instance cannot be shown, so it is destroyed before the failure is
            // reported.
            destroyAd(s);
            if (adStatus != null)
                adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_rendering), 404));
        }
    }

    /**
     * Same container choice as burnAd for a banner; when objects fail the check neither branch
     * runs and no callback fires.
     */
    private void burnBannerAd(MediaConfig conf, SLAds s, RenderingObjects objects, IMediaStatus status, IAdStatus adStatus, int adType) {
        if (checkForRenderingObjectNotNull(objects) && status != null) {
            Pair mAdContainer = status.onContainerRequired();
            if (mAdContainer == null || (int) mAdContainer.first <= 0 || mAdContainer.second == null) {
                adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_container), 404));
            } else {
                attachBannerFragment(conf, status, (int) mAdContainer.first, (FragmentManager) mAdContainer.second, Pair.create(null, s), adStatus, adType);
            }
        } else if (checkForRenderingObjectNotNull(objects)) {
            // This fallback attaches through attachBannerFragment, so it sets currentBannerAd; its
            // objects are kept after the attach so that the banner teardown removes it again.
            attachBannerFragment(conf, status, objects.containerID, objects.fragmentManager, Pair.create(null, s), adStatus, adType);
            this.renderingBannerObjects = objects;
        }
    }

    /**
     * Returns true only when the key already maps to the same id; otherwise it records the pair
     * and returns false. Example: ("a","1") then ("a","1") gives false then true, and ("a","2")
     * next gives false and overwrites the entry.
     */
    private boolean checkForAdsConsumption(String slAds, String AdObjectID) {
        boolean isAlreadyConsumed = false;

        if (adsEntryMap == null || adsEntryMap.size() == 0) {
            adsEntryMap = new java.util.HashMap<>();
            adsEntryMap.put(slAds, AdObjectID);
        } else {
            if (adsEntryMap.containsKey(slAds) && AdObjectID.equals(adsEntryMap.get(slAds))) {
                isAlreadyConsumed = true;
            } else {
                adsEntryMap.put(slAds, AdObjectID);
            }

        }

        return isAlreadyConsumed;
    }

    /**
     * Only type 1 (preroll) and type 2 (midroll) have deferral times; any other type, or a
     * non-positive configured value, yields 0.
     */
    private long checkForDefferedTime(int adTypes) {
        long defferedTime = 0;
        if (adTypes == 1) { // If Preroll
            defferedTime = ConfigLoader.get().getConfig().getDeferredPreroll();
        } else if (adTypes == 2) { //if MidRoll
            defferedTime = ConfigLoader.get().getConfig().getDeferredMidroll();
        }
        return defferedTime > 0 ? defferedTime : 0;
    }

    /**
     * A target is usable only with a live, unsaved FragmentManager and a positive container id;
     * every attach path checks this before committing.
     */
    private boolean checkForRenderingObjectNotNull(RenderingObjects objects) {
        return objects != null && objects.fragmentManager != null && !objects.fragmentManager.isStateSaved() && objects.containerID > 0;
    }

    /**
     * adsEntryMap is reset only when banner rendering objects were set, so a banner teardown
     * without them keeps the map.
     */
    private void clearBannerResources() {
        if (this.renderingBannerObjects != null) {
            this.renderingBannerObjects = null;
            this.adsEntryMap = null;
        }
    }

    private void clearResources() {
        this.renderingObjects = null;
        this.adsEntryMap = null;
    }

    private void destroyAd(SLAds ad) {
        if (ad != null) {
            ad.destroyAd();
        }
    }

    private void destroyPrefetchedAd() {
        destroyAd(prefetchedAd);
        prefetchedAd = null;
    }

    private void destroyPrefetchedBannerAd() {
        destroyAd(prefetchedBannerAds);
        prefetchedBannerAds = null;
    }

    /**
     * Failure advances to the next ad object, so one list is tried in order until one succeeds or
     * the index runs past the end.
     */
    private void handleAdLoadResult(int currentAdObjectIndex, MediaConfig conf, IMediaStatus status, List<AdObject> adObjects, IAdStatus adStatus, int adType, boolean success, int code, Object message, SAException e) {
        if (!success) {
            loadAds(conf, status, adObjects, currentAdObjectIndex + 1, adStatus, adType);
        } else if (adStatus != null) {
            adStatus.onResult(success, code, message, e);
        }
    }

    private void handleBannerAdLoadResult(int currentAdObjectIndex, MediaConfig conf, IMediaStatus status, List<AdObject>
            adObjects, IAdStatus adStatus, int adType, boolean success, int code, Object message, SAException e) {
        if (!success) {
            loadBannerAds(conf, status, adObjects, currentAdObjectIndex + 1, adStatus, adType);
        } else if (adStatus != null) {
            adStatus.onResult(success, code, message, e);
        }
    }

    /**
     * Builds the ad for one config entry; with adStatus set it attaches for playback, otherwise it
     * starts a background fetch and keeps the result as prefetchedAd.
     */
    private void loadAd(final MediaConfig conf, final IMediaStatus status, final AdObject adObject, final IAdStatus adStatus, final IAdStatus prefetchStatus, final int adType) {
        // From loadAds the prefetchStatus is the fall-through handler, so failures here move on to
        // the next ad object instead of reaching the caller directly.
        IAdStatus finalStatus = prefetchStatus == null ? adStatus : prefetchStatus;
        SLAds s = null;
        // Only provider 1 is handled; any other provider counts as a failed load for this entry.
        if (adObject.getProvider() == 1) {
            s = new IMAAdView();
        } else {
            if(finalStatus != null)
                finalStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_ad), 404));
        }

        if (s != null) {
            if (adStatus != null) {
                SLAds finalS = s;
                s.setAdObject(conf, adObject);
                if (checkForRenderingObjectNotNull(renderingObjects)) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                    // The attach is posted to the main looper because fragment transactions run
                    // there; the check is repeated inside since renderingObjects may be cleared
                    // before the runnable executes.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (checkForRenderingObjectNotNull(renderingObjects)) {
                                attachAdFragment(conf, status, renderingObjects.containerID, renderingObjects.fragmentManager, Pair.create(adObject, finalS), adStatus, adType);
                            }
                        }
                    });
                } else {
                    if(finalStatus != null)
                        finalStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_rendering), 404));
                }
            } else {
                // Prefetch path: no fragment is attached and no callback is invoked here, so
                // loadAds does not advance to another entry.
                s.fetchAd(conf, adObject, CoreUtilsBase.getSSID(".pfid"));
                prefetchedAd = s;
            }
        }
    }

    private void loadAds(final MediaConfig conf, final IMediaStatus status, final List<AdObject> adObjects, final int currentAdObjectIndex, final IAdStatus adStatus, final int adsType) {
        // A prefetch request (null adStatus) stops when one prefetched ad already exists, so at
        // most one is held.
        if (adStatus == null && prefetchedAd != null) {
            return;
        }

        // Past the end of the list: a real request gets the no-ad error, while a prefetch ends
        // silently.
        if (currentAdObjectIndex >= adObjects.size()) {
            if (adStatus != null) {
                adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_ad), 404));
            }
            return;
        }

        loadAd(conf, status, adObjects.get(currentAdObjectIndex), adStatus, (success, code, message, e) -> handleAdLoadResult(currentAdObjectIndex, conf, status, adObjects, adStatus, adsType, success, code, message, e), adsType);
    }

    /**
     * Loads Overlay ADS
     */
    private void loadBannerAd(final MediaConfig conf, final IMediaStatus status, final AdObject adObject, final IAdStatus adStatus, final IAdStatus prefetchStatus, final int adType) {
        IAdStatus finalStatus = prefetchStatus == null ? adStatus : prefetchStatus;
        SLAds s = null;

        //Initialize if there is no pre/mid ad on going & banner ad is not running
        //Check time gap as well
        if (currentAd == null && !isBannerAdInProgress() && adObject.getAdType() == 4 && !TextUtils.isEmpty(adObject.getUrl()) && ((System.currentTimeMillis() - lastBannerAdTime) >= ConfigLoader.get().getConfig().midOverlayInterval)) {
            s = new BannerAds();
        }

        if (s != null) {
            if (adStatus != null) {
                s.setAdObject(conf, adObject);
                // Unlike loadAd, the banner is attached directly on the calling thread without
                // posting to the main looper.
                if (checkForRenderingObjectNotNull(renderingBannerObjects)) {
                    attachBannerFragment(conf, status, renderingBannerObjects.containerID, renderingBannerObjects.fragmentManager, Pair.create(adObject, s), adStatus, adType);
                } else {
                    if(finalStatus != null)
                        finalStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_rendering), 404));
                }
            } else {
                s.fetchAd(conf, adObject, CoreUtilsBase.getSSID(".pfid"));
                prefetchedBannerAds = s;
            }
        }
    }

    /**
     * Fetch Banner Overlay ADS: Same as load Ad
     */
    private void loadBannerAds(final MediaConfig conf, final IMediaStatus status, final List<AdObject> adObjects, final int currentAdObjectIndex, final IAdStatus adStatus, final int adsType) {
        //Prefetch request while a banner ad is already prefetched
        if (adStatus == null && prefetchedBannerAds != null)
            return;

        // Same end-of-list handling as loadAds.
        if (currentAdObjectIndex >= adObjects.size()) {
            if (adStatus != null) {
                adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_ad), 404));
            }
            return;
        }

        loadBannerAd(conf, status, adObjects.get(currentAdObjectIndex), adStatus, (success, code, message, e) -> handleBannerAdLoadResult(currentAdObjectIndex, conf, status, adObjects, adStatus, adsType, success, code, message, e), adsType);
    }

    private void pauseAd() {
        if (currentAd != null) {
            currentAd.pauseAd();
        }
    }

    /**
     * IllegalStateException from the ad's playAd is swallowed, so a resume attempt in an
     * unsuitable state is ignored.
     */
    private void playAd() {
        try {
            if (currentAd != null) {
                currentAd.playAd();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Runs on the prefetch scheduler thread; it refuses to prefetch when disabled, offline, when
     * the prefetch list is empty or when the rules forbid it.
     */
    private void prefetchAdInt(int adType) {
        if (!ConfigLoader.get().getPlayerConfig().shouldPrefetch())
            return;

        // A prefetched ad older than (1 * 120) * 60 * 1000 = 7,200,000 ms, or 120 minutes, is
        // dropped and the prefetch loop is stopped; nothing new is fetched on this call.
        if (prefetchedAd != null && System.currentTimeMillis() - prefetchedAd.getRequestTime() > (1 * 120) * 60 * 1000) {
            shutDownAdPrefetch();
            destroyPrefetchedAd();
            return;
        } else if (!CoreUtilsBase.isNetworkAvailable(null))
            return;

        List<AdObject> adObjects = ConfigLoader.get().getConfig().getAds(adType, "_prefetch");

        if (adObjects.isEmpty()) {
            return;
        }

        int canPlay = ConfigResolver.get().canPlayAd(null, "_prefetch", adType, null);

        if (canPlay != 0) {
            return;
        }

        // Null conf, status and adStatus select the prefetch path in loadAd.
        loadAds(null, null, adObjects, 0, null, adType);
    }

    /**
     * Removes Overlay Banner
     */
    private void removeBannerFragment(FragmentManager fragmentManager, Fragment fragment) {

        // Even when the fragment cannot be removed, currentBannerAd is cleared so a new banner may
        // start.
        if (fragmentManager == null || fragment == null || fragmentManager.isStateSaved()) {
            currentBannerAd = null;
            return;
        }

        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        } catch (IllegalStateException e) {
        }

        currentBannerAd = null;

    }

    /**
     * Removes Fragment (PreRoll/MidRoll)
     */
    private void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        // A fragment that is no longer added is skipped, and currentAd is cleared in every case,
        // which ends the busy state for tryToPlayAd.
        if (fragmentManager == null || fragment == null || fragmentManager.isStateSaved() || !fragment.isAdded()) {
            currentAd = null;
            return;
        }

        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            // commitAllowingStateLoss lets removal proceed after an ad result even if state saving
            // begins before the commit executes.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
        currentAd = null;
    }

    /**
     * Tags the event with the ad type and remembers it as adsStatus for later resends from
     * playerProgress and setAdDelay.
     */
    private void sendAdEvent(IAdStatus adStatus, AdsStatus adsStatus, int mAdType) {
        if (adStatus != null) {
            adsStatus.adType = mAdType;
            adStatus.onEvent(adsStatus);
            this.adsStatus = adsStatus;
        }
    }

    /**
     * While a deferral is pending it repeats state 45 with the remaining delay as adResumeTime and
     * keeps banners closed; otherwise the resume time is reset to 0.
     */
    private void setAdDelay(IAdStatus adStatus) {
        if (adsStatus != null && delay > 0 && delay != Long.MAX_VALUE && currentAd != null) {
            adsStatus.adResumeTime = delay;
            adsStatus.currentState = 45;
            adStatus.onEvent(adsStatus);
            destroyBannerAdIfRunning();
        } else if (adsStatus != null) {
            adsStatus.adResumeTime = 0;
        }
    }

    /**
     * The trigger is relative to the player position when the ad loaded, not to wall-clock time.
     */
    private void setTriggeredPosition(long triggeredPosition) {
        long currentPosition = SlikePlayer2.get().getPosition();
        adTriggerPosition = currentPosition + triggeredPosition;
    }

    /**
     * Example: trigger 35000 with player at 34200 returns 800; once the player passes the trigger
     * the result turns negative.
     */
    public long checkForDelay() {
        if (adTriggerPosition == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }

        long currentPosition = SlikePlayer2.get().getPosition();
        return adTriggerPosition - currentPosition;
    }

    /**
     * Clears renderingObjects first, so a main-thread attach already posted by loadAd finds no
     * target and does nothing.
     */
    public void destroyAdIfRunning() {
        clearResources();
        if (currentAd != null) {
            currentAd.destroyAd();
        }
        currentAd = null;
    }

    /**
     * The fragment is removed only when banner rendering objects are still usable, but
     * currentBannerAd is cleared either way.
     */
    public void destroyBannerAdIfRunning() {
        if (currentBannerAd != null) {
            if (checkForRenderingObjectNotNull(renderingBannerObjects)) {
                removeBannerFragment(renderingBannerObjects.fragmentManager, (Fragment) currentBannerAd);
            }
            clearBannerResources();
            currentBannerAd = null;
        }
    }

    /**
     * Finds the interval that holds current after shifting every point earlier by the deferred
     * midroll time, returning -1 when that point was already played or current lies before the
     * first shifted point. Example: points {10000, 20000, 30000}, deferral 2000, current 19000
     * falls in [18000, 28000) and returns 1; current 29000 exceeds 28000 and returns 2.
     */
    public int getNearestPoint(long current, long[] points, boolean[] mPointPlayedStats) {
        int lastPointIndex = points.length - 1;
        long deferTime = ConfigLoader.get().getConfig().getDeferredMidroll();

        if (current > (points[lastPointIndex] - deferTime)) {
            return mPointPlayedStats[lastPointIndex] ? -1 : lastPointIndex;
        } else if (current < (points[0] - deferTime)) {
            return -1;
        }

        // points must be sorted ascending and match mPointPlayedStats in length, since intervals
        // are checked between neighbors.
        for (int i = 0; i < points.length - 1; i++) {
            if (current >= (points[i] - deferTime) && current < (points[i + 1] - deferTime)) {
                return mPointPlayedStats[i] ? -1 : i;
            }
        }

        return -1;
    }

    /**
     * A deferred ad waiting for its trigger has its timer enabled, so it does not count as in
     * progress here.
     */
    public boolean isAdInProgress() {
        return currentAd != null && !currentAd.getTimerEnabled();
    }

    public boolean isBannerAdInProgress() {
        return currentBannerAd != null;
    }

    /**
     * Fetches Banner Ads from Config
     */
    public void playerProgress(MediaConfig conf, RenderingObjects objects, int adType, IMediaStatus status, String section, int adsType, IAdStatus adStatus) {
        // Delay and deferral state must be refreshed before the resume check below, which reads
        // delay and adsStatus.
        delay = checkForDelay();
        setAdDelay(adStatus);

        //Resume Pre/mid ADS
        if (delay < 1000 && currentAd != null && delay != Long.MAX_VALUE) {
           playAd();

            adsStatus.currentState = 46;
            if (currentAd != null) {
                currentAd.setTimerEnabled(false);
            }
            adStatus.onEvent(adsStatus);
            destroyBannerAdIfRunning();
            adTriggerPosition = Long.MAX_VALUE;
        }

        //Closing the Overlay Ad when the remaining delay is less than the deferral timing
        if (delay > 0 && delay < checkForDefferedTime(adType)) {
            destroyBannerAdIfRunning();
        } else { //Show the prefetched overlay or fetch one
            if (prefetchedBannerAds != null) {
                // The prefetched banner is handed off and the field cleared in the same step, so
                // it is shown at most once.
                burnBannerAd(conf, prefetchedBannerAds, objects, status, adStatus, adType);
                prefetchedBannerAds = null;
            } else { //Load banner ads from config
                Config config = ConfigLoader.get().getConfig();

                List<AdObject> adObjects = config.getAds(adType, ConfigLoader.get().getPageConfig().getSection());
                if (adObjects.isEmpty()) {
                    //Section is Not Found checking for Default if Exist
                    adObjects = config.getAds(4, "default");
                }

                //Initialize If Ad Can Play, Banner is Not Running & Pre/mid ad is not Running
                //Skip if ads are disabled by policy
                //Skip if User is PRIME
                if (!adObjects.isEmpty() && currentBannerAd == null && currentAd == null && !ConfigLoader.get().getPolicyEnforceConfig().isSkipAd() && !ConfigLoader.get().getUserConfig().isPrime()) {
                    // Banner objects are stored before loading because loadBannerAd attaches
                    // through renderingBannerObjects; banners always load as type 4.
                    this.renderingBannerObjects = objects;
                    loadBannerAds(conf, status, adObjects, 0, adStatus, 4);
                }
            }
        }
    }

    /**
     * Same shouldPrefetch guard as prefetchAdInt, applied before delegating.
     */
    public void prefetchAd(int adType) {

        if (!ConfigLoader.get().getPlayerConfig().shouldPrefetch()) {
            return;
        }

        prefetchAdInt(adType);
    }

    /**
     * Stops the prefetch loop
     */
    public void shutDownAdPrefetch() {
        // shutdownNow interrupts a running prefetch task, and the null reset lets
        // startPrefetchLoop create a fresh scheduler.
        if (prefetchExecuter != null) {
            if (!prefetchExecuter.isShutdown()) {
                prefetchExecuter.shutdownNow();
            }

            prefetchExecuter = null;
        }
    }

    /**
     * Any existing loop is stopped first, so at most one scheduler runs; it prefetches type 1
     * every 10 seconds after a 10-second start delay.
     */
    public void startPrefetchLoop() {

        if (!ConfigLoader.get().getPlayerConfig().shouldPrefetch())
            return;

        shutDownAdPrefetch();
        prefetchExecuter = Executors.newScheduledThreadPool(1);
        prefetchExecuter.scheduleAtFixedRate(() -> prefetchAdInt(1), 10, 10, TimeUnit.SECONDS);
    }

    /**
     * function which fetches PreRoll & Mid Roll
     */
    public void tryToPlayAd(MediaConfig conf, RenderingObjects objects, int adType, long position, IMediaStatus status, IAdStatus adStatus) {
        // Third-party media with no external ad mapping fails immediately, except when stream type
        // is -2.
        if(conf != null && conf.isThirdPartyID() && ConfigLoader.get().getConfig().externalAdsMap.size() == 0 && conf.getStreamType() != -2){
            adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_ad), 404));
            return;
        }

        // Example: last ad 60000 ago with a deferred midroll of 5000 gives adPlayTime 65000, which
        // is rejected when the ad gap is larger.
        long adPlayTime = (System.currentTimeMillis() + checkForDefferedTime(adType)) - lastAdTime;

        // A current ad, even one waiting on a deferral, makes new requests return without any
        // callback.
        if (currentAd != null) {
            return;
        } else if (!CoreUtilsBase.isNetworkAvailable(null)) {
            adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_internet), 409));
            return;
        } else if (adType == 2 && adPlayTime < ConfigResolver.get().getAdGap()) {
            adStatus.onResult(false, 39, null, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_backtoback_ad), 404));
            return;
        }

        int isAbleToPlay = ConfigResolver.get().canPlayAd(conf, ConfigLoader.get().getUserConfig().getSectionStr(), adType, status);

        if (isAbleToPlay != 0) {
            adStatus.onResult(false, 39, isAbleToPlay, new SAException(K.getRulesName(isAbleToPlay), 404));
            return;
        }

        // renderingObjects is stored only after all checks pass, because loadAd and its posted
        // attach read this field.
        renderingObjects = objects;

        if (status != null) {
            // An ad supplied by the caller for this position takes precedence over the prefetched
            // ad and the config lists.
            AdObject adObject = status.onAdFor(conf, adType, position);

            if (adObject != null) {
                loadAd(conf, status, adObject, adStatus, null, adType);
                return;
            }
        }

        if (this.prefetchedAd != null) {
            burnAd(conf, prefetchedAd, objects, status, adStatus, adType);
            prefetchedAd = null;
            // After a prefetched non-midroll ad is consumed, the prefetch loop is restarted to
            // fetch the next one.
            if (adType != 2)
                startPrefetchLoop();
        } else {
            Config config = ConfigLoader.get().getConfig();
            List<AdObject> adObjects = config.getAds(adType, ConfigLoader.get().getPageConfig().getSection());

            // An empty section list falls back to the default section of the same ad type.
            if (adObjects.isEmpty()) {
                adObjects = config.getAds(adType, "default");
            }

            if (adObjects.isEmpty()) {
                adStatus.onResult(false, 39, 7, new SAException(CoreUtilsBase.getMsg(status, R.string.slk_no_ad), 404));
            } else {
                loadAds(conf, status, adObjects, 0, adStatus, adType);
            }
        }
    }

    /**
     * Clamps negative trigger positions to 0, for example -5 gives 0; other values pass through
     * unchanged.
     */
    public long getaADRequestTriggerPos(long aadtriggerpos) {
        if (aadtriggerpos < 0)
            return 0;

        return aadtriggerpos;
    }
}
