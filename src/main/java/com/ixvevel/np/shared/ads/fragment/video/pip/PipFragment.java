/*
 * Video fragment that plays one video and can move its activity into picture-in-picture (PiP).
 * onCreate reads arguments into source fields, and loadMedia picks a source in order: an existing
 * config, a section list whose first item is played, then a direct URL or YouTube id. PiP entry is
 * triggered by the PiP button (manual) or by shouldRetry (automatic), and both go through
 * canEnterPip and then tryEnterPip. While in PiP, two broadcast receivers turn remote-action
 * intents into play, pause or finish, and setPipAction swaps the single remote action. Preference
 * flags such as avoid_video_pause and IN_PIP_MODE are written for code outside this class.
 */
package com.ixvevel.np.shared.ads.fragment.video.pip;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.baseutils.util.AppUtils;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.pipdialog.PipOptionsDialog;
import com.ixvevel.np.shared.ctn.video.PipVideoFragment;
import com.ixvevel.np.shared.slike.SlikeVideoFragment;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils2;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.configs.MediaConfig;

import java.util.ArrayList;
import java.util.List;

public class PipFragment extends SlikeVideoFragment {

	private String videoUrl;
	private String youtubeId;
	private String sectionUrl;
	/**
	 * Set for live story items and for YouTube ids; tryEnterPip refuses PiP while it is true.
	 */
	private boolean isLive;
	/**
	 * Taken from NavigationHelper.isOfflineModeEnabled in readArguments; PiP is refused when
	 * false.
	 */
	private boolean isPipAllowed;
	/**
	 * Mirrors the last onPictureInPictureModeChanged value so canEnterPip refuses while already in
	 * PiP.
	 */
	private boolean inPipMode;
	/**
	 * Restored from FloatingArgs and attached as ad source to each section response model.
	 */
	private UrlConfig urlConfig;

	/**
	 * Both receivers route to onPipAction but are registered with different action filters; they
	 * are registered on entering PiP and unregistered on leaving it.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onPipAction(intent);
		}
	};

	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onPipAction(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills videoUrl, youtubeId, sectionUrl and isPipAllowed, which loadMedia and tryEnterPip
		// read.
		readArguments(getArguments());
	}

	@Override
	protected int getLayoutId() {
		return super.getLayoutId();
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		loadMedia();
	}

	private void applyPlaybackConfig(PlaybackConfig config) {
		// Every config built here is marked as needing the network.
		config.setRequiresNetwork(true);
	}

	@Override
	protected void startIfConfigured() {
		// The spinner stays visible while no config exists and is hidden once one does.
		setProgressVisible(getSlikeConfig() == null);
		super.startIfConfigured();
	}

	/**
	 * PiP is blocked where the device has no PiP feature or the master feed turns it off.
	 */
	private boolean isPipBlocked() {
		return !AppUtils2.isPictureInPictureSupported(getActivity())
				|| !MasterFeedManager.getFeedSettings(getActivity()).getPipEnabled();
	}

	private boolean canEnterPip() {
		// landscapeMode is inherited state; PiP is only considered in landscape and not while
		// already in PiP.
		return landscapeMode && !inPipMode;
	}

	/**
	 * Returns true when the request was handled, even if PiP was not entered. Checks run in order:
	 * blocked or ad playing, live, not landscape, not allowed, each giving false. If the system
	 * PiP permission is off, the settings screen opens and true is returned. Manual calls then
	 * enter directly. Automatic calls honour "pipSettingsOption" (default true), and after that
	 * show the options dialog once. With default prefs, the first automatic call shows the dialog
	 * and later calls enter PiP directly.
	 */
	private boolean tryEnterPip(boolean manual) {
		if (isPipBlocked() || adPlaying) {
			return false;
		}

		if (isLive) {
			return false;
		}

		if (!landscapeMode) {
			return false;
		}

		if (!isPipAllowed) {
			return false;
		}

		if (!AppUtils.isPictureInPictureAllowed(getActivity())) {
			AppUtils.openPictureInPictureSettings(getActivity(), true);
			return true;
		}

		if (manual) {
			enterPip();
			return true;
		}

		SharedPreferences prefs = PrefsHelper.getPreferences(getActivity());
		if (!prefs.getBoolean("pipSettingsOption", true)) {
			return false;
		}

		if (prefs.getBoolean("pipOptionShown", false)) {
			enterPip();
			return true;
		}

		// The flag is saved before the dialog shows, so the dialog appears at most once even if it
		// is dismissed without choosing.
		prefs.edit().putBoolean("pipOptionShown", true).apply();
		PipOptionsDialog dialog = new PipOptionsDialog(getActivity(), new PipOptionsDialog.PipOptionsListener() {
			@Override
			public void onCancel() {
				// Cancelling the one-time dialog closes the activity instead of staying in full
				// screen.
				finishActivity();
			}

			@Override
			public void onSubmit() {
				enterPip();
			}
		});
		dialog.showOptions(getActivity(), publicationId);
		dialog.show();
		return true;
	}

