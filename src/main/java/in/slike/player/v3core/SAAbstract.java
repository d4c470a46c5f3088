/*
 * Turns player and ad status updates into analytics hit strings, stores them through DBHelper and
 * schedules WorkManager jobs that send them. calculateAnalytics is the entry point: it drops
 * updates when reporting is off or the stream is unknown, folds each status into the play, buffer
 * and pause timers, then hands ad updates to sendAdData and video updates to sendVideoData. Both
 * builders append key=value pairs after an "adstats~~" or "stats~~" prefix, and writeToDB adds
 * "~~~~" plus the analytics base URL before sendToScheduler stores the hit and re-enqueues the
 * one-shot sender. Timers, section parts, lastKnownStatus and strRefID are instance state carried
 * from one update to the next, so each hit's durations depend on the updates before it. init
 * schedules the periodic sender, prune and time sync jobs, and sendToScheduler runs it on the
 * first hit if it has not run yet.
 */
package in.slike.player.v3core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PageConfig;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * This is abstract class for Analytics Engine
 * <p>
 * This provides variables and methods to support analytics.
 */
abstract class SAAbstract {
	/**
	 * When a subclass sets this lock, init holds its read lock while scheduling; when it stays
	 * null, init runs without locking.
	 */
	protected ReadWriteLock readWriteLock;

	public abstract void sendData(int state, MediaConfig mediaConfig);

	private final String TAG = "SALog";
	/**
	 * Dot-separated page section parts, sent as l1 to l4 by getAppDataString; they stay empty
	 * until splitPageSection fills them and are cleared by resetPageSectionVars.
	 */
	private String pageSection1 = "", pageSection2 = "", pageSection3 = "", pageSection4 = "";
	/**
	 * Slash-separated ad unit path parts, sent as iu1 to iu3 with every ad hit.
	 */
	private String iuSection1 = "", iuSection2 = "", iuSection3 = "";
	/**
	 * Millisecond values: playedDuration and bufferDuration are sent as pd and bd and zeroed after
	 * each video hit, recordedTime is the timestamp of the last video hit, intervalTime is the gap
	 * after which an unchanged state is still reported (-1 stops all reporting), adLoadTimeStamp
	 * marks the last ad step for load time deltas, and videoPosition holds the video position
	 * saved when an ad break starts.
	 */
	private long playedDuration = 0, bufferDuration = 0, pauseDuration = 0, recordedTime = 0,
			adLoadTimeStamp = 0,
			intervalTime = 30000, videoPosition;
	/**
	 * Running sum of pd values; it is only logged, and is reset when a hit for state 12, 13 or 1
	 * is built while it is positive.
	 */
	private long totalPD = 0;
	/**
	 * Id of the stream last seen in state 12, 14 or 16, sent as rid with later start and error
	 * hits.
	 */
	private String strRefID = "";
	/**
	 * Previous accepted video status; used to drop a state 8 right after state 7 and to decide
	 * whether a play run ended at this update.
	 */
	protected Status lastKnownStatus = null;
	/**
	 * Previous ad status; a new ad update with the same state is dropped unless that state is 45.
	 */
	protected AdsStatus lastKnownAdStatus = null;
	protected String currentMediaID = "";
	/**
	 * Start timestamps of the open buffer, play or pause run; zero means no run is open, and the
	 * next matching update opens one at its own timestamp.
	 */
	private long bufferStartTime = 0, playStartTime = 0, pauseStartTime = 0;
	/**
	 * isTesting makes sendErrorAnalytics return an empty string; isInit becomes true once init has
	 * scheduled its jobs, and sendToScheduler calls init while it is false.
	 */
	private boolean isTesting = false, isInit = false;
	/**
	 * Last positive duration and position seen for the current ad; state 22 resets both so values
	 * do not carry into the next ad.
	 */
	private int adDuration = 0, adPosition = 0;
	/**
	 * True from ad state 53 until ad state 54; while set, ad hits report the saved videoPosition
	 * as vp and cp instead of the live position.
	 */
	private boolean adBreakPeriod = false;
	/**
	 * Time sync endpoints passed as the "tuarr" input to every TimeSyncWorker; the field is
	 * static, so a replacement applies to all instances.
	 */
	private static String[] arrSyncs = new String[]{"https://livelogs.example/time",
			"http://livelogs.example/time"};

	SAAbstract() {

	}

	/**
	 * Returns at once for a null context, leaving isInit false so the next send tries again.
	 */
	void init(Context context) {
		if (null == context)
			return;

		Lock lock = null;
		if (null != readWriteLock) {
			lock = readWriteLock.readLock();
			lock.lock();
		}

		// The application context is passed so that the scheduled work does not hold on to an
		// Activity. The lock is released even when scheduling throws (no WorkManager yet), or every
		// later send would wait on it for good.
		try {
			getDB().createPeriodicPruneActivity(context.getApplicationContext());
			createPeriodicSender(context.getApplicationContext());
			isInit = true;
		} finally {
			if (null != lock)
				lock.unlock();
		}

	}

