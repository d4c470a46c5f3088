/*
 * Hosts a CorePlayer inside a fragment and exposes it through SLPlayer, mostly by forwarding each
 * call and returning a fallback value when no player exists. onCreateView inflates the surface,
 * aspect-ratio frame and ad container into a RenderingObjects, and onViewCreated creates and
 * prepares the player. playMedia calls made before the player exists are stored, replayed once
 * preparation reports 200, and then cleared. Lifecycle callbacks resume or pause playback
 * according to player state, keep playing in picture-in-picture, and defer simulive playback until
 * the fragment is resumed.
 */
package in.slike.player.v3.player;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import in.slike.player.v3.AdWrapper;
import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SLPlayerBaseHelper;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

public class DaiPlayerFragment extends Fragment implements SLPlayer {

	private final String TAG = "DaiPlayerFragment";
	private CorePlayer corePlayer = null;
	private SurfaceView surfaceView = null;
	private AspectRatioFrameLayout aspectRatioFrameLayout = null;
	private FrameLayout adContainer = null;
	private MediaConfig mediaConfig = null;
	/**
	 * Pending playlist request, played only when no single mediaConfig is pending.
	 */
	private MediaConfig[] mediaConfigs = null;
	private IMediaStatus mediaStatus = null;
	/**
	 * Start position stored with a pending playMedia request; null when nothing is pending.
	 */
	private Pair<Integer, Long> position = null;
	private RenderingObjects renderingObjects = null;
	/**
	 * Local fullscreen flag toggled by showFullscreen and reset by close; it decides which
	 * fullscreen event is sent.
	 */
	private boolean isFullscreen = false;

	private View view;
	private FrameLayout containerPlayBtnInitial = null;
	private ImageView imgPlayBtnInitial;

	/**
	 * Set when playSimulive arrives before the fragment is resumed; onResume then plays
	 * simuliveConfig and clears the flag.
	 */
	private boolean isSimuliveScheduled = false;
	private MediaConfig simuliveConfig = null;

	private boolean destroyed = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, since the fragment framework attaches the
		// returned view itself.
		view = inflater.inflate(R.layout.slk_exo_fragment, container, false);

		surfaceView = view.findViewById(R.id.surfaceView);
		aspectRatioFrameLayout = view.findViewById(R.id.vid_container);
		containerPlayBtnInitial = view.findViewById(R.id.containerPlayBtnInitial);
		imgPlayBtnInitial = view.findViewById(R.id.imgPlayBtnInitial);