	@SuppressLint("NewApi")
	private void enterPip() {
		try {
			if (getViewHolder().getPlayerView().getControl() != null) {
				getViewHolder().getPlayerView().getControl().hideControl(false);
				// player state 5 means the video is playing
				boolean isPlaying = SlikePlayer2.get().getState() == 5;
				if (isPlaying) {
					setPipAction(R.drawable.ic_media_pause, "Pause", PipVideoFragment.pauseRequestCode, "PAUSE_VIDEO");
				} else {
					setPipAction(R.drawable.ic_media_play, "Play", PipVideoFragment.playRequestCode, "PLAY_VIDEO");
				}
				// avoid_video_pause is set before the mode switch, so it is already in place when
				// PiP starts.
				PrefsHelper.putFlag(getContext(), "avoid_video_pause", true);
				getActivity().enterPictureInPictureMode();
			}
			PrefsHelper.putFlag(getContext(), "EnteringInPip", true);
		} catch (Exception ignore) {

		}
	}

	private void restoreFloatingMedia(Bundle args) {
		// Looks up the object stored under the argument's identifier, default 0; only a UrlConfig
		// is kept.
		Object obj = FloatingArgs.retrieve(args.getInt("floatingArgsIdentifier", 0));
		if (obj instanceof UrlConfig) {
			setFloatingMedia((UrlConfig) obj);
		}
	}

