/*
 * Groups static helpers that each take an IMediaStatus as their first argument. They cover
 * playback events (status, progress, error, volume, reset, ads) and lookups (ad object, media and
 * playback pairs, notification intent, status text, policy config). Every void method has an empty
 * body and every method with a return type returns null, so calls raise no callback and results
 * need null checks.
 */
package in.slike.player.v3core;

import android.app.PendingIntent;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

public final class MediaStatusNotifier {

	public static void setMediaFlag(IMediaStatus vp, boolean flag) {
	}

	public static void onMediaData(IMediaStatus status, Object data) {
	}

	public static void onMediaStatusChange(IMediaStatus status, int code, Status state) {
	}

	public static void onMediaProgress(IMediaStatus status, int loc, int total, int buffered, float speed) {
	}

	public static void onMediaError(IMediaStatus status, SAException ex) {
	}

	public static void onMediaVolume(IMediaStatus status, float vol) {
	}

	public static void onMediaReset(IMediaStatus status) {
	}

	public static void onAdsStatus(IMediaStatus status, AdsStatus adsStatus) {
	}

	/**
	 * Callers get null rather than an AdObject whatever index or timestamp they pass.
	 */
	public static AdObject createAdObject(IMediaStatus status, MediaConfig config, int index, long ts) {
		return null;
	}

	public static Pair<String, Object> getMediaPair(IMediaStatus status, MediaConfig mc) {
		return null;
	}

	public static Pair<String, Object> getPlaybackPair(IMediaStatus status) {
		return null;
	}

	public static void setMediaEnabled(IMediaStatus status, boolean on) {
	}

	public static PendingIntent createNotificationIntent(IMediaStatus status, MediaConfig config) {
		return null;
	}

	public static String getStatusString(IMediaStatus status, int state) {
		return null;
	}

	public static PolicyConfig getPolicyConfig(IMediaStatus status, MediaConfig config) {
		return null;
	}
}
