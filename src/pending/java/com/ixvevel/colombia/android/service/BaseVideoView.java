/*
 * Shows an inline video ad inside a host RelativeLayout: it inflates a layout with a TextureView,
 * thumbnail, progress bar and play, mute, CTA and replay controls, and creates a VideoPlayer once
 * the texture's surface is available. Player callbacks, button clicks, audio focus changes and
 * scroll events all lead to a few show* methods that switch which controls are visible. The
 * expected order is: construct, call bindItem to pick the media url and audio manager, call
 * attachView to build the views and hook the layout and scroll listeners, then call pauseVideo,
 * resumeVideo or stopVideo from the host, and finally release. Autoplay follows visibility: a
 * video scrolled out of view is auto-paused with its controls hidden, and an auto-paused video
 * restarts when it comes back.
 */
package com.ixvevel.colombia.android.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lib.ads.core.impl.request.AdUrlBuilder;
import lib.ads.core.impl.common.AdFeatureFlags;
import app.util.common.AdVideoCallback;
import app.util.common.StringUtils;
import ad.request.ItemClickTracker;
import ad.request.VideoPlayer;
import ad.request.VideoPlayer.VideoPlayerListener;
import app.net.image.NetworkUtil;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.commons.CommonUtil;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.VisibilityTracker;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BaseVideoView implements VideoPlayerListener,
		TextureView.SurfaceTextureListener, AudioManager.OnAudioFocusChangeListener{

	/**
	 * SMALL when the texture view is under half the screen in both dimensions; SMALL hides the CTA
	 * buttons and shrinks the replay icon.
	 */
	public enum VideoSize {
		SMALL, LARGE
	}

	/**
	 * Starts as LARGE and is changed only by updateIconSize.
	 */
	private VideoSize videoSize;

	private static final String TAG = "BaseVideoView";

	private TextureView textureView;
	private VideoPlayer player;
	private ProgressBar progressBar;
	private ImageView replayView;

	private Button playButton;
	private Button muteButton;
	private Button ctaButton;
	private Button replayCtaButton;

	private AdVideoCallback adCallback;

	private RelativeLayout parentLayout;

	private RelativeLayout inlineLayout;
	private ImageView thumbView;
	private String mediaUrl;
	private VASTHelper vastHelper;

	/**
	 * Wraps the TextureView's SurfaceTexture; it is null between destroy and the next
	 * availability, and each newly created player is given it.
	 */
	private Surface surface;

	/**
	 * Stays false until the player reports prepared; refreshLayout only resizes the video views
	 * after that.
	 */
	private boolean layoutReady;

	/**
	 * pauseVideo clears it and resumeVideo sets it; while it is false, scroll events do not drive
	 * autoplay.
	 */
	private boolean autoPlayAllowed = true;
	/**
	 * True from onPlay until onCompletion; showPlayingControls only shows the CTA, or makes the
	 * texture clickable, while it is set.
	 */
	private boolean attached = false;

	private CmItem item;

	private AudioManager audioManager;

	private View anchorView;
	private Context context;
	private VisibilityTracker.VisibilityCalculator visibilityTracker;

	/**
	 * Inline form: attachView adds the views to parent, and visibility is measured for anchorView
	 * within parent.
	 */
	public BaseVideoView(Context context, RelativeLayout parent, View anchorView) {
		this.videoSize = VideoSize.LARGE;
		this.layoutReady = false;
		this.context = context;
		this.parentLayout = parent;
		this.anchorView = anchorView;
		visibilityTracker = new VisibilityTracker.VisibilityCalculator();
	}

	/**
	 * Sets no parent layout or anchor, so handleVisibilityChange does nothing; attachView needs
	 * the parent that the other constructor sets.
	 */
	public BaseVideoView(Context context) {
		this.videoSize = VideoSize.LARGE;
		this.layoutReady = false;
		this.context = context;
		visibilityTracker = new VisibilityTracker.VisibilityCalculator();
	}

	/**
	 * The item must be a NativeItem because of the cast. Call this before attachView, since
	 * setupButtons reads vastHelper and the CTA text, and before the surface appears, since
	 * setupPlayer uses mediaUrl and the audio manager.
	 */
	public void bindItem(CmItem item) {
		this.item = item;
		NativeItem nativeItem = (NativeItem) item;
		vastHelper = nativeItem.getVastHelper();

		// With an item response, the VAST media file url goes through AdUrlBuilder along with the
		// storage flag; otherwise the raw url is used.
		if (nativeItem.getItemResponse() != null) {
			this.mediaUrl = AdUrlBuilder
					.buildUrl(ColombiaAdManager.URL_TYPE.MEDIA_,
							vastHelper.getMediaFileUrl(), (Item) item,
							nativeItem.getItemResponse().isStorageTypeExt())
					.toString();
		} else {
			this.mediaUrl = vastHelper.getMediaFileUrl();
		}
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/*
	 * This method creates a basic VideoPlayer with the media url and starts
	 * preparing it. It also
	 * -sets the initial visibility of the play button and the progress bar
	 * -registers the audio interruption callback when enabled
	 */
	private void setupPlayer() {
		// An empty url creates no player and shows the error state at once.
		if (StringUtils.isEmpty(mediaUrl)) {
			showErrorView();
		} else {
			try {
				// The last argument is true when the url contains "http"; the same test decides
				// elsewhere whether network connectivity is needed.
				player = new VideoPlayer(context, Uri.parse(mediaUrl), item, progressBar, (mediaUrl.contains("http") ? true : false));
				player.setListener(this);
				player.setSurface(surface);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Preparation runs asynchronously; its result arrives through onPrepared or
				// showErrorView.
				player.loadDataSource();
				player.prepareAsync();
			} catch (Exception e) {
				Log.internal(TAG, "Exception", e);
				showErrorView();
			}	
			// With autoplay on and either a network or a local file, playback is expected, so the
			// pause icon and spinner are shown; otherwise only the play button appears.
			if (((NativeItem) item).getPlayMode() == CommonUtil.AutoPlay.ON && (NetworkUtil.isNetworkConnected(context) || !mediaUrl.contains("http"))) {				
				playButton.setBackgroundResource(R.drawable.col_pause);				
				progressBar.setVisibility(View.VISIBLE);
			} else {				
				playButton.setVisibility(View.VISIBLE);				
			}		
			// When enabled, an interruption mutes a playing video without requesting focus; the
			// callback is unregistered in release.
			if (AdFeatureFlags.isInterruptionListenerEnabled()) {
				adCallback = new AdVideoCallback() {
					@Override
					public void onAudioInterruptionEnded() {

					}

					@Override
					public void onAudioInterrupted() {
						if (isPlaying2()) {
							muteAudio(false);
						}
					}

				};
				adCallback.register(context);

			}
		}
	}



	/**
	 * Classifies the video view as small or large by comparing the
	 * textureView size with the device display
	 */
	private VideoSize computeVideoSize() {
		// Uses layout-param sizes, not measured ones, and needs an Activity context. Example on a
		// 1080x1920 screen: 300x200 gives 600<1080 and 400<1920, so SMALL; 600x200 gives 1200, not
		// below 1080, so LARGE.
		if (textureView != null) {
			ViewGroup.LayoutParams lp = textureView.getLayoutParams();

			int w = lp.width;
			int h = lp.height;

			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int screenWidth = display.getWidth(); // deprecated
			int screenHeight = display.getHeight(); // deprecated

			if ((w * 2 < screenWidth) && (h * 2 < screenHeight)) {
				return VideoSize.SMALL;
			}
		}
		return VideoSize.LARGE;
	}

	/**
	 * Paused state; removing the texture click listener stops the whole-video CTA from firing.
	 */
	private void showPlayButton() {
		playButton.setBackgroundResource(R.drawable.col_play);
		playButton.setVisibility(View.VISIBLE);
		muteButton.setVisibility(View.GONE);
		textureView.setOnClickListener(null);
		if (ctaButton != null) {
			ctaButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Playing state; with the CTA off the whole texture becomes the click target, otherwise the
	 * CTA button shows only at LARGE size.
	 */
	private void showPlayingControls() {
		replayView.setVisibility(View.GONE);
		playButton.setBackgroundResource(R.drawable.col_pause);
		playButton.setVisibility(View.VISIBLE);
		muteButton.setVisibility(View.VISIBLE);
		if (attached) {
			if (vastHelper.isCtaOff()) {
				textureView.setOnClickListener(ctaClickListener);
			} else if (ctaButton != null && videoSize == VideoSize.LARGE) {
				ctaButton.setVisibility(View.VISIBLE);
			}
		}
		if (replayCtaButton != null) {
			replayCtaButton.setVisibility(View.GONE);
		}
	}

	/**
	 * State after completion: only the replay icon stays, which uses the play listener.
	 */
	private void showReplayControls() {
		replayView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		muteButton.setVisibility(View.GONE);
		if (ctaButton != null) {
			ctaButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the inline layout inside the parent layout
	 */
	private void createInlineView() {
		// Inflated without attaching so it can be added below with MATCH_PARENT params.
		inlineLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.inline_video_layout, parentLayout, false);

		thumbView = (ImageView) inlineLayout.findViewById(R.id.thumb);

		// The thumbnail is fetched on the shared thread pool, so mediaUrl must already be set by
		// bindItem.
		new ThumbnailLoader()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Set the replay button listeners
		replayView = (ImageView) inlineLayout.findViewById(R.id.replay);
		replayView.setOnClickListener(playButtonListener);
		progressBar = (ProgressBar) inlineLayout
				.findViewById(R.id.pbHeaderProgress);
		textureView = (TextureView) inlineLayout.findViewById(R.id.textureview);
		// With this listener set, the player is created in onSurfaceTextureAvailable once the view
		// is drawn.
		textureView.setSurfaceTextureListener(this);

		// Needs inlineLayout, so it must come after the inflate above.
		setupButtons();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		parentLayout.addView(inlineLayout, params);
	}

	/**
	 * Compares VideoPlayer's height and width against the device screen height
	 * and width.
	 */
	private void updateIconSize() {

		// Acts only when the size class changes. Switching to SMALL hides any visible CTA buttons;
		// switching back to LARGE does not show them again here, as showPlayingControls and onPlay
		// do that later.
		VideoSize newSize = computeVideoSize();
		if (newSize == videoSize) {
			return;
		}
		videoSize = newSize;

		int width = context.getResources().getDimensionPixelOffset(
				R.dimen.play_icon_size);
		if (videoSize == VideoSize.SMALL) {
			if (replayCtaButton != null && replayCtaButton.getVisibility() == View.VISIBLE) {
				replayCtaButton.setVisibility(View.GONE);
			}
			if (ctaButton != null && ctaButton.getVisibility() == View.VISIBLE) {
				ctaButton.setVisibility(View.GONE);
			}
			width = context.getResources().getDimensionPixelOffset(
					R.dimen.play_icon_size_small);
		}

		ViewGroup.LayoutParams lp = replayView.getLayoutParams();
		lp.width = width;
		lp.height = width;
		replayView.setLayoutParams(lp);
	}

	// Mute button Listener
	private View.OnClickListener muteListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// During a call, a click only shows a toast.
			if(((NativeItem)item).isOnCall()){
				Toast.makeText(context, context.getString(R.string.video_click_error_during_call), Toast.LENGTH_SHORT).show();
				return;
			}
			// Clicks count only while the mute button is visible; a user toggle passes true to the
			// player.
			if (muteButton.getVisibility() == View.VISIBLE) {
				if (player != null && player.isMuted()) {
					unmuteAudio(true);
				} else {
					muteAudio(true);
				}
			}
		}
	};

	// Play button Listener
	private View.OnClickListener playButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// There is no player until the surface has become available.
			if (player == null) {
				return;
			}
			
			if(((NativeItem)item).isOnCall()){
				Toast.makeText(context, context.getString(R.string.video_click_error_during_call), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A tap while playing records the pause click and makes it a user pause.
			if (player.isPlaying()) {
				player.trackPauseClick();
				stopVideo();
			} else {
				// Resumes a user pause or replays after completion; an errored player only shows a
				// toast.
				if (player.getPauseMode() == CommonUtil.VideoPauseMode.USER_PAUSE || player.getPlayerState() == COLOMBIA_PLAYER_STATE.COMPLETED) {
					if (player.isInErrorState()) {//Check if player is in error state.
						Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
					} else {
						showPlayingControls();
						player.startPlayback(false);
					}
				} else {
					// No network for a network media url
					if (!NetworkUtil.isNetworkConnected(context) && mediaUrl.contains("http")) {
						Toast.makeText(context, "Network is not available", Toast.LENGTH_SHORT).show();
					} else {
						// A user-started play from PREPARED turns sound on before starting.
						if (player.getPlayerState() == COLOMBIA_PLAYER_STATE.PREPARED) {
							unmuteAudio(false);
							showPlayingControls();
							player.startPlayback(false);
						} else if (player.getPlayerState() == COLOMBIA_PLAYER_STATE.PREPARING) {
							unmuteAudio(false);
							showPlayingControls();
							progressBar.setVisibility(View.VISIBLE);
							progressBar.bringToFront();
						} else if (player.getPlayerState() == COLOMBIA_PLAYER_STATE.INITIALIZED) { // in case after error it gets initialized
							replayView.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							try {
								player.prepareAsync();
							} catch (IllegalStateException e) {
								showErrorView();
							}
						}
					}
				}
			}
		}

	};

	// Same handling as the play button listener, not attached to any view
	private View.OnClickListener pauseToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (player == null) {
				return;
			}
			// Same call check and branches as the play button listener.
			if(((NativeItem)item).isOnCall()){
				Toast.makeText(context, context.getString(R.string.video_click_error_during_call), Toast.LENGTH_SHORT).show();
				return;
			}
			if (player.isPlaying()) {
				player.trackPauseClick();
				stopVideo();
			} else {
				if (player.getPauseMode() == CommonUtil.VideoPauseMode.USER_PAUSE || player.getPlayerState() == COLOMBIA_PLAYER_STATE.COMPLETED) {
					if (player.isInErrorState()) {
						Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
					} else {
						showPlayingControls();
						player.startPlayback(false);
					}
				} else {						
					if (!NetworkUtil.isNetworkConnected(context) && mediaUrl.contains("http")) {
						Toast.makeText(context, "Network is not available", Toast.LENGTH_SHORT).show();
					} else {			
						if (player.getPlayerState() == COLOMBIA_PLAYER_STATE.PREPARED) {
							unmuteAudio(false);
							showPlayingControls();
							player.startPlayback(false);						
						} else if (player.getPlayerState() == COLOMBIA_PLAYER_STATE.PREPARING) {
							unmuteAudio(false);
							showPlayingControls();											
							progressBar.setVisibility(View.VISIBLE);
							progressBar.bringToFront();
						} else if (player.getPlayerState() == COLOMBIA_PLAYER_STATE.INITIALIZED) { //in case after error it gets initialized
							replayView.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							try {
								player.prepareAsync();
							} catch (IllegalStateException e) {
								showErrorView();
							}
						}
					}
				}
			}
		}

	};


	// cta click Listener
	private View.OnClickListener ctaClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Shared by the CTA button, the replay CTA button and the whole-texture click.
			ItemClickTracker.getInstance().handleClick((Item) item, false);
		}

	};

	/**
	 * Focus is given up after muting so other audio can play; the flag is passed on to the player.
	 */
	private void muteAudio(boolean requestAudioFocus) {
		if (player != null) {
			player.mute(requestAudioFocus);
		}
		muteButton.setBackgroundResource(R.drawable.col_mute);	
		audioManager.abandonAudioFocus(this);
	}

	/**
	 * Focus is requested before unmuting; the result of the request is not checked.
	 */
	private void unmuteAudio(boolean requestAudioFocus) {
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (player != null) {
			player.unmute(requestAudioFocus);
		}
		muteButton.setBackgroundResource(R.drawable.col_unmute);

	}

	/**
	 * Visibility is re-evaluated on each scroll of the parent, unless the host has paused.
	 */
	private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			if (autoPlayAllowed) {
				handleVisibilityChange();
			}
		}
	};

	/**
	 * NONE when no player exists yet or after release.
	 */
	public CommonUtil.VideoPauseMode getPauseMode() {
		if (player == null) {
			return CommonUtil.VideoPauseMode.NONE;
		}
		return player.getPauseMode();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				if (!(isPlaying2() || player != null
						&& player.getPauseMode() == CommonUtil.VideoPauseMode.AUTO_PAUSE)) {
					return;
				}
				muteAudio(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (!(isPlaying2() || player != null
						&& player.getPauseMode() == CommonUtil.VideoPauseMode.AUTO_PAUSE)) {
					return;
				}
				muteAudio(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				break;
		}
	}

	//----------------SurfaceTextureListener----------------------
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// A new Surface is made on each availability: the first time it creates the player, and
		// later it is reattached to the existing one.
		this.surface = new Surface(surface);
		if (player == null) {
			setupPlayer();
		} else {
			player.setSurface(this.surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		this.surface = null;
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	//---------------------------------------------------------

	//----------------------VideoPlayerListener--------------------------------

	@Override
	public void onPrepared() {
		// Marking the layout ready lets refreshLayout size the views to the video. Autoplay starts
		// muted, so the pause icon is shown with the sound off.
		layoutReady = true;
		if (player != null) {
			refreshLayout();
		}
		if (((NativeItem) item).getPlayMode() == CommonUtil.AutoPlay.ON) {			
			muteAudio(false);
			playButton.setBackgroundResource(R.drawable.col_pause);
		} else {			
			playButton.setBackgroundResource(R.drawable.col_play);
		}
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStarted() {
		// Muted playback does not request audio focus.
		if (player != null && !player.isMuted()) {
			audioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

		}
		showPlayingControls();
		// Checked at once, so a video started while off screen is auto-paused.
		handleVisibilityChange();
	}

	@Override
	public void onResumed() {
		showPlayingControls();
	}

	@Override
	public void onCompletion() {
		// Replay controls appear only if nothing restarted playback; the replay CTA needs LARGE
		// size and an enabled CTA.
		attached = false;
		textureView.setOnClickListener(null);
		if (!isPlaying2()) {
			if (replayCtaButton != null && videoSize == VideoSize.LARGE) {
				replayCtaButton.setVisibility(View.VISIBLE);
			}
			showReplayControls();
			audioManager.abandonAudioFocus(this);
		}
	}

	@Override
	public void onPause() {
		showPlayButton();
	}

	@Override
	public void showErrorView() {
		showPlayButton();
		progressBar.setVisibility(View.GONE);
		audioManager.abandonAudioFocus(this);
		if (!StringUtils.isEmpty(mediaUrl)) {
			try {

				player = new VideoPlayer(context, Uri.parse(mediaUrl), item, progressBar, (mediaUrl.contains("http") ? true : false));
				player.setListener(this);
				player.setSurface(surface);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.loadDataSource();
			} catch (Exception e) {
				Log.internal(TAG, "Exception", e);
			}
		}
	}

	@Override
	public void onPlay() {
		// The CTA button or texture click shows only while the player is actually playing.
		attached = true;
		if (isPlaying2()) {
			if (vastHelper.isCtaOff()) {
				textureView.setOnClickListener(ctaClickListener);
			} else if (isPlaying2() && ctaButton != null
					&& videoSize == VideoSize.LARGE) {
				ctaButton.setVisibility(View.VISIBLE);
			}

		}
	}
	//---------------------------------------------------------------

	private void resetCtaRules(RelativeLayout.LayoutParams layoutParams) {
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
	}

	/**
	 * The CTA buttons are looked up only when the CTA is enabled; otherwise they stay null, which
	 * is why other methods null-check them. Alignment 1 is top centre, 2 bottom centre and 3
	 * bottom right; other values add none of these rules. Only the main CTA button is
	 * repositioned.
	 */
	public void setupButtons() {
		muteButton = (Button) inlineLayout.findViewById(R.id.mute_btn);
		muteButton.setOnClickListener(muteListener);
		playButton = (Button) inlineLayout.findViewById(R.id.play_btn);
		playButton.setOnClickListener(playButtonListener);
		if (!vastHelper.isCtaOff()) {
			ctaButton = (Button) inlineLayout.findViewById(R.id.cta_btn);
			replayCtaButton = (Button) inlineLayout
					.findViewById(R.id.replay_cta_btn);
			ctaButton.setText(item.getCtaText());
			replayCtaButton.setText(item.getCtaText());
			ctaButton.setOnClickListener(ctaClickListener);
			replayCtaButton.setOnClickListener(ctaClickListener);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ctaButton
					.getLayoutParams();

			resetCtaRules(layoutParams);

			if (vastHelper.getCta_align() == 1) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (vastHelper.getCta_align() == 2) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (vastHelper.getCta_align() == 3) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else if (vastHelper.getCta_align() == 1) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

			ctaButton.setLayoutParams(layoutParams);
		}
	}

	/**
	 * The first refreshLayout only adjusts the parent, since inlineLayout is still null. The
	 * global layout listener runs refreshLayout again after layout; it removes itself only on
	 * JELLY_BEAN and above, so on older versions it runs on every layout pass.
	 */
	public void attachView() {

		refreshLayout();

		createInlineView();

		parentLayout.getViewTreeObserver().addOnScrollChangedListener(
				scrollListener);
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							parentLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

						refreshLayout();
					}
				});
	}

	//check player and calls isPlaying on media player
	public boolean isPlaying2() {
		return player != null && player.isPlaying();
	}

	/**
	 * A user pause is marked USER_PAUSE, so visibility changes will not restart it; focus is given
	 * up even when the video was not playing.
	 */
	public void stopVideo() {
		if (player == null) {
			return;
		}
		if (isPlaying2()) {
			player.pause();
			player.setPauseMode(CommonUtil.VideoPauseMode.USER_PAUSE);
			showPlayButton();			
		}

		//Free the audio Focus
		audioManager.abandonAudioFocus(this);
		player.refreshState();
	}

	/**
	 * Re-enables scroll autoplay, then restores state by pause mode: a playing video gets its
	 * surface back, a user pause stays paused, an auto pause is decided by visibility, buffering
	 * resumes, and preparing shows the spinner.
	 */
	public void resumeVideo() {
		autoPlayAllowed = true;
		if (player == null) {
			return;
		}
		if (isPlaying2()) {
			player.setSurface(surface);
			showPlayingControls();			
		} else if (player.getPauseMode() == CommonUtil.VideoPauseMode.USER_PAUSE) {
			player.refreshState();
			showPlayButton();			
		} else if (player.getPauseMode() == CommonUtil.VideoPauseMode.AUTO_PAUSE) {
			handleVisibilityChange();
		} else if (player.getPauseMode() == CommonUtil.VideoPauseMode.BUFFERING) { 				
			player.resumeBuffering();			
		} else if (player.getPlayerState() == COLOMBIA_PLAYER_STATE.PREPARING || player.getPlayerState() == COLOMBIA_PLAYER_STATE.PREPARED) {
			progressBar.setVisibility(View.VISIBLE);			
		}
	}

	/**
	 * Host pause: scroll autoplay stays off until resumeVideo, and AUTO_PAUSE lets resumeVideo
	 * restart the video through handleVisibilityChange.
	 */
	public void pauseVideo() {
		if (player == null) {
			return;
		}
		autoPlayAllowed = false;
		if (isPlaying2()) {
			player.pause();
			showPlayButton();
			player.setPauseMode(CommonUtil.VideoPauseMode.AUTO_PAUSE);
		}

		//Free the audio Focus
		audioManager.abandonAudioFocus(this);
		player.refreshState();
	}

	// Unregisters the audio interruption callback and releases the player
	public void release() {
		// Clearing player makes the later null-checked calls do nothing.
		if (adCallback != null) {
			adCallback.unregister(context);
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * The parent is adjusted on every call; the video views are resized only after the player is
	 * prepared, and the inline layout always ends up with layout params.
	 */
	public void refreshLayout() {
		if (parentLayout != null) {
			CommonUtil.adjustParentLayout(context, parentLayout);
		}
		if (inlineLayout != null) {

			if (layoutReady) {
				CommonUtil.resizeVideoViews(inlineLayout, textureView, player, thumbView);
				updateIconSize();
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inlineLayout.getLayoutParams();
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			inlineLayout.setLayoutParams(lp);
		}
	}

    /**
     * Leaves the replay icon and the replay CTA as they are.
     */
    private void hideControls() {
        playButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.GONE);
        if (ctaButton != null) {
            ctaButton.setVisibility(View.GONE);
        }
	}
	
	/**
	 * The calculator gets the anchor, the parent and 60 as given; result 0 maps to NONE, 1 to
	 * VISIBLE and anything else to INVISIBLE. NONE changes nothing.
	 */
	private void handleVisibilityChange() {
		if (parentLayout != null && player != null && visibilityTracker != null) {
		    int calculate = visibilityTracker.calculate(anchorView, parentLayout, 60);
            VisibilityTracker.InlineVideoVisibility visibility = VisibilityTracker.InlineVideoVisibility.NONE;
            if (calculate == 0)
            {
                visibility = VisibilityTracker.InlineVideoVisibility.NONE;
            } else if (calculate == 1){
                visibility = VisibilityTracker.InlineVideoVisibility.VISIBLE;
            } else {
                visibility = VisibilityTracker.InlineVideoVisibility.INVISIBLE;
            }
            switch (visibility) {
				case VISIBLE:
					// An auto-paused video restarts; when it is not muted, focus given up at pause
					// is requested again.
					if (player.getPauseMode() == CommonUtil.VideoPauseMode.AUTO_PAUSE) {
						showPlayingControls();
						if (player != null && !player.isMuted()) {
							unmuteAudio(false);							
						}
						player.start();						
					} else if (player.getPauseMode() == CommonUtil.VideoPauseMode.USER_PAUSE) {
						showPlayButton();
					} else if (player.getPauseMode() == CommonUtil.VideoPauseMode.NONE 
							&& (player.getPlayerState() == COLOMBIA_PLAYER_STATE.PREPARED
								|| (player.getPlayerState() == COLOMBIA_PLAYER_STATE.STARTED 
										&& !isPlaying2())
								|| player.getPlayerState() == COLOMBIA_PLAYER_STATE.PAUSED
								|| player.getPlayerState() == COLOMBIA_PLAYER_STATE.INITIALIZED)) {
						showPlayButton();
					}
					break;
				case INVISIBLE:
					// Marking AUTO_PAUSE lets the VISIBLE branch resume it when it scrolls back
					// into view.
					if (player.isPlaying()) {
						player.pause();
						player.setPauseMode(CommonUtil.VideoPauseMode.AUTO_PAUSE);						
					}										
                        hideControls();															
					break;
				default:
					break;
			}
		}
	}

	//----------------------------Async Task -------------------------------------
	public class ThumbnailLoader extends AsyncTask<Object, Object, Bitmap> {

		@Override
		public Bitmap doInBackground(Object... params) {
			// Runs off the main thread using the bound media url.
			return CommonUtil.getVideoThumbnail(mediaUrl);
		}

		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Nothing is shown when the player has errored or the bitmap is null or has no size.
			if ((player != null && player.getPlayerState() == COLOMBIA_PLAYER_STATE.ERROR) || result == null || result.getHeight() <= 0 || result.getWidth() <= 0) {
				return;
			}
			
			try {
				if (thumbView != null) {
					CommonUtil.setThumbnail(result, thumbView);
				}
			} catch (Exception e) {
				Log.internal("Col:aos:5.6.0", "", e);
			}
		}
	}
}