	private void onPipAction(Intent intent) {
		// Null intents, empty actions and unrecognised actions are ignored.
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			switch (intent.getAction()) {
				case "FINISH_PIP_ACTIVITY":
					try {
						// The flag is cleared first, and a failure there does not stop the
						// activity from finishing.
						PrefsHelper.putFlag(getContext(), "avoid_video_pause", false);
					} catch (Exception ignore) {
					}
					finishActivity();
					break;
				case "PLAY_VIDEO":
					playVideo();
					break;
				case "PAUSE_VIDEO":
					pauseVideo();
					break;
			}
		}
	}

	private void setPlayerPip(boolean inPip) {
		try {
			// Hides the player controls while in PiP and shows them again after; failures are
			// ignored.
			getViewHolder().setControlsHidden(inPip);
		} catch (Exception e) {

		}
	}

	private void applyMedia(VideoStoryItem vsi) {
		// A non-empty source label turns ads on, and a live item sets isLive, which later blocks
		// PiP; isLive is never cleared here.
		slikeConfig = SlikePlayerController.createVideoStoryConfig(vsi);
		if (!TextUtils.isEmpty(vsi.getSourceLabel())) {
			slikeConfig.setShowAds(true);
		}
		if (vsi.isLive()) {
			isLive = true;
		}
		applyPlaybackConfig(slikeConfig);
		setPlaybackConfig(slikeConfig);
		startIfConfigured();
	}

	private void onMediaLoaded(NetworkResponse response, VideoListResponse result) {
		// Only the first item is played. A null or empty list starts nothing, so the spinner shown
		// by fetchSection stays visible.
		if (result != null && result.getItems() != null && result.getItems().size() > 0) {
			VideoStoryItem videoStoryItem = result.getItems().get(0);
			if (videoStoryItem != null) {
				applyMedia(videoStoryItem);
			}
		}
	}

	/**
	 * An existing config wins, then sectionUrl (fetched asynchronously), then a config built from
	 * videoUrl or youtubeId.
	 */
	private void loadMedia() {
		if (getSlikeConfig() != null) {
			startIfConfigured();
		} else if (!TextUtils.isEmpty(sectionUrl)) {
			fetchSection();
		} else {
			// If neither videoUrl nor youtubeId is set, the config carries only a title and is
			// still started.
			slikeConfig = new PlaybackConfig(new MediaConfig());
			// Falls back to the literal title "Video" when getVideoTitle gives nothing usable.
			final String title = ContentUtils.firstNonEmpty(getVideoTitle(), "Video");
			if (!TextUtils.isEmpty(videoUrl)) {
				// The stream type is derived from the URL itself.
				slikeConfig.getMediaConfig().setTPID(videoUrl, SlikePlayerController.detectStreamType(videoUrl, 3));
				slikeConfig.setAutoplay(true);
			} else if (!TextUtils.isEmpty(youtubeId)) {
				// YouTube ids are also marked live, so PiP is never offered for them.
				slikeConfig.getMediaConfig().setTPID(youtubeId, 0);
				slikeConfig.setAutoplay(true);
				isLive = true;
			}
			slikeConfig.getMediaConfig().setTitle(title);
			applyPlaybackConfig(slikeConfig);
			setPlaybackConfig(slikeConfig);
			startIfConfigured();
		}
	}

	private void pauseVideo() {
		try {
			AnalyticsTracker.trackEventWithCategory(getContext(), "VideoShowPIP", "Tap", "Pause");
			getViewHolder().pausePlaybackNow();
		} catch (Exception ignore) {

		}
		// The action is swapped to Play even if pausing threw, so the PiP button toggles on every
		// tap.
		setPipAction(R.drawable.ic_media_play, "Play", PipVideoFragment.playRequestCode, "PLAY_VIDEO");
	}


	private void playVideo() {
		try {
			AnalyticsTracker.trackEventWithCategory(getContext(), "VideoShowPIP", "Tap", "Play");
			getViewHolder().resumePlayer();
		} catch (Exception ignore) {

		}
		// Mirrors pauseVideo: after resuming, the single remote action becomes Pause.
		setPipAction(R.drawable.ic_media_pause, "Pause", PipVideoFragment.pauseRequestCode, "PAUSE_VIDEO");
	}

	@Override
	public boolean shouldRetry() {
		// When PiP is possible, the automatic tryEnterPip result is returned; otherwise the
		// decision is left to super.
		if (canEnterPip()) {
			return tryEnterPip(false);
		} else {
			return super.shouldRetry();
		}
	}

	@Override
	protected void bindViewHolder(BaseFragment.ViewHolder vh, Bundle savedInstanceState) {
		super.bindViewHolder(vh, savedInstanceState);
		// The spinner shows from binding until startIfConfigured finds a config.
		setProgressVisible(true);
	}

	@Override
	protected PipViewHolder createViewHolder(View parent) {
		return new PipViewHolder(parent);
	}

	@Override
	public PipViewHolder getViewHolder() {
		return (PipViewHolder) super.getViewHolder();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean inPiPMode) {
		super.onPictureInPictureModeChanged(inPiPMode);
		inPipMode = inPiPMode;
		final Context context = getContext();
		if (inPiPMode) {
			PrefsHelper.putFlag(getActivity(), "avoid_video_pause", true);
			PrefsHelper.putFlag(getActivity(), "IN_PIP_MODE", true);
			// The receivers listen only while in PiP; leaving PiP unregisters them.
			registerFinishReceiver(true);
			setPlayerPip(true);
			AnalyticsTracker.trackEventWithCategory(context, "VideoShow", "Tap", "PIP");
			// The last argument is false on entering PiP and true on leaving it.
			NavigationHelper.notifyActivityUpdate(getActivity(), sectionAdCode, false);
		} else {
			PrefsHelper.putFlag(context, "avoid_video_pause", false);
			PrefsHelper.putFlag(context, "IN_PIP_MODE", false);
			registerFinishReceiver(false);
			setPlayerPip(false);
			AnalyticsTracker.trackEventWithCategory(context, "VideoShowPIP", "Tap", "Close");
			NavigationHelper.notifyActivityUpdate(getActivity(), sectionAdCode, true);
		}
	}

	@Override
	public boolean onPipClick(int trackerId) {
		if (canEnterPip()) {
			return tryEnterPip(true);
		} else {
			// When PiP is not possible, the click is still reported as handled and nothing
			// happens.
			return true;
		}
	}

	public void setFloatingMedia(UrlConfig model) {
		this.urlConfig = model;
	}

	public static class PipViewHolder extends SlikeVideoFragment.VideoHolder {

		/**
		 * May be null if the layout has no progressBar; setProgressVisible checks for this.
		 */
		private final ProgressBar progressBar;

		PipViewHolder(View rootView) {
			super(rootView);
			progressBar = rootView.findViewById(R.id.progressBar);
		}
	}

	private void setProgressVisible(boolean isVisible) {
		if (getViewHolder() != null && getViewHolder().progressBar != null) {
			getViewHolder().progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	private void fetchSection() {
		// Successful responses go to onMediaLoaded; errors are dropped by the empty handler,
		// leaving the spinner visible.
		JsonBodyModelRequest<VideoListResponse> request = new JsonBodyModelRequest<VideoListResponse>(VideoListResponse.class, sectionUrl, this::onMediaLoaded, error -> {
		}) {

			@Override
			protected VideoListResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
				// Each model the request creates gets urlConfig as its ad source, which is null
				// when no floating arguments were restored.
				VideoListResponse model = super.newModelInstance();
				model.setAdSource(urlConfig);
				return model;
			}
		};
		setProgressVisible(true);
		dispatchRequest(request);
	}

	private void registerFinishReceiver(boolean register) {
		registerReceiver2(finishReceiver, register, "FINISH_PIP_ACTIVITY");
		registerReceiver2(actionReceiver, register, "PLAY_VIDEO", "PAUSE_VIDEO");
	}

	/**
	 * Registering builds a filter from the non-empty actions only. Unregistering ignores the
	 * actions. Exceptions are logged instead of thrown, for example the IllegalArgumentException
	 * Android throws when unregistering a receiver that is not registered.
	 */
	private void registerReceiver2(BroadcastReceiver receiver, boolean register, String... actions) {
		try {
			if (register) {
				IntentFilter filter = new IntentFilter();
				if (actions != null && actions.length > 0) {
					for (String action : actions) {
						if (!TextUtils.isEmpty(action)) {
							filter.addAction(action);
						}
					}
				}
				if (getActivity() != null) {
					getActivity().registerReceiver(receiver, filter);
				}
			} else if (getActivity() != null) {
				getActivity().unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			AppLogger.printException(e);
		}
	}

	/**
	 * On Android O and later with an attached activity, replaces the PiP params with one remote
	 * action that broadcasts internalActionText. The play and pause request codes keep separate
	 * PendingIntents, and FLAG_UPDATE_CURRENT refreshes an existing one; errors are ignored.
	 */
	private void setPipAction(int icon, String action, int requestCode, String internalActionText) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity() != null) {
				final List<RemoteAction> actions = new ArrayList<>();
				final Intent intent = new Intent();
				intent.setAction(internalActionText);
				final PendingIntent intent1 =
						PendingIntent.getBroadcast(getActivity(),
								requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				final Icon icon1 = Icon.createWithResource(getContext(), icon);
				actions.add(new RemoteAction(icon1,
						action, action, intent1));
				PictureInPictureParams params = new PictureInPictureParams.Builder().setActions(actions).build();
				getActivity().setPictureInPictureParams(params);
			}
		} catch (Exception e) {

		}
	}

	private void readArguments(Bundle args) {
		if (args == null) {
			return;
		}
		restoreFloatingMedia(args);
		youtubeId = args.getString("video_youtube_id");
		videoUrl = args.getString("videoPLayUrl");
		sectionUrl = args.getString("sectionUrl");
		// Removes an encoded space after msid, so "...?msid=%20123" becomes "...?msid=123".
		if (!TextUtils.isEmpty(sectionUrl) && sectionUrl.contains("msid=%20")) {
			sectionUrl = sectionUrl.replace("msid=%20", "msid=");
		}
		isPipAllowed = NavigationHelper.isOfflineModeEnabled(getActivity());
	}
}
