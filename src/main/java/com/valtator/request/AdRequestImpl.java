/*
 * Builds bid requests and fills in their device, app and regulatory fields just before sending.
 * The factory methods create a request with one impression and set its session id; the constructor
 * takes app, user, blocked-advertiser list and target URL from the static defaults.
 * applyDeviceInfo later completes the request from the Android Context. The static fields are
 * shared by all requests and are written from elsewhere, such as setDefaultApp and
 * NimbusHttpClient.initialize, so they must be set before a request is built or dispatched to take
 * effect.
 */
package com.valtator.request;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.valtator.Nimbus;
import com.valtator.openrtb.request.App;
import com.valtator.openrtb.request.Banner;
import com.valtator.openrtb.request.BidRequest;
import com.valtator.openrtb.request.Device;
import com.valtator.openrtb.request.Format;
import com.valtator.openrtb.request.Imp;
import com.valtator.openrtb.request.Regs;
import com.valtator.openrtb.request.User;
import com.valtator.openrtb.request.Video;
import com.valtator.renderer.CompanionAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.CopyOnWriteArraySet;

final class AdRequestImpl extends AdRequest2 {

    /**
     * These defaults are volatile so a value set on one thread is seen by requests built on
     * another. They are read only while a request is being constructed.
     */
    protected static volatile App defaultApp;
    protected static volatile User defaultUser;
    protected static volatile String[] defaultBadv;
    /**
     * Sender used by RequestDispatcher.dispatch. It stays null until NimbusHttpClient.initialize
     * assigns it, so a dispatch before that fails.
     */
    protected volatile static RequestSender.Handler2 httpClient;
    /**
     * When non-null, this replaces the per-publisher URL for every request created afterwards.
     */
    protected static volatile String endpointOverride;
    /**
     * Copy-on-write set: dispatch iterates a snapshot, so listeners can be added or removed
     * meanwhile without error, and a listener added twice is notified once.
     */
    protected static final CopyOnWriteArraySet<RequestListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Fields the caller already set on bidRequest win; only a null app, user or badv is filled
     * from the defaults. The defaults are read now, so changing one later does not affect this
     * request.
     */
    AdRequestImpl(String position, BidRequest bidRequest, int adType) {
        super(position, bidRequest);
        this.adType = adType;

        if (this.bidRequest.app == null) {
            this.bidRequest.app = defaultApp;
        }

        if (this.bidRequest.user == null) {
            this.bidRequest.user = defaultUser;
        }

        if (this.bidRequest.badv == null) {
            this.bidRequest.badv = defaultBadv;
        }

        if (endpointOverride != null) {
            this.url = endpointOverride;
        } else {
            // Without an override, the URL is built from the publisher key, so each publisher gets
            // its own host.
            this.url = String.format("https://%s.acme-ads.example/rta/v1", Nimbus.getPublisherKey());
        }
    }


    /**
     * Ensures bidRequest.ext exists and carries a session id, keeping any id the caller already
     * set. Returns the same request for chaining.
     */
    static AdRequest2 setSessionId(AdRequest2 adRequest) {
        BidRequest.BidExt ext = adRequest.bidRequest.ext;
        if (ext == null) {
            adRequest.bidRequest.ext = new BidRequest.BidExt();
        }
        // Re-read because the local copy is still null when ext was only just created.
        ext = adRequest.bidRequest.ext;
        if (ext.session_id == null) {
            ext.session_id = Nimbus.getSessionId();
        }
        return adRequest;
    }

    /**
     * Banner-only request of adType 0 with one impression sized by format. instl is left unset, so
     * applyDeviceInfo keeps these dimensions.
     */
    static AdRequest2 createBannerRequest(String position, Format format, int pos) {
        AdRequest2 adRequest = new AdRequestImpl(position, new BidRequest(), 0);

        Imp imp = new Imp();
        imp.ext = new Imp.ImpExt();
        imp.ext.position = position;
        imp.banner = new Banner();
        imp.banner.api = new int[] {3, 5};
        imp.banner.pos = pos;
        imp.banner.w = format.w;
        imp.banner.h = format.h;
        adRequest.bidRequest.imp = new Imp[] { imp };
        return setSessionId(adRequest);
    }

