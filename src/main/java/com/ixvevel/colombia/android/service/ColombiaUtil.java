/*
 * Builds image and media URIs for native ad items and fires VAST tracking URLs as playback moves
 * forward. getImageUri and getMediaUri return an empty Uri when the item or its item response is
 * absent. updateProgress takes the playback position in milliseconds, turns it into whole seconds
 * and calls the private trigger helpers. Each helper passes one set of URLs from the item's
 * VASTHelper to TrackingUtils.trackUrls, together with a log message and the item's offline flag.
 */
package com.ixvevel.colombia.android.service;

import android.net.Uri;

import adsdk.core.internal.media.AdUrlBuilder;
import app.tracking.net.TrackingUtils;

/**
 * This util defines several colombia specific helper methods.
 */
public class ColombiaUtil {

    public static Uri getImageUri(Item item) {
        Uri imageUri = null;
        // Casting null is allowed, so the null check below still works, but an Item that is not a
        // NativeItem throws ClassCastException here.
        NativeItem nativeItem = (NativeItem) item;
        if (nativeItem == null) {
            return Uri.parse("");
        }
        ColombiaAdManager.URL_TYPE type;
        type = ColombiaAdManager.URL_TYPE.AD_IMAGE_;
        // Video-incentive items use the PRE_IMAGE_ URL type instead of AD_IMAGE_.
        if (nativeItem.getItemType() == ColombiaAdManager.ITEM_TYPE.VIDEO_INCENTIVE) {
            type = ColombiaAdManager.URL_TYPE.PRE_IMAGE_;
        }
        // The storage-type flag comes from the item response, so without a response an empty Uri
        // is returned instead.
        if (nativeItem.getItemResponse() != null) {
            imageUri = AdUrlBuilder.buildImageUri(type,
                    nativeItem.getImageUrl(), nativeItem, nativeItem.getItemResponse().isStorageTypeExt());
        } else {
            imageUri = Uri.parse("");
        }
        return imageUri;
    }

    public static Uri getMediaUri(Item item) {
        NativeItem nativeItem = (NativeItem) item;
        if (nativeItem == null) {
            return Uri.parse("");
        }
        if (nativeItem.getItemResponse() != null) {
            // Unlike getImageUri, the URL comes from the VAST helper's media file rather than the
            // item's image URL.
            return AdUrlBuilder.buildMediaUri(ColombiaAdManager.URL_TYPE.MEDIA_,
                    nativeItem.getVastHelper().getMediaFileUrl(), nativeItem, nativeItem.getItemResponse().isStorageTypeExt());
        } else {
            return Uri.parse("");
        }
    }

    private static void triggerCompletion(VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getVastTrackingByType(6), 5, "video completion tracked.", vastHelper.getItem().isOffline());
    }

    private static void triggerCreative(VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getVastTrackingByType(1), 5, "VAST creative view tracked.", vastHelper.getItem().isOffline());
    }

    private static void triggerCustomEvents(int currentPos, VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getCustomEvents(currentPos), 5, "custom event at " + currentPos + " tracked.", vastHelper.getItem().isOffline());
    }

    private static void triggerImpression(VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getImpressionTrackerUrl(), 5, "VAST impression tracked.", vastHelper.getItem().isOffline());
    }

    private static void triggerMid(VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getVastTrackingByType(4), 5, "mid Q tracked.", vastHelper.getItem().isOffline());
    }

    private static void triggerProgress(int currentPos, VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getVastProgressEvent(currentPos), 5, "progress update", vastHelper.getItem().isOffline());
    }

    private static void triggerQ1(VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getVastTrackingByType(3), 5, "Q1 tracked.", vastHelper.getItem().isOffline());
    }

    private static void triggerQ3(VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getVastTrackingByType(5), 5, "Q3 tracked.", vastHelper.getItem().isOffline());
    }

    private static void triggerStart(VASTHelper vastHelper) {
        TrackingUtils.trackUrls(vastHelper.getVastTrackingByType(2), 5, "start video tracked.", vastHelper.getItem().isOffline());
    }

    public static void updateProgress(int currentPos, Item item) {
        if (item == null) {
            return;
        }
        NativeItem nativeItem = (NativeItem) item;
        int currentSecond;
        int duration;
        VASTHelper vastHelper = nativeItem.getVastHelper();
        // Both the duration and the position are truncated to whole seconds, so a duration of
        // 30500 ms counts as 30.
        duration = nativeItem.getDuration().intValue() / 1000;
        currentSecond = currentPos / 1000;
        // At second zero the VT events are reset and impression and creative view fire, so
        // playback that returns to the start reports them again.
        if (currentSecond == 0) {
            vastHelper.resetVtEvents();
            triggerImpression(vastHelper);
            triggerCreative(vastHelper);
        }
        // Progress and custom-event URLs are looked up for every call, whatever the second.
        triggerProgress(currentSecond, vastHelper);
        if (currentSecond == vastHelper.getStartNotifyTime()) {
            triggerStart(vastHelper);
        }
        // Fire a quartile event when the current second lands on that fraction of the duration.
        if (duration >= 4 * currentSecond && duration < 4 * (currentSecond + 1)) {
            // Only the first matching branch fires on a call. For a 30-second duration, Q1 fires
            // at second 7 (28 ≤ 30 < 32), the midpoint at 15, Q3 at 22 (88 ≤ 90 < 92) and
            // completion at 29 and 30.
            triggerQ1(vastHelper);
        } else if (duration >= 2 * currentSecond && duration < 2 * (currentSecond + 1)) {
            triggerMid(vastHelper);
        } else if (((duration * 3) >= 4 * currentSecond) && (duration * 3) < (4 * (currentSecond + 1))) {
            triggerQ3(vastHelper);
        } else if (duration >= currentSecond && duration <= currentSecond + 1) {
            // This test matches both second duration−1 and second duration, so completion can fire
            // on two different seconds.
            triggerCompletion(vastHelper);
        }
        triggerCustomEvents(currentSecond, vastHelper);

    }
}