	/**
	 * Enqueues a SenderWorker every 15 minutes (1000 * 60 * 15 ms) that runs only on a connected
	 * network with battery not low, then replaces the periodic time sync job.
	 */
	private void createPeriodicSender(Context context) {
		// Create network constraint
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.setRequiresBatteryNotLow(true)
				.build();

		// Enqueue
		PeriodicWorkRequest myWork =
				new PeriodicWorkRequest.Builder(SenderWorker.class, 1000 * 60 * 15, TimeUnit.MILLISECONDS)
						.setConstraints(constraints)
						.addTag("SASENDERPERIODIC")
						.build();

		// REPLACE under a fixed unique name keeps a single periodic sender however often init
		// runs, restarting its schedule each time.
		WorkManager.getInstance(context).enqueueUniquePeriodicWork("SASENDERPERIODIC", ExistingPeriodicWorkPolicy.REPLACE, myWork);
		rescheduleTimeSync(context);
	}

	/**
	 * Returns "-2" for a non-null, skippable ad status and "1" otherwise, including for null;
	 * sendVideoData sends the result as ha.
	 */
	public String foundAdsBlockerIssue(AdsStatus adStatus){
		if(adStatus!=null) {
			boolean isLoadError = adStatus.adError!=null
					&& adStatus.adError.getMessage()!=null
					&& adStatus.adError.getMessage().equalsIgnoreCase(K.getRulesName(7));
			// both outcomes depend only on whether the ad was skippable
			if (isLoadError ? adStatus.skippable : adStatus.skippable) {
				return "-2";
			}
		}
		return "1";
	}