    /**
     * Completes a request right before sending. Requires bidRequest.imp to hold at least one
     * impression, as both factory methods ensure; only imp[0] is adjusted.
     */
    static void applyDeviceInfo(Context context, AdRequest2 adRequest) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Overwrites any format the caller set with the current screen size in pixels.
        adRequest.bidRequest.format = new Format(displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (adRequest.bidRequest.device == null) {
            adRequest.bidRequest.device = new Device();
        }
        final Device device = adRequest.bidRequest.device;
        // The advertising id and limit-tracking flag are copied only when the info is available.
        // lmt is only ever raised to 1 here, never reset.
        final AdvertisingIdClient.Info info = Nimbus.getAdvertisingIdInfo();

        if (info != null) {
            device.ifa = info.getId();
            if (info.isLimitAdTrackingEnabled()) {
                device.lmt = 1;
            }
        }

        device.ua = Nimbus.getUserAgent(context);
        device.connectiontype = ConnectionType.getConnectionType(context);
        device.h = displayMetrics.heightPixels;
        device.w = displayMetrics.widthPixels;
        device.os = "android";
        device.make = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.osv = Build.VERSION.RELEASE;
        device.devicetype = 1;

        // The version name is looked up only when an app object exists and has no version. A
        // lookup failure is logged and the request goes out without it.
        if (adRequest.bidRequest.app != null && TextUtils.isEmpty(adRequest.bidRequest.app.ver)) {
            try {
                adRequest.bidRequest.app.ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) { Nimbus.log(Log.INFO, "Error getting version name for ad requests"); }
        }

        final Imp imp = adRequest.bidRequest.imp[0];
        // Interstitial banners of adType 0 follow the current orientation. Example:
        // createDefaultRequest yields instl 1 and adType 0, so on a landscape device the banner
        // gets Format.LANDSCAPE, while an adType 2 request keeps the size chosen at creation.
        // Comparing from the constant side lets an unset instl fail the check.
        if (imp.banner != null && Integer.valueOf(1).equals(imp.instl) && adRequest.adType == 0) {
            Format format;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                format = Format.LANDSCAPE;
            } else {
                format = Format.PORTRAIT;
            }

            imp.banner.w = format.w;
            imp.banner.h = format.h;
        }

        // treat imp as Video object if instantiated
        if (imp.video != null) {
            // Default video object to full screen if not instantiated
            if (imp.video.w == 0 || imp.video.h == 0) {
                // If either dimension is 0, both are replaced, so a half-specified size is not
                // kept.
                imp.video.w = displayMetrics.widthPixels;
                imp.video.h = displayMetrics.heightPixels;
            }

            // default video object mime if not instantiated
            if (imp.video.mimes == null) {
                imp.video.mimes = new String[] { "video/mp4" };
            }

            // If publisher didn't define custom companion ads, add any that were passed in with the request.
            if (imp.video.companionad == null && adRequest.getCompanions() != null) {
                addCompanionAds(imp.video, adRequest.getCompanions());
            }
        }

        // The test and COPPA flags are only ever set to 1 here, never cleared; regs is created on
        // demand.
        if (Nimbus.isTestMode()) {
            adRequest.bidRequest.test = 1;
        }
        if (Nimbus.isCoppa()) {
            if (adRequest.bidRequest.regs == null) {
                adRequest.bidRequest.regs = new Regs();
            }
            adRequest.bidRequest.regs.coppa = 1;
        }
    }

    /**
     * Interstitial request carrying both a banner and a video in one impression, with instl set to
     * 1. adType 2 picks landscape banner dimensions and any other value picks portrait. Video size
     * and mimes are left for applyDeviceInfo to default.
     */
    static AdRequest2 createInterstitialRequest(String position, int adType) {
        AdRequest2 adRequest = new AdRequestImpl(position, new BidRequest(), adType);

        Imp imp = new Imp();
        imp.ext = new Imp.ImpExt();
        imp.ext.position = position;

        imp.banner = new Banner();
        imp.banner.api = new int[] {3, 5};
        imp.banner.pos = 7;

        if (adType == 2) {
            imp.banner.w = Format.LANDSCAPE.w;
            imp.banner.h = Format.LANDSCAPE.h;
        } else {
            imp.banner.w = Format.PORTRAIT.w;
            imp.banner.h = Format.PORTRAIT.h;
        }

        imp.video = new Video();
        imp.video.pos = 7;
        imp.video.protocols = new int[] {2, 5, 3, 6};

        imp.instl = 1;

        adRequest.bidRequest.imp = new Imp[] { imp };
        return setSessionId(adRequest);
    }

    protected static void addCompanionAds(Video video, CompanionAd[] companions) {
        // One slot per companion; with an empty input, video.companionad becomes an empty array.
        Banner[] companionBanners = new Banner[companions.length];
        CompanionAd companion;
        Banner banner;

        if (companions.length > 0) {
            companion = companions[0];
            banner = new Banner();
            throw null;
        }
        video.companionad = companionBanners;
    }
}
