/*
 * Streams audio from a URL through MediaPlayer, as one shared player from getInstance or as
 * separate ones from create. setSource clears callbacks, resets, loads the URI, reinstalls the
 * listeners and prepares asynchronously. When preparation ends, the player is marked ready, the
 * buffering flag is cleared, playback starts with PLAYING recorded in PlaybackState, and it pauses
 * again if pauseOnPrepare is set. Every callback is forwarded to each non-null listener in
 * MusicCommands.getServiceListeners(); the pause flag must be set before preparation completes.
 */
package com.ixvevel.np.shared.framework;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class StreamPlayer extends MediaPlayer {
	private String sourceUrl = null;
    public boolean looping = false;
	private static StreamPlayer instance;
	private boolean ready = false;
	private boolean pauseOnPrepare = false;
	/** True from a load until the stream is prepared. */
	public boolean isBufferingFlag = false;

	/** A new player of its own, apart from the shared instance. */
	public static StreamPlayer create() {
		return new StreamPlayer();
	}

	public boolean isBuffering() {
		return isBufferingFlag;
	}

	public void setLoading(boolean loading) {
		isBufferingFlag = loading;
	}

	/** A paused player stays paused when its stream is prepared. */
	public void setPaused(boolean paused) {
		// Only sets pauseOnPrepare, so a player that is already prepared keeps playing.
		setPauseOnPrepare(paused);
	}

	public static StreamPlayer getInstance() {
		if (instance == null) {
			instance = new StreamPlayer();
		}
		return instance;
	}


	private StreamPlayer() {

			setAudioStreamType(AudioManager.STREAM_MUSIC);

	}

	public boolean isReady() {
		return ready;
	}

	public boolean isPauseOnPrepare() {
		return pauseOnPrepare;
	}

	public void setSource(Context ctx, String url)
			throws IllegalArgumentException, SecurityException,
			IOException {

		// Listeners are removed first so stop and reset run with none attached.
		setOnErrorListener(null);
		setOnInfoListener(null);
		setOnPreparedListener(null);
		setOnCompletionListener(null);
		setOnBufferingUpdateListener(null);

		sourceUrl = url;
		try {
			// A playing stream is stopped first only when PlaybackState says not to keep playing.
			if(!PlaybackState.getInstance(ctx).isKeepPlaying() && isPlaying()){
				stop();
			}
			
			reset();
			
			setDataSource(ctx, Uri.parse(sourceUrl));
			
			setOnErrorListener(errorListener);
			setOnInfoListener(infoListener);
			setOnPreparedListener(preparedListener);
			setOnCompletionListener(completionListener);
			setOnBufferingUpdateListener(bufferingListener);
			
			// Returns at once; playback begins later in preparedListener.onPrepared.
			prepareAsync();
			
		} catch (IllegalStateException e) {
			// An IllegalStateException from these calls goes to the service listeners as an error
			// with what -1000 and extra 0, and is not rethrown.
			if(errorListener != null) {
				errorListener.onError(this, -1000, 0);
			}
		}
		
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setPauseOnPrepare(boolean pauseOnPrepare) {
		this.pauseOnPrepare = pauseOnPrepare;
	}
	
	OnInfoListener infoListener = new OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

			for(MediaPlayerListener listener : MusicCommands.getServiceListeners().values()) {
				if(listener != null) {
					listener.onInfo(mediaPlayer, what, extra);
				}
			}
			
			return false;
		}
	};
	
	OnErrorListener errorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

			for(MediaPlayerListener listener : MusicCommands.getServiceListeners().values()) {
				if(listener != null) {
					listener.onError(mediaPlayer, what, extra);
				}
			}
			// Returning false makes MediaPlayer go on to call the completion listener after an
			// error.
			return false;
		}
	};
	
	OnPreparedListener preparedListener = new OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			setReady(true);
			isBufferingFlag = false;
			// start runs before the pause check, so a paused load still passes through PLAYING
			// before PAUSED.
			start();
			PlaybackState.setState(null, PlaybackState.PlaybackStatus.PLAYING);
			
			if(isPauseOnPrepare()) {
				pause();
				PlaybackState.setState(null, PlaybackState.PlaybackStatus.PAUSED);
			}
			
			for(MediaPlayerListener listener : MusicCommands.getServiceListeners().values()) {
				if(listener != null) {
					listener.onPrepared(mp);
				}
			}
		}
	};

	@Override
	public boolean isPlaying() {
		// super.isPlaying can throw IllegalStateException in some player states; any exception is
		// reported as not playing.
		try{
			return super.isPlaying();
		}catch(Exception e){
			return false;
		}
	}

	OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			for(MediaPlayerListener listener : MusicCommands.getServiceListeners().values()) {
				if(listener != null) {
					listener.onCompletion(mp);
				}
			}
		}
	};
	
	OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
			for(MediaPlayerListener listener : MusicCommands.getServiceListeners().values()) {
				if(listener != null) {
					listener.onBufferingUpdate(mediaPlayer, percent);
				}
			}
		}
	};

}