	/**
	 * Queues one PollWorker for the url on a connected network; returns false only for a null or
	 * empty url, without scheduling anything.
	 */
	public boolean addSimpleWorker(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		// The url's MD5 is the work name, so repeated calls for the same url replace each other
		// instead of stacking.
		String workName = Util.getMD5(url);

		// Both the unique work and any work tagged with that name are cancelled before the new
		// request is queued.
		WorkManager.getInstance(context).cancelUniqueWork(workName);
		WorkManager.getInstance(context).cancelAllWorkByTag(workName);

		OneTimeWorkRequest requestedPoll = new OneTimeWorkRequest.Builder(PollWorker.class)
				.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.setInputData(new Data.Builder().putString("url", url).build())
				.build();
		WorkManager.getInstance(context).enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, requestedPoll);
		return true;
	}

	public DBHelper getDB() {
		return DBHelper.get();
	}

	public ListenableFuture<List<WorkInfo>> getWorksByTag(Context context, String id) {
		return WorkManager.getInstance(context).getWorkInfosByTag(id);
	}

	/**
	 * Splits a page section on dots into the four pageSection fields; a null or empty string
	 * leaves them unchanged.
	 */
	private void splitPageSection(String tempPageSection) {
		if (TextUtils.isEmpty(tempPageSection))
			return;

		StringBuilder sbl4 = new StringBuilder();
		// The limit of 4 keeps later dots inside the fourth part: "a.b.c.d.e" gives a, b, c and
		// "d.e". An empty part such as the middle of "a..c" leaves that field's previous value in
		// place.
		String[] section = tempPageSection.split("\\.", 4);
		for (int i = 0; i < section.length; i++) {
			if (!TextUtils.isEmpty(section[i]) && i == 0)
				pageSection1 = section[i];
			else if (!TextUtils.isEmpty(section[i]) && i == 1)
				pageSection2 = section[i];
			else if (!TextUtils.isEmpty(section[i]) && i == 2)
				pageSection3 = section[i];
			else if (!TextUtils.isEmpty(section[i]) && i > 2) {
				// With the split limit there is at most one part past index 2, so the builder
				// holds exactly that part.
				sbl4.append(section[i]);
				pageSection4 = sbl4.toString();
			}
		}

	}

	/**
	 * Splits an ad unit path on "/" and keeps parts from index 3 on: "/123/site/news/india/x/y/z"
	 * gives iuSection1 "news", iuSection2 "india", skips "x" at index 5, and sets iuSection3 to
	 * ".y.z". Null input returns with the fields unchanged.
	 */
	void splitIuSection(String tempIuSection) {
		if (tempIuSection == null)
			return;

		/*segments before index 3 are skipped*/
		try {
			String[] section = tempIuSection.split("/");
			StringBuilder sbl3 = new StringBuilder();
			for (int i = 3; i < section.length; i++) {
				if (!TextUtils.isEmpty(section[i]) && i == 3)
					iuSection1 = section[i];
				else if (!TextUtils.isEmpty(section[i]) && i == 4)
					iuSection2 = section[i];
				else if (!TextUtils.isEmpty(section[i]) && i > 5) {
					sbl3.append(".").append(section[i]);
					iuSection3 = sbl3.toString();
				}
			}
		}catch (Exception e){/*Not a valid section*/}

	}

	/**
	 * Needed before a new page because both split methods only overwrite parts that are present,
	 * so older values would otherwise be reported again.
	 */
	void resetPageSectionVars() {
		pageSection1 = "";
		pageSection2 = "";
		pageSection3 = "";
		pageSection4 = "";
		iuSection1 = "";
		iuSection2 = "";
		iuSection3 = "";
	}

	/**
	 * Decides whether a status or ad status update becomes a hit; timers are updated before the
	 * duplicate checks, so they advance even on updates that send nothing.
	 */
	void calculateAnalytics(MediaConfig mc, Status statusInfo, AdsStatus adStatus) {

		// Nothing is recorded when reporting is disabled through intervalTime or ConfigResolver,
		// or when there is no media config.
		if (intervalTime == -1 || !ConfigResolver.get().canSendData() || null == mc) {
			return;
		}

		// The dropped update does not reach updatePlayDuration or replace lastKnownStatus, so a
		// pause is not turned into buffer time.
		if (null != lastKnownStatus && lastKnownStatus.currentState == 7 &&
				statusInfo.currentState == 8) {
			//blocking invalid case
			return;
		}

		// Status updates for a stream unknown to ConfigLoader are ignored entirely.
		Stream stream = ConfigLoader.get().getStream(statusInfo.id);
		if (null == stream) {
			return;
		}
		// A zero duration is taken from the stream, together with the stream's load time as
		// mediaDataLoadTime.
		if (0 == statusInfo.duration) {
			statusInfo.duration = stream.duration;
			statusInfo.mediaDataLoadTime = (int) stream.getLoadTime();
		}
		updatePlayDuration(statusInfo);
		// -1 marks audio as unknown; it is then copied from the stream's audioOnly flag.
		if (-1 == statusInfo.isAudio) {
			statusInfo.isAudio = stream.audioOnly;
		}

		if (adStatus != null) {

			// Repeated ad states are sent once; state 45 is the one state that may repeat.
			if (lastKnownAdStatus != null
					&& (adStatus.currentState == lastKnownAdStatus.currentState && adStatus.currentState != 45))
				return;

			lastKnownAdStatus = adStatus;
			sendAdData(stream, statusInfo, adStatus);

		} else if (null == lastKnownStatus
				|| (statusInfo.currentState != lastKnownStatus.currentState
				|| statusInfo.csb > 0)
				|| statusInfo.timestamp - recordedTime >= intervalTime) {

			// A video hit goes out on the first update, on a state change, when csb is positive,
			// or once intervalTime has passed: with 30000 ms and recordedTime 100000, an unchanged
			// state at 130000 is sent and one at 129999 is not.
			lastKnownStatus = statusInfo;
			sendVideoData(mc, stream, statusInfo, adStatus);
		}
	}

	/**
	 * Builds an ad hit whose evt code depends on the ad state; state -10 and null ad statuses
	 * produce nothing.
	 */
	private void sendAdData(Stream stream, Status statusInfo, AdsStatus adStatus) {
		if (null == adStatus || adStatus.currentState == -10) {
			return;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("adstats~~");
		switch (adStatus.currentState) {
			// Starts a new ad request: resets the ad timers and values, and refreshes the prefetch
			// id for the first prefetched ad.
			case 22:
				adLoadTimeStamp = adStatus.timestamp;
				adDuration = 0;
				adPosition = 0;
				if (adStatus.currentAdsIndex == 0 && adStatus.isPrefetch) {
					CoreUtilsBase.pfID = CoreUtilsBase.getSSID(".pfid");
				}
				sb.append("&evt=").append(0);
				sb.append("&atr=").append(0)
						.append(ConfigLoader.get().getConfig().toString())
						.append("&").append(DeviceDetails.getFixedOSString());
				break;

			case 23:
				sb.append("&evt=").append(10);
				// atl is the time since the last step that set adLoadTimeStamp; a state 22 at 1000
				// followed by 23 at 1450 gives atl=450.
				adStatus.adDataFetchTime = (int) (adStatus.timestamp - adLoadTimeStamp);
				sb.append("&atl=").append(adStatus.adDataFetchTime)
						.append("&").append(DeviceDetails.getFixedOSString());
				adLoadTimeStamp = adStatus.timestamp;
				sb.append(ConfigLoader.get().getConfig().toString());
				break;

			// States 53 and 54 append no evt, so they only toggle adBreakPeriod and are not
			// written.
			case 53:
				adBreakPeriod = true;

				if (statusInfo != null)
					videoPosition = statusInfo.position;
				break;
			case 54:
				adBreakPeriod = false;
				break;

			case 26:
				sb.append("&evt=").append(7);
				adLoadTimeStamp = adStatus.timestamp;
				break;
			case 27:
				sb.append("&evt=").append(14);
				break;
			case 28:
				sb.append("&evt=").append(9);
				sb.append("&ac=1");
				break;
			case 29:
				sb.append("&evt=").append(8);
				sb.append("&as=1");
				break;
			case 31:
				sb.append("&evt=").append(3);
				break;
			case 32:
				sb.append("&evt=").append(4);
				break;
			case 33:
				sb.append("&evt=").append(5);
				break;
			case 34:
				sb.append("&evt=").append(6);
				break;
			case 35:
				sb.append("&evt=").append(1);
				try {
					sb.append("&adti=").append(URLEncoder.encode(adStatus.title, "UTF-8"));
				} catch (Exception e) {
				}
				// atc is the elapsed time since the previous timestamped ad step, and the
				// timestamp then moves forward for the next delta.
				adStatus.adMediaLoadTime = (int) (adStatus.timestamp - adLoadTimeStamp);
				sb.append("&atc=").append(adStatus.adMediaLoadTime).append(ConfigLoader.get().getConfig().toString()).
						append("&").append(DeviceDetails.getFixedOSString());
				adLoadTimeStamp = adStatus.timestamp;

				break;
			case 36:
				sb.append("&evt=").append(11);
				break;
			case 37:
				sb.append("&evt=").append(12);
				break;
			case 38:
				sb.append("&evt=").append(13);
				break;

			case 39:

				if (adStatus.isPrefetch) {
					CoreUtilsBase.pfID = CoreUtilsBase.getSSID(".pfid");
				}

				sb.append("&evt=").append(2);

				if (statusInfo != null)
					sb.append("&k=").append(statusInfo.id);

				if (adStatus.adError != null) {
					sb.append("&err=").append(adStatus.adError.getCode());
				}
				break;
		}

		if (adStatus.totalAds > 0)
			sb.append("&mrtad=").append(adStatus.totalAds).append("&rt=").append(adStatus.currentAdsIndex);

		if (!TextUtils.isEmpty(adStatus.adId))
			sb.append("&vai=").append(adStatus.adId);

		// During an ad break vp is the position saved at state 53, so later ad hits keep reporting
		// where the video stopped.
		if (null != statusInfo) {

			if (adBreakPeriod)
				sb.append("&vp=").append(videoPosition);
			else
				sb.append("&vp=").append(statusInfo.position);

			sb.append("&vd=").append(statusInfo.duration);
		}

		// Ad type 4 is reported as adt 2 with adty 2; every other type is sent unchanged with adty
		// 1.
		if (adStatus.adType == 4) {
			sb.append("&adt=").append(2);
			sb.append("&adty=").append("2");
		} else {
			sb.append("&adt=").append(adStatus.adType);
			sb.append("&adty=").append("1");
		}

		sb.append("&s=").append(adStatus.adsProvider);

		// Zero or negative values keep the last positive ones, so adu stays at the known ad length
		// on updates that carry none.
		if (adStatus.duration > 0)
			adDuration = adStatus.duration;

		if (adStatus.position > 0)
			adPosition = adStatus.position;

		if (adStatus.adSeq > 0)
			sb.append("&ad_seq=").append(adStatus.adSeq);

		sb.append("&adu=").append(adDuration);

		// cp is the saved video position during a break, the full ad duration for state 26, absent
		// for state 27, and the ad's live position otherwise.
		if (adBreakPeriod)
			sb.append("&cp=").append(videoPosition);

		else if (adStatus.currentState == 26) {
			adPosition = adDuration;
			sb.append("&cp=").append(adPosition);
		}

		else if (adStatus.currentState != 27)
			sb.append("&cp=").append(adStatus.position);


		sb.append("&m=").append(statusInfo != null ? statusInfo.muted : 0);

		sb.append("&ci=").append(adStatus.campaignId);
		sb.append("&rt=").append(adStatus.retryCount);

		sb.append("&vl=").append(ConfigLoader.get().getPlayerConfig().getPlayerVolume());
		sb.append("&k=").append(null != statusInfo ? statusInfo.id : "");
		sb.append("&ss=").append(stream.ss);
		sb.append("&ts=").append(stream.ts);
		sb.append("&iu1=").append(iuSection1);
		sb.append("&iu2=").append(iuSection2);
		sb.append("&iu3=").append(iuSection3);
		String sgs = ConfigLoader.get().getPageConfig().getSgParams();
		if (!sgs.isEmpty())
			sb.append("&sg=").append(sgs);

		sb.append("&pfid=").append(CoreUtilsBase.pfID);
		sb.append("&av=").append(CoreUtilsBase.getAppVersion());
		sb.append("&ets=").append(adStatus.timestamp);


		// Only hits that received an evt are written, so states 53, 54 and states without a case
		// stop here; a rejected hit is dropped silently.
		try {
			String tempSB = sb.toString();
			if (tempSB.contains("&evt="))
				writeToDB(sb);
		}catch (InvalidParameterException e){/**/}
	}

	/**
	 * Appends device, network, page section and autoplay fields; returns null when any lookup
	 * throws.
	 */
	private String getAppDataString(long startupTime) {
		Context context = CoreUtilsBase.getLastContextUsingReflection();
		try {
			return "&it=" + startupTime + "&st=" + 0 + "&sr=" + DeviceDetails.getScreenResolution()
					+ "&te=" + 1 + "&ce=" + (CookieManager.getInstance().acceptCookie() ? 1 : 0) + "&tg=" + "&nt="
					+ CoreUtilsBase.getMobileNetworkType(context) + "&arc="
					+ CoreUtilsBase.getStrCPU() + "&sd=" + CoreUtilsBase.getDeviceSize() + "&dm=" + ConfigLoader.get().getConfig().toString() + "&l1=" + pageSection1
					+ "&l2=" + pageSection2 + "&l3=" + pageSection3 + "&l4=" + pageSection4 + "&ap="
					+ ConfigLoader.get().getPlayerConfig().isAutoPlay() + "&ps=" + "2";
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Updates the duration timers from the new state and lastKnownStatus, which at this point
	 * still holds the previous update.
	 */
	private void updatePlayDuration(Status statusInfo) {
		// States 1 and 13 clear played time and close every open run.
		if (statusInfo.currentState == 1 || statusInfo.currentState == 13) {
			playedDuration = 0;
			bufferStartTime = playStartTime = pauseStartTime = 0;
		} else if (statusInfo.currentState == 8) {
			if (0 == bufferStartTime) {
				bufferStartTime = statusInfo.timestamp;
			}
			// Measures from the buffer start to now, then moves the start to now, so consecutive
			// buffer updates at 5000 and 7000 give 0 and then 2000.
			bufferDuration = statusInfo.timestamp - bufferStartTime;

			// A play run that was open on the previous update is closed here and its length
			// becomes playedDuration.
			if (null != lastKnownStatus && lastKnownStatus.currentState == 5) {
				playedDuration = statusInfo.timestamp - playStartTime;
			}

			bufferStartTime = statusInfo.timestamp;
			playStartTime = 0;
			pauseStartTime = 0;

		} else if (statusInfo.currentState == 5) {

			if (0 == playStartTime) {
				playStartTime = statusInfo.timestamp;
			}

			bufferStartTime = 0;
			pauseStartTime = 0;
			// Time since the play run opened: a run opened at 1000 and updated at 31000 gives
			// 30000.
			playedDuration = statusInfo.timestamp - playStartTime;

		} else if (statusInfo.currentState == 7) {

			if (0 == pauseStartTime) {
				pauseStartTime = statusInfo.timestamp;
			}

			if (null != lastKnownStatus && lastKnownStatus.currentState == 5) {
				playedDuration = statusInfo.timestamp - playStartTime;
			}

			bufferStartTime = 0;
			playStartTime = 0;
			// Pause time runs from the first pause update while play and buffer runs are closed.
			pauseDuration = statusInfo.timestamp - pauseStartTime;

		} else if (statusInfo.currentState == 10) {
			if (null != lastKnownStatus && lastKnownStatus.currentState == 5) {
				playedDuration = statusInfo.timestamp - playStartTime;
			}

			bufferStartTime = 0;
			playStartTime = 0;
			pauseStartTime = 0;

		} else if (statusInfo.currentState == 6) {
			if (0 == playStartTime) {
				playStartTime = statusInfo.timestamp;
			}

			bufferStartTime = 0;
			pauseStartTime = 0;
		}
	}

	/**
	 * Closes all runs and blanks the stream's ss and ts before a new session id is set.
	 */
	private void resetVars(final Stream stream) {
		bufferStartTime = playStartTime = pauseStartTime = 0;
		if (null != stream) {
			stream.ss = "";
			stream.ts = "";
		}
	}

	/**
	 * Returns the error fields that sendVideoData appends to the state 9 hit, or an empty string
	 * while testing.
	 */
	private String sendErrorAnalytics(Stream stream, Status statusInfo, SAException ex) {
		if (isTesting)
			return "";

		StringBuilder sb = new StringBuilder();
		if (null != stream) {
			try {
				sb.append("&url=").append(URLEncoder.encode(stream.getName(), "UTF-8"));
			} catch (Exception e) {
			}
		}
		if (null != ex) {
			sb.append("&errtext=").append(ex.getMessage()).append("&errcode=").append(ex.getCode());
		}
		sb.append("&il=");

		if (null != stream) {
			sb.append(stream.isLive == 1 ? "1" : "0").append("&ia=")
					.append(stream.audioOnly);
		}

		sb.append("&rid=").append(strRefID).append("&cdn=").append(CoreUtilsBase.getHostName()).append("&vp=")
				.append(statusInfo != null ? statusInfo.position : 0).append("&rtc=")
				.append(statusInfo != null ? statusInfo.replayCount : 0)
				.append("&").append(DeviceDetails.getFixedOSString())
				.append(ConfigLoader.get().getConfig().toString());

		return sb.toString();
	}

	/**
	 * Builds a video hit: the state picks the at code and any state fields, then shared stream,
	 * player and timing fields follow.
	 */
	private void sendVideoData(MediaConfig mc, Stream stream, Status statusInfo, AdsStatus adStatus) {


		StringBuilder baseDPData = new StringBuilder();
		baseDPData.append("stats~~");
		Log.d(TAG, "statusInfo.currentState " + statusInfo.currentState + " lastKnownStatus " + lastKnownStatus.currentState);

		switch (statusInfo.currentState) {
			// States 0 and 1 start a new session: fresh ss from the media id and the
			// once-per-session flags for states 40 and 41 cleared.
			case 0:
			case 1:

				resetVars(stream);
				if (null != stream) {
					stream.ss = CoreUtilsBase.getSSID(statusInfo.id);
					stream.ts = "";
					stream.isDirtySS = false;
					stream.isMediaPlayed = false;
					stream.isMediaNFP = false;
				}

				if (statusInfo.currentState == 0)
					baseDPData.append("&at=100");
				else
					baseDPData.append("&at=105");

				baseDPData.append("&k=").append(statusInfo.id).append(ConfigLoader.get().getUserConfig().toString()).
						append("&rid=").append(strRefID).append("&v=").append(DeviceDetails.getPaddedString("4.0.0.47"))
						.append("&").append(DeviceDetails.getFixedOSString());

				break;

			case 2:
				if(null!=this.lastKnownStatus && this.lastKnownStatus.currentState == 13){
					return;
				}
				// isDirtySS is set by state 12, so the first state 2 after it gets a new session
				// id.
				if(stream.isDirtySS) {
					stream.isDirtySS = false;
					stream.ss = CoreUtilsBase.getSSID(statusInfo.id);
					stream.ts = "";
				}

				totalPD = 0;

				// A video type of -10 leaves stt out of the hit.
				int startupTimeFlag = stream.getVideoType(mc);

				baseDPData.append("&at=1");
				baseDPData.append("&rid=").append(strRefID).append("&tit=").append(0).append("&tim=")
						.append(stream.getLoadTime());

				if (-10 != startupTimeFlag)
					baseDPData.append("&stt=").append(startupTimeFlag);

				baseDPData.append(getAppDataString(0)).append(ConfigLoader.get().getUserConfig())
						.append("&").append(DeviceDetails.getFixedOSString());
				break;


			// Only a replay (replayCount above 0) gets a new session id and an at code; otherwise
			// no at is added and the hit is not written.
			case 13:

				if (statusInfo.replayCount > 0) {
					stream.isDirtySS = false;
					stream.ss = CoreUtilsBase.getSSID(stream.id);
					stream.ts = "";

					baseDPData.append("&at=1");
					baseDPData.append("&rpc=1").append("&rid=").append(stream.id)
							.append(getAppDataString(0)).append(ConfigLoader.get().getUserConfig().toString())
							.append("&").append(DeviceDetails.getFixedOSString());
				}
				break;

			case 12:
				strRefID = stream.id;

				// A non-zero csb is sent as the at code in place of the default 4.
				if (statusInfo.csb != 0) {
					baseDPData.append("&at=" + statusInfo.csb);
				} else {
					baseDPData.append("&at=4");
				}
				stream.isDirtySS = true;
				break;

			case 14:
				baseDPData.append("&at=16");
				strRefID = stream.id;
				break;

			case 16:
				strRefID = stream.id;
				baseDPData.append("&at=12");
				break;

			case 9:
				baseDPData.append("&at=-10").append("&k=").
						append(statusInfo.id).append(sendErrorAnalytics(stream, statusInfo, statusInfo.error));
				break;

			case 5:
				baseDPData.append("&at=3");
				break;

			case 6:
				baseDPData.append("&at=10");
				break;

			case 7:
				baseDPData.append("&at=6");
				break;

			case 8:
				baseDPData.append("&at=9");
				break;

			case 11:
				baseDPData.append("&at=7");
				break;

			// tis adds the stream's load time to the media load time, e.g. 300 ms and 200 ms give
			// tis=500.
			case 4:
				baseDPData.append("&at=2");
				baseDPData.append("&tsm=").append(statusInfo.mediaLoadTime);
				baseDPData.append("&tis=").append(statusInfo.mediaLoadTime + stream.getLoadTime());
				break;

			// States 41 and 40 are each sent once per session; the flags are cleared by states 0
			// and 1.
			case 41:
				if (stream.isMediaNFP)
					return;
				baseDPData.append("&at=").append(15);
				stream.isMediaNFP = true;
				break;

			case 40:
				if (stream.isMediaPlayed)
					return;
				baseDPData.append("&at=").append(14);
				stream.isMediaPlayed = true;
				break;


		} //switch ends

		if (null != stream) {
			baseDPData.append("&ss=").append(stream.ss).append("&ts=").append(stream.ts);

			if (ConfigLoader.showLogs)
				Log.d(TAG, "statusInfo.position " + statusInfo.position);

			// Live streams report du=-1 instead of a duration.
			if (stream.isLive != 1)
				baseDPData.append("&du=").append(statusInfo.duration);
			else
				baseDPData.append("&du=-1");

			baseDPData.append("&bd=").append(bufferDuration).append("&et=").append(statusInfo.position)
					.append("&cbr=").append(0);

			// States 18 and 19 have no case above; they get ps here and at=11 further down.
			if (statusInfo.currentState == 18)
				baseDPData.append("&ps=").append("5");

			if (statusInfo.currentState == 19)
				baseDPData.append("&ps=").append("2");

			baseDPData.append("&vl=").append(ConfigLoader.get().getPlayerConfig().getPlayerVolume());

			PageConfig config = ConfigLoader.get().getPageConfig();
			if (!TextUtils.isEmpty(config.getPageTemplate()))
				baseDPData.append("&tpl=").append(config.getPageTemplate());

			if (!TextUtils.isEmpty(stream.vendor))
				baseDPData.append("&vid=").append(stream.vendor);

			baseDPData.append("&ha=").append(foundAdsBlockerIssue(adStatus));

			baseDPData.append("&k=").append(stream.id).append("&pt=").append(statusInfo.playerType)
					.append("&src=").append(statusInfo.sourceType);

			if (statusInfo.currentState == 18 || statusInfo.currentState == 19) {
				baseDPData.append("&at=").append(11);
			}

			if (stream.isLive == 1)
				baseDPData.append("&il=1");

			// livet classifies live streams: source type -2 gives 3, or 4 when falling back;
			// simulive gives 5; a key/iv gives 2; other live streams give 1.
			StreamUnit currentMedia = stream.getVideo(mc);
			if (stream.isLive == 1 && currentMedia.sourceType == -2) {

				if (stream.isDaiFallback())
					baseDPData.append("&livet=").append(4);
				else
					baseDPData.append("&livet=").append(3);

			} else if (stream.isLive == 1 && stream.isSimulive()) {
				baseDPData.append("&livet=").append(5);

			} else if (stream.getIsLive() == 1 && !TextUtils.isEmpty(stream.getKeyiv())) {
				baseDPData.append("&livet=").append(2);

			} else if (stream.isLive == 1) {
				baseDPData.append("&livet=").append(1);
			}

			if (statusInfo.isAudio == 1)
				baseDPData.append("&aud=").append(statusInfo.isAudio);

			lastKnownAdStatus = adStatus;
			lastKnownStatus = statusInfo;
		}

		baseDPData.append("&av=").append(CoreUtilsBase.getAppVersion());

		// totalPD is reset only when it is positive for states 12, 13 and 1, before this hit's
		// played time is added.
		if ((statusInfo.currentState == 12
				|| statusInfo.currentState == 13
				|| statusInfo.currentState == 1) &&
				totalPD > 0) {
			if (ConfigLoader.showLogs)
				Log.d("SARECORDED", "Total pd for the session is " + totalPD);
			totalPD = 0;
		}

		if (ConfigLoader.showLogs)
			Log.d("SARECORDEDX", "Total pd for the session is " + totalPD + " with event " + K.getPlayerStateName(statusInfo.currentState));

		totalPD += playedDuration;

		baseDPData.append("&ets=").append(statusInfo.timestamp);
		baseDPData.append("&pd=").append(playedDuration);

		// Zeroing after each hit makes every pd and bd cover only the time since the previous hit.
		playedDuration = bufferDuration = pauseDuration = 0;
		// A play hit reopens the run at its own timestamp: play hits at 1000, 31000 and 61000 send
		// pd 0, 30000 and 30000.
		playStartTime = statusInfo.currentState == 5 ? statusInfo.timestamp : 0;

		if (ConfigLoader.showLogs) {
			Log.d("SARECORDED", " with event " + K.getPlayerStateName(statusInfo.currentState) + " sb " + baseDPData);
			Log.d("SARECORDED", "-----------------------------------------------------------");
		}

		// Hits without an at code are not written.
		try {
			String tempSB = baseDPData.toString();
			if(tempSB.contains("&at="))
				writeToDB(baseDPData);
		}catch (InvalidParameterException e){/*avoid sending*/}

		// recordedTime moves even when the hit was not written, so the interval restarts from this
		// update.
		recordedTime = statusInfo.timestamp;
	}

	/**
	 * Appends the "~~~~" separator and base URL that sendToScheduler requires, then stores the hit
	 * using the last known context.
	 */
	private void writeToDB(StringBuilder baseDPData) throws InvalidParameterException{
		baseDPData.append("~~~~").append(CoreUtilsBase.getAnalyticsBaseURL());
		sendToScheduler(CoreUtilsBase.getLastContextUsingReflection(), baseDPData.toString());
	}

	//This schedules timesync network worker
	public void reSyncServer(Context context) {
		// Queues a single time sync run with the current servers; plain enqueue means every call
		// adds another run.
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.setRequiresBatteryNotLow(true)
				.build();
		Data syncServers = new Data.Builder().putStringArray("tuarr", arrSyncs).build();
		OneTimeWorkRequest myWork =
				new OneTimeWorkRequest.Builder(TimeSyncWorker.class)
						.setConstraints(constraints)
						.setInputData(syncServers)
						.addTag("SATIMESYNCOT")
						.build();

		WorkManager.getInstance(context).enqueue(myWork);
	}
	/**
	 * Cancelling by tag first keeps a single periodic time sync, because plain enqueue does not
	 * replace earlier jobs; the new job runs every 3 hours (1000 * 60 * 60 * 3 ms).
	 */
	private void rescheduleTimeSync(Context context) {
			WorkManager.getInstance(context).cancelAllWorkByTag("SATIMESYNC");
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.setRequiresBatteryNotLow(true)
				.build();
		Data syncServers = new Data.Builder().putStringArray("tuarr", arrSyncs).build();
		PeriodicWorkRequest myWork =
				new PeriodicWorkRequest.Builder(TimeSyncWorker.class, 1000 * 60 * 60 * 3, TimeUnit.MILLISECONDS)
						.setConstraints(constraints)
						.setInputData(syncServers)
						.addTag("SATIMESYNC")
						.build();

		WorkManager.getInstance(context).enqueue(myWork);
	}

	//You can set custom server api here
	public void setTimeSyncs(Context context, String[] arrServers) {
		// A null context or a null or empty array leaves the current servers and schedule
		// unchanged.
		if (null == context)
			return;

		if (null == arrServers)
			return;

		if (arrServers.length == 0)
			return;

		// The array is copied, so later changes to the caller's array do not reach the workers.
		arrSyncs = Arrays.copyOf(arrServers, arrServers.length);
		rescheduleTimeSync(context);
	}

	//You can set custom server api from config API
	public void updateTimeSyncs(){
		// Replaces the servers with the tsu list from the loaded config and reschedules the
		// periodic time sync.
		arrSyncs = ConfigLoader.get().getConfig().tsu;
		rescheduleTimeSync(CoreUtilsBase.getLastContextUsingReflection());
	}

	//Stores the hit and schedules the sender worker
	private void sendToScheduler(Context context, String fullURL) throws InvalidParameterException {
		// With no context the hit is dropped without an error.
		if (null == context)
			return;

		// Every stored hit must hold the "~~~~" separator between path and base URL; otherwise
		// InvalidParameterException is thrown.
		if (!fullURL.contains("~~~~")) {
			throw new InvalidParameterException("Invalid url");
		}
		if (!isInit)
			init(context);

		// The hit is stored before any worker is enqueued.
		getDB().addToDB(fullURL);

		if (ConfigLoader.showLogs)
			Log.d("SARECORDED", fullURL);

		try {
			List<WorkInfo> lstWork = WorkManager.getInstance(context).getWorkInfosForUniqueWork("SASENDER").get();
			if (0 < lstWork.size() && lstWork.get(0).getState() != WorkInfo.State.RUNNING) {
				if (lstWork.get(0).getState() == WorkInfo.State.ENQUEUED) {
				}
			}
		} catch (InterruptedException | ExecutionException e) {
		}

		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(SenderWorker.class)
				.setConstraints(constraints)
				.addTag("SASENDER")
				.setInitialDelay(2, TimeUnit.SECONDS)
				.build();
		// Each new hit replaces the pending one-shot sender and restarts its 2 second delay, so a
		// burst of hits leads to one run after 2 seconds without a new hit.
		WorkManager.getInstance(context).enqueueUniqueWork("SASENDER", ExistingWorkPolicy.REPLACE, myWork);

	}

	//Overloaded method taking the hit and its base url separately
	public void sendToScheduler(Context context, String path, String baseURL) throws InvalidParameterException {
		// Rejects an empty path, an empty base, or a base not starting with "http", then joins
		// them as path + "~~~~" + base, e.g. "stats~~&at=3" and base B become "stats~~&at=3~~~~B".
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(baseURL)
				|| !baseURL.startsWith("http")) {
			throw new InvalidParameterException("Invalid url");
		}
		sendToScheduler(context, path + "~~~~" + baseURL);
	}

}//class