		adContainer = view.findViewById(R.id.container);
		// These rendering objects carry the ad container's id and the child fragment manager,
		// which the array form of playMedia relies on.
		renderingObjects = new RenderingObjects(surfaceView, adContainer, aspectRatioFrameLayout);
		renderingObjects.containerID = R.id.container;
		renderingObjects.fragmentManager = getChildFragmentManager();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before playing so the deferred simulive runs only once.
		if (isSimuliveScheduled) {
			isSimuliveScheduled = false;
			corePlayer.playSimulive(simuliveConfig);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Playback is left alone while an ad is running.
		if (AdWrapper.get().isAdInProgress())
			return;
		// Resumes only from states -10 and 7, and not while a simulive start is pending, because
		// onResume starts that instead.
		if (corePlayer != null && (corePlayer.getState() == -10 || corePlayer.getState() == 7)) {
			if (!isSimuliveScheduled)
				corePlayer.play();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (CoreUtilsBase.hasPIP(getActivity()))   //keep playing in picture-in-picture mode
			return;
		// In states 12, 15 and 7 the player keeps running when the fragment stops; in any other
		// state it is paused.
		if (corePlayer != null && corePlayer.getState() != -10 && (corePlayer.getState() == 12 || corePlayer.getState() == 15 || corePlayer.getState() == 7)) {
			return;
		}
		if (corePlayer != null) {
			corePlayer.pause();
		}
	}

	/**
	 * Reuses an existing player but calls initPlayer each time the view is created. The callback
	 * plays whichever request was stored, and a single config wins over an array.
	 */
	private void init() {
		if (corePlayer == null) {
			corePlayer = new CorePlayer(getContext());
		}

		corePlayer.initPlayer(CoreUtilsBase.getLastContextUsingReflection(), new CorePlayer.IPreparePlayer() {
			@Override
			public void result(int resultCode) {
				if (resultCode == 200) {
					if (mediaConfig != null) {
						corePlayer.playMedia(mediaConfig, renderingObjects, position, mediaStatus);
					} else if (mediaConfigs != null) {
						corePlayer.playMedia(mediaConfigs, renderingObjects, position, mediaStatus);
					}
					// Clearing the pending request after either outcome means a stored request is
					// played or reported at most once.
					reset();
				} else {
					if (mediaStatus != null) {
						// A failure code is reported to the listener of the pending request, if
						// there is one.
						mediaStatus.onError(new SAException("Player is not initialized", resultCode));
					}
					reset();
				}
			}
		});

		imgPlayBtnInitial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				managePlaylayout(true);
			}
		});

	}

	/**
	 * Drops the request fields that playMedia fills while no player exists.
	 */
	private void reset() {
		mediaConfig = null;
		mediaConfigs = null;
		mediaStatus = null;
		position = null;
	}

	@Override
	public void play() {
		// Ignored until the fragment is resumed.
		if (corePlayer != null && isResumed())
			corePlayer.playPlayer();
	}

	@Override
	public void pause() {
		if (corePlayer != null)
			corePlayer.pausePlayer();
	}

	@Override
	public void playMedia(MediaConfig mediaConfig, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus mediaStatus) {
		if (corePlayer != null) {
			// Rendering objects created here lack the container id and fragment manager that
			// onCreateView sets.
			if (this.renderingObjects == null) {
				this.renderingObjects = new RenderingObjects(surfaceView, adContainer, aspectRatioFrameLayout);
			}
			corePlayer.playMedia(mediaConfig, this.renderingObjects, position, mediaStatus);
		} else {
			// With no player yet the request is stored for the init callback; the caller's
			// renderingObjects is not kept.
			this.mediaConfig = mediaConfig;
			this.position = position;
			this.mediaStatus = mediaStatus;
		}
	}

	@Override
	public void playMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus mediaStatus) {
		if (corePlayer != null) {
			// Uses the rendering objects made in onCreateView, which carry the container id and
			// fragment manager; the caller's renderingObjects argument is ignored.
			corePlayer.playMedia(mediaConfigs, this.renderingObjects, position, mediaStatus);
		} else {
			// Replaces any stored array; if a single config is also stored, the init callback
			// plays that one instead.
			this.mediaConfigs = mediaConfigs;
			this.position = position;
			this.mediaStatus = mediaStatus;
		}
	}

	@Override
	public void retry() {
		if (corePlayer != null)
			corePlayer.retry();
	}

	@Override
	public void stop() {
		if (corePlayer != null)
			corePlayer.stop();
	}

	@Override
	public void next() {
		if (corePlayer != null)
			corePlayer.next();
	}

	@Override
	public void previous() {
		if (corePlayer != null)
			corePlayer.previous();
	}

	@Override
	public boolean hasPrevious() {
		if (corePlayer != null)
			return corePlayer.hasPrevious();
		else
			return false;
	}

	@Override
	public boolean hasNext() {
		if (corePlayer != null)
			return corePlayer.hasNext();
		else
			return false;
	}

	@Override
	public void showFullscreen() {
		if (ConfigLoader.showLogs)
			Log.d(TAG, "Fullscreen clicked ");

		// The flag flips before the player check, so calls made without a player still toggle it.
		isFullscreen = !isFullscreen;
		if (corePlayer != null) {
			if (!isFullscreen) {
				if (corePlayer != null) {
					corePlayer.getEventManager().invokeEventFromOutside(19); //fullscreen exit
				}
			} else {
				if (corePlayer != null) {
					corePlayer.getEventManager().invokeEventFromOutside(18); //fullscreen enter
				}
			}
		}
	}

	@Override
	public void close() {
		if (ConfigLoader.showLogs)
			Log.d(TAG, "Close clicked ");
		// In fullscreen, close only leaves fullscreen; otherwise it finishes the host activity.
		if (isFullscreen) {
			if (corePlayer != null) {
				corePlayer.getEventManager().invokeEventFromOutside(19); //fullscreen exit
			}
			isFullscreen = false;
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void share() {
		if (ConfigLoader.showLogs)
			Log.d(TAG, "Share clicked ");
		if (corePlayer != null)
			corePlayer.getEventManager().invokeEventFromOutside(21); //share
	}

	@Override
	public boolean setBitrate(String bitrate) {
		if (corePlayer != null)
			return corePlayer.setBitrate(bitrate);
		else
			return false;
	}

	@Override
	public String getCurrentBitrate() {
		// Reports "AUTO" when no player exists.
		if (corePlayer != null)
			return corePlayer.getCurrentBitrate();
		else
			return "AUTO";
	}


	@Override
	public String[] getAvailableBitrates() {
		if (corePlayer != null)
			return corePlayer.getAvailableBitrates();
		else
			return new String[0];
	}

	@Override
	public void seekTo(long millis) {
		if (corePlayer != null)
			corePlayer.seekTo(millis);
	}

	@Override
	public void seekToEdge() {
		if (corePlayer != null)
			corePlayer.seekToEdge();
	}

	@Override
	public boolean switchToLive() {
		if (corePlayer != null)
			return corePlayer.switchToLive();
		else
			return false;
	}

	@Override
	public boolean switchToSecondary() {
		if (corePlayer != null)
			return corePlayer.switchToSecondary();
		else
			return false;
	}

	/**
	 * Null until init has run in onViewCreated.
	 */
	@Override
	public Object getPlayer() {
		return corePlayer;
	}

	@Override
	public void setVolume(int vol) {
		if (corePlayer != null) {
			corePlayer.setVolume(vol);
		}
	}

	@Override
	public int getVolume() {
		if (corePlayer != null) {
			return corePlayer.getVolume();
		}
		return 0;
	}

	@Override
	public void mute(boolean isMute) {
		if (corePlayer != null) {
			corePlayer.mute(isMute);
		}
	}

	@Override
	public boolean isMuted() {
		if (corePlayer != null) {
			return corePlayer.isMuted();
		}
		return false;
	}

	/**
	 * Without a player this reports -10, the same state onStart treats as ready to resume.
	 */
	@Override
	public int getState() {
		if (corePlayer != null) {
			return corePlayer.getState();
		}
		return -10;
	}

	/**
	 * Position, duration and buffered position all report 0 without a player.
	 */
	@Override
	public long getPosition() {
		if (corePlayer != null) {
			return corePlayer.getPosition();
		}
		return 0;
	}

	@Override
	public long getDuration() {
		if (corePlayer != null) {
			return corePlayer.getDuration();
		}
		return 0;
	}

	@Override
	public long getBufferedPosition() {
		if (corePlayer != null) {
			return corePlayer.getBufferedPosition();
		}
		return 0;
	}

	@Override
	public Status getLastStatus() {
		if (corePlayer != null) {
			return corePlayer.getLastStatus();
		}
		return null;
	}

	@Override
	public MediaConfig getCurrent() {
		if (corePlayer != null) {
			return corePlayer.getCurrent();
		}
		return null;
	}

	@Override
	public int getPlayerType() {
		return 6;
	}

	@Override
	public void setRenderingObject(RenderingObjects renderingObject) {
		if (corePlayer != null) {
			corePlayer.setRenderingObject(renderingObject);
		}
	}

	@Override
	public boolean setSpeed(String speed) {
		if (corePlayer != null) {
			return corePlayer.setSpeed(speed);
		}
		return false;
	}

	@Override
	public String getSpeed() {
		if (corePlayer != null) {
			return corePlayer.getSpeed();
		}
		return "1.0";
	}

	@Override
	public boolean addListener(IMediaStatus listener) {
		return false;//Currently not applicable
	}

	/**
	 * Does nothing, in line with addListener, which accepts no listeners.
	 */
	@Override
	public void removeListener(IMediaStatus listener) {

	}

	@Override
	public void updateChapterPlayback(String chapter) {
		if (corePlayer != null)
			corePlayer.updateChapterPlayback(chapter);
	}

	/**
	 * Passing true hides the initial play-button container, and false shows it.
	 */
	public void managePlaylayout(boolean flag) {
		containerPlayBtnInitial.setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	@Override
	public void fastForward(){
		if (corePlayer != null)
			corePlayer.fastForward();
	}

	@Override
	public void rewind(){
		if (corePlayer != null)
			corePlayer.rewind();
	}

	@Override
	public void onMediaCompleted(IGenericListener iGenericListener) {
		// Passes this fragment as the player to SLPlayerBaseHelper.
		SLPlayerBaseHelper.notifyListenerLoaded(this, iGenericListener);
	}

	@Override
	public void restart() {
		if (corePlayer != null) {
			corePlayer.restart();
		}
	}

	/**
	 * When the fragment is not resumed the config is kept for onResume, and when resumed it plays
	 * at once. A second call before resuming replaces the stored config.
	 */
	@Override
	public void playSimulive(MediaConfig mediaConfig) {
		isSimuliveScheduled = !isResumed();
		simuliveConfig = mediaConfig;
		if (corePlayer != null && isResumed())
			corePlayer.playSimulive(mediaConfig);
	}
}
