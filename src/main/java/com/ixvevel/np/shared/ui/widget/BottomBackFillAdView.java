/*
 * Shows one bottom ad from up to three configured slots, tried in order: a large primary slot with
 * a close icon, a secondary slot without one, and a fallback slot bound as an item-based ad. After
 * setup, the master feed supplies the slot codes and refresh interval, and showPrimarySlot starts
 * the walk. Each slot's state lives in the AdController's cache for this view, keyed by slot code:
 * no entry means not yet requested, (false, null) a request in flight, (true, value) a result, and
 * (true, null) an empty or closed slot. Load and failure callbacks re-enter the walk, and each
 * shown ad restarts a timed refresh that pauses while detached.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.ads.AdDataConfig;
import com.ixvevel.np.data.model.ads.AdSectionConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.AdsPrefManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.ads.DirectAdSource;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.ui.ads.nativeads.AdMobOpenWrapAd;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class BottomBackFillAdView extends ConstraintLayout implements View.OnClickListener {


    /**
     * Slot codes from the feed config; a null or empty code makes the walk skip that slot.
     * primarySlot stays null when primary ads are disabled in the pub config.
     */
    private String primarySlot, secondarySlot, fallbackSlot;
    private View closeIcon;
    private String adUnitId, sectionId;

    /**
     * Zero or less disables refreshing; scheduleReload multiplies the value by 1000 for the
     * Handler delay.
     */
    private long refreshIntervalSeconds = 0;
    private boolean paused;
    /**
     * Set by a tap on the close icon; reloadAds then re-marks the primary slot as empty on every
     * refresh until setup clears the flag.
     */
    private boolean primaryClosed;
    private Handler refreshHandler;

    private AdController adManager;
    private ViewGroup containerView;
    private int position;
    private String keyPrefix;
    /**
     * A value from 0 to Integer.MAX_VALUE - 1, fixed per view and passed to resolveAd for primary
     * and secondary requests; fallback requests pass 0.
     */
    private final int instanceId = new SecureRandom().nextInt(Integer.MAX_VALUE);

    public BottomBackFillAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    /**
     * Proceeds only when AdsPrefManager reports native disabled; otherwise nothing is stored.
     * pause() keeps refresh stopped until a new ad is shown, and clearCache removes the previous
     * slots' entries; on a first call the slot fields are still null, so it removes nothing.
     */
    public void setup(AdController manager, String sectionId, String adUnitId, int position){
        if(!AdsPrefManager.getInstance(getContext()).isNativeDisabled()){
            return;
        }
        adManager=manager;
        this.adUnitId=adUnitId;
        this.sectionId=sectionId;
        this.position=position;

        bindViews();

        pause();
        primaryClosed=false;
        clearCache();
        fetchConfig();
    }

    public void setupWithPrefix(AdController manager, String sectionId, String adUnitId, int position, int prefix){
        // The prefix is stored as its decimal string and stays set for later setup calls; prefix 5
        // with slot code ab gives the cache key 5ab.
        this.keyPrefix=String.valueOf(prefix);
        setup(manager,sectionId,adUnitId,position);
    }

    private void bindViews(){
        findViews();
        if(closeIcon!=null){
            closeIcon.setOnClickListener(this);
        }
    }

    private void findViews(){
        // The lookup repeats only while containerView is still null, so bindViews from setup can
        // find children that were absent when the constructor ran; each repeated lookup also hides
        // the view again.
        if(containerView!=null){
            return;
        }
        containerView=findViewById(R.id.containerId);
        closeIcon=findViewById(R.id.closeIcon);
        setVisibility(GONE);
    }

    private void fetchConfig(){
        MasterFeedManager.getMasterManager(getContext()).loadFeed(new AdConfigListener() {
            // Ensures only the first qualifying feed callback configures the slots.
            private boolean requested;
            @Override
            public void onRootFeedLoaded(AppConfig appConfig) {
                // The native-disabled check is repeated when the feed arrives; if it no longer
                // holds, requested stays false so a later callback can still act.
                if(!requested
                    &&AdsPrefManager.getInstance(getContext()).isNativeDisabled()){
                  requested=true;
                    AdDataConfig adDataConfig = appConfig.getAdData();
                    refreshIntervalSeconds = adDataConfig.getFbnRefreshTime();
                    AdSectionConfig adSectionConfig = AdViewHelper.resolveAdTarget(adDataConfig, position, sectionId);
                    AdConfig adConfig = null;
                    if (adSectionConfig != null) {
                        adConfig = adSectionConfig.getFbnConfig(position);
                    }
                    // Without a config for this position and section no slot is requested and
                    // nothing is shown; requested is already true, so later callbacks are ignored.
                    if(adConfig==null){
                        return;
                    }
                    // Slots are matched by ad type: 2 for primary, 1 for secondary, 3 for
                    // fallback.
                    primarySlot= appConfig.getPubSpecific().isPrimaryAdsEnabled()?getSlotKey(adConfig,2):null;
                    secondarySlot=getSlotKey(adConfig,1);
                    fallbackSlot=getSlotKey(adConfig,3);
                    showPrimarySlot();
                }
            }

            @Override
            public void onRootFeedError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Returns the code of the first config entry, checked at indexes 1 to 3, whose type equals
     * size; if entry 1 has type 3 and entry 2 has type 1, size 1 returns getAdCode(2). No match
     * gives null.
     */
    private String getSlotKey(AdConfig adConfig, int size){
        if(adConfig==null){
            return null;
        }
        if(size==adConfig.getAdType(1)){
            return adConfig.getAdCode(1);
        }
        if(size==adConfig.getAdType(2)){
            return adConfig.getAdCode(2);
        }
        if(size==adConfig.getAdType(3)){
            return adConfig.getAdCode(3);
        }
        return null;
    }

    private String prefixKey(String key){
        if(!TextUtils.isEmpty(keyPrefix)){
           return keyPrefix+key;
        }
        return key;
    }

    private void clearCache(){
        clearCachedEntry(primarySlot);
        clearCachedEntry(secondarySlot);
        clearCachedEntry(fallbackSlot);
    }

    private void clearCachedEntry(final String slot){
        if(TextUtils.isEmpty(slot)||adManager==null){
            return;
        }
        // The whole per-view map is read, changed and written back through cacheAds; the write
        // happens even when getCachedAds returned null.
        Map<String, Map.Entry<Boolean, Object>> m=adManager.getCachedAds(this);
        if(m!=null) {
            m.remove(prefixKey(slot));
        }
        adManager.cacheAds(this,m);
    }

    private void cacheEntry(final String slot,Map.Entry<Boolean, Object> entry){
        if(TextUtils.isEmpty(slot)||adManager==null){
            return;
        }
        // The map is created on first use, and put replaces any earlier state stored for the slot.
        Map<String, Map.Entry<Boolean, Object>> m=adManager.getCachedAds(this);
        if(m==null){
            m=new HashMap<>();
        }
        m.put(prefixKey(slot),entry);
        adManager.cacheAds(this,m);
    }

    private Map.Entry<Boolean, Object> getCachedEntry(final String slot){
        if(!TextUtils.isEmpty(slot)&&adManager!=null){
            Map<String, Map.Entry<Boolean, Object>> m=adManager.getCachedAds(this);
            if(m!=null){
                return m.get(prefixKey(slot));
            }
        }
       return null;
    }

    /**
     * Entry point of the slot walk, re-entered after every load or failure; without a primary code
     * it goes straight to the secondary slot.
     */
    private void showPrimarySlot(){
        if(!TextUtils.isEmpty(primarySlot)){
            Map.Entry<Boolean, Object> entry=getCachedEntry(primarySlot);
            if(entry==null){
              loadAd(primarySlot,true,false);
            }else {
                // A false key is the marker written before a request, so while the primary request
                // is in flight this ends in the last branch and hides the view.
                boolean failed= !entry.getKey();
                Object val=entry.getValue();
                // A finished primary slot with no ad moves on only when a fallback code is set;
                // otherwise the view is hidden. A non-View value neither shows nor hides anything.
                if(val==null&&!failed&&!TextUtils.isEmpty(fallbackSlot)){
                    showSecondarySlot();
                }else if(!failed&& val!=null){
                   if(val instanceof View){
                       showView((View) val,true);
                   }
                }else {
                    setVisibility(GONE);
                }
            }
            return;
        }
        showSecondarySlot();
    }

    private void showSecondarySlot(){
        if(!TextUtils.isEmpty(secondarySlot)){
            // Same state handling as the primary slot, except that an empty secondary moves on to
            // the fallback slot and a loaded View is shown without the close icon.
            Map.Entry<Boolean, Object> entry=getCachedEntry(secondarySlot);
            if(entry==null){
                loadAd(secondarySlot,false,false);
            }else{
                boolean failed= !entry.getKey();
                Object val=entry.getValue();
                if(val==null&&!failed&&!TextUtils.isEmpty(fallbackSlot)){
                    showFallbackSlot();
                }else if(!failed&& val!=null){
                    if(val instanceof View){
                        showView((View) val,false);
                    }
                }else {
                    setVisibility(GONE);
                }
            }
            return;
        }
        showFallbackSlot();
    }


    private void showView(View view,boolean showClose){
        if(view!=null){
            setVisibility(VISIBLE);
            // The close icon appears only for the primary slot; taps on it reach onClick.
            closeIcon.setVisibility(!showClose?View.GONE:VISIBLE);
            AdViewHelper.attachAdView(view,containerView);
            // Each shown ad restarts the refresh from a full interval, since scheduleReload first
            // removes any pending reload.
            resumeRefresh();
        }
    }

    private void showFallbackSlot(){
        // With no fallback code this method does nothing, so the current visibility is kept.
        if(!TextUtils.isEmpty(fallbackSlot)){
            Map.Entry<Boolean, Object> entry=getCachedEntry(fallbackSlot);
            if(entry==null){
                loadFallbackAd();
            }else{
                boolean failed= !entry.getKey();
                Object val=entry.getValue();
                if(!failed&& val!=null){
                    // Only an AdItem, which requestAd builds from a non-empty ItemResponse, is
                    // bound here; other values leave the view unchanged.
                    if(val instanceof AdItem){
                        closeIcon.setVisibility(GONE);
                        setVisibility(VISIBLE);
                        AdItem adItem=(AdItem)val;
                        adItem.setDisplayed(true);
                        adItem.setAdType(2);
                        AdBinder.bindAdToGroup(containerView,adManager,adItem);
                        resumeRefresh();
                    }
                }else {
                    setVisibility(GONE);
                }
            }
        }
    }

    private void loadFallbackAd(){
        if(TextUtils.isEmpty(fallbackSlot)){
            return;
        }
        // The in-flight marker is written before requesting, so a walk reaching this slot
        // meanwhile hides the view instead of requesting again.
        cacheEntry(fallbackSlot,new AbstractMap.SimpleEntry<Boolean, Object>(false,null));
        AdsManager adsManager = AdsManager.getInstance(getContext());
        // The fallback passes 1 and 0 to resolveAd, unlike the 2 and instanceId used for the other
        // slots, and sets no ad sizes.
        AdRequest2 request = adsManager.resolveAd(adManager, 1, 0);
        request.setAdCode(fallbackSlot);
        requestAd(getContext(),adsManager,request,fallbackSlot,false);
    }
    /**
     * bigSize selects the footer sizes from AdViewHelper; primary requests pass true.
     * showSecondary makes a non-item result or a handled failure resume the walk at the secondary
     * slot instead of the primary.
     */
    private void loadAd(String slot,boolean bigSize,boolean showSecondary){
        if(TextUtils.isEmpty(slot)){
            return;
        }
        AdRequest2.AdSizeSpec[] adSize = AdViewHelper.getFooterAdSizes(getContext(), bigSize );
        AdsManager adsManager = AdsManager.getInstance(getContext());
        cacheEntry(slot,new AbstractMap.SimpleEntry<Boolean, Object>(false,null));
        AdRequest2 request = adsManager.resolveAd(adManager, 2, instanceId);
        request.setAdSizes(adSize);
        request.setAdCode(slot);
        requestAd(getContext(),adsManager,request,slot,showSecondary);
    }

    private void requestAd(Context context, AdsManager adsManager, AdRequest2 request, final String slot,final boolean showSecondary){
        request.setSectionName(adUnitId);
        request.setRequestType(2);
        adsManager.showAd(context, adManager, request, new AdListener2() {
            @Override
            public void onAdLoaded(AdSourceCallback adSource, Object ad) {
                // An ItemResponse is wrapped only when it has at least one paid or organic item;
                // an empty one changes nothing, so the slot keeps its in-flight marker and the
                // view stays as it is.
                if(ad instanceof  ItemResponse){
                    ItemResponse response=(ItemResponse)ad;
                    if((response.getPaidItems()!=null&&response.getPaidItems().size()>0)
                            ||(response.getOrganicItems()!=null&&response.getOrganicItems().size()>0)){
                        AdItem item = new AdItem();
                        item.setResponse(response);
                        item.setLoaded(true);
                        item.setAdType(2);
                        item.setAdCode(slot);
                        cacheEntry(slot,new AbstractMap.SimpleEntry<Boolean, Object>(true,item));
                        // Item results always restart the walk at the primary slot, whatever
                        // showSecondary is.
                        showPrimarySlot();
                    }
                }else {
                    cacheEntry(slot,new AbstractMap.SimpleEntry<Boolean, Object>(true,ad));
                    if(showSecondary){
                        showSecondarySlot();
                    }else {
                        showPrimarySlot();
                    }
                }
            }

            @Override
            public void onItemClicked(Object ad) {
                if (ad instanceof Item) {
                    NavigationHelper.openAdItem(adManager, ad);
                }
            }

            @Override
            public void onAdFailed(AdSourceCallback adSource, int errorCode) {
                // Failures from these two sources are recorded as a finished empty slot so the
                // walk moves on; failures from any other source remove the entry and hide the
                // view, so the next walk requests that slot again.
                if ((adSource instanceof DirectAdSource)|| (adSource instanceof AdMobOpenWrapAd)) {
                    cacheEntry(slot,new AbstractMap.SimpleEntry<Boolean, Object>(true,null));
                    if(showSecondary){
                        showSecondarySlot();
                    }else {
                        showPrimarySlot();
                    }
                } else {
                    clearCachedEntry(slot);
                    setVisibility(GONE);
                }


            }
        });

    }

    private void scheduleReload() {
        try {
            // A detached view schedules nothing; onAttachedToWindow resumes it.
            if(paused||!isAttachedToWindow()){
               return;
            }
            // Drops any pending reload so at most one is queued at a time.
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
            // Checked after the removal, so a zero interval also cancels a reload queued earlier.
            if (refreshIntervalSeconds <= 0) {
                return;
            }

            if (refreshHandler == null) {
                refreshHandler = new Handler(Looper.getMainLooper());
            }
            // For example, an interval of 30 seconds posts reloadAds 30000 ms later on the main
            // thread.
            refreshHandler.postDelayed(() -> {
                reloadAds();
            }, refreshIntervalSeconds * 1000);
        } catch (Exception e) {
            AppLogger.printException(e);
        }

    }

    private void reloadAds(){
        if (paused) {
            return;
        }
        // Clears all slots so the refresh requests new ads, starting again from the primary slot;
        // a closed primary slot stays marked as empty.
        clearCache();
        if(primaryClosed){
            cacheEntry(primarySlot, new AbstractMap.SimpleEntry<Boolean, Object>(true,null));
        }
        showPrimarySlot();
    }

    private void pause(){
        // Cancels any queued reload; paused also makes scheduleReload return until resumeRefresh
        // clears it.
        if(refreshHandler!=null){
            refreshHandler.removeCallbacksAndMessages(null);
        }
        paused=true;
    }

    private void resumeRefresh(){
        paused=false;
        scheduleReload();
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the close icon, the only view given this listener. The primary slot is
        // recorded as finished and empty, and a new small secondary request starts even if a
        // secondary result was cached; with no secondary code the view simply stays hidden.
        setVisibility(GONE);
        primaryClosed=true;
        cacheEntry(primarySlot, new AbstractMap.SimpleEntry<Boolean, Object>(true,null));
        loadAd(secondarySlot,false,true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A hidden view does not restart refreshing on attach; refresh resumes once an ad is
        // shown.
        if(getVisibility()==VISIBLE){
            resumeRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing before the superclass detaches stops queued reloads; scheduleReload also refuses
        // to post while detached.
        pause();
        super.onDetachedFromWindow();
    }
}
