/*
 * A Fragment showing compact audio controls for the shared SlikePlayer3 player: play or replay,
 * pause, previous and next buttons, a title, a seek bar and a loading indicator. The static
 * getPlayer factories put the media configs and start position into the fragment arguments.
 * onCreateView binds the views and, when configs were given, passes them to setData, which starts
 * playback with this fragment as the status listener. Player callbacks arrive in onStatus, which
 * switches which of play, pause and progress bar is visible, refreshes the title and seek
 * progress, and forwards the status to the listener set by addListener. onStart registers with a
 * running player, onDestroy unregisters and drops pending handler posts, and most remaining
 * IMediaStatus callbacks are handed to MediaStatusNotifier.
 */
package in.slike.player.ui.audio;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import in.slike.player.ui.R;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.MediaStatusNotifier;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

public class AudioMiniPlayer extends Fragment implements View.OnClickListener, IMediaStatus {
    /**
     * A single optional outside listener; addListener replaces any earlier one, and only onStatus
     * and onError are forwarded to it.
     */
    private IMediaStatus mediaStatus;
    private ImageButton btnPlay, btnPause, btnPrev, btnNext;
    private TextView title;
    private SeekBar seekBar;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Argument keys written by getPlayer and read back in onCreateView.
     */
    private static String KEY_BUNDLE_DATA = "data";
    private static String KEY_BUNDLE_POSITION = "position";
    /**
     * Main-looper handler created in onCreateView; it delays checkPrevNext and is cleared in
     * onDestroy.
     */
    private Handler handler;

    /**
     * Wraps one config in a one-element array; a null config stays null, so no data key is stored
     * and creating the view starts no playback.
     */
    public static AudioMiniPlayer getPlayer(@NonNull FragmentManager supportFragmentManager, int containerID, @Nullable MediaConfig mediaConfig) {
        return AudioMiniPlayer.getPlayer(supportFragmentManager, containerID, mediaConfig == null ? null : new MediaConfig[]{mediaConfig});
    }

    public static AudioMiniPlayer getPlayer(@NonNull FragmentManager supportFragmentManager, int containerID, @Nullable MediaConfig[] mediaConfigs) {
        return AudioMiniPlayer.getPlayer(supportFragmentManager, containerID, mediaConfigs, 0);
    }

    /**
     * The position is stored even when configs are null, but onCreateView reads it only when the
     * data key is present.
     */
    public static AudioMiniPlayer getPlayer(@NonNull FragmentManager supportFragmentManager, int containerID, @Nullable MediaConfig[] mediaConfigs, int position) {
        AudioMiniPlayer player = new AudioMiniPlayer();

        Bundle bundle = new Bundle();
        if (mediaConfigs != null) {
            bundle.putSerializable(KEY_BUNDLE_DATA, mediaConfigs);
        }
        bundle.putInt(KEY_BUNDLE_POSITION, position);
        player.setArguments(bundle);

        // With no manager or a non-positive container id, the fragment is returned unattached for
        // the caller to place.
        if (supportFragmentManager == null || containerID <= 0)
            return player;

        // The class name is used as the tag, so every instance added here shares the same tag.
        supportFragmentManager.m().c(containerID, player, AudioMiniPlayer.class.getName()).i();

        return player;
    }

    public void addListener(IMediaStatus mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = inflater.inflate(R.layout.mini_audio_frag, container, false);
        handler = new Handler(Looper.getMainLooper());

        btnPlay = view.findViewById(R.id.btn_play);
        btnPause = view.findViewById(R.id.btn_pause);
        btnPrev = view.findViewById(R.id.btn_prev);
        btnNext = view.findViewById(R.id.btn_next);
        title = view.findViewById(R.id.title);
        progressBar = view.findViewById(R.id.progress);
        imageView = view.findViewById(R.id.imageView);

        if (btnPlay != null)
            btnPlay.setOnClickListener(this);

        if (btnPause != null)
            btnPause.setOnClickListener(this);

        if (btnPrev != null)
            btnPrev.setOnClickListener(this);

        if (btnNext != null)
            btnNext.setOnClickListener(this);


        seekBar = view.findViewById(R.id.seekbar);

        if (seekBar != null) {
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        if (SlikePlayer3.getPlayer() != null) {
                            CorePlayer player = SlikePlayer3.getPlayer();

                            // Without a last status there is no duration to scale by, so the drag
                            // is ignored.
                            if (player.getLastStatus() != null) {
                                player.seekTo(getPositionByPercent(player.getLastStatus().duration, seekBar.getProgress()));
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }

        // Playback starts here only when configs were supplied. Any exception, such as a bad cast
        // or an out-of-range position, removes the fragment through killSelf.
        if (bundle != null && bundle.containsKey(KEY_BUNDLE_DATA)) {
            try {
                setData((MediaConfig[]) bundle.getSerializable(KEY_BUNDLE_DATA), bundle.getInt(KEY_BUNDLE_POSITION, 0));
            } catch (Exception e) {
                killSelf();
            }
        }

        return view;
    }

    /**
     * Shows a generic error toast, then removes this fragment from its activity's manager. When no
     * activity is attached, only the toast is shown. Removal failures are ignored.
     */
    private void killSelf() {
        Toast.makeText(getContext(), R.string.slk_something_went_wrong, Toast.LENGTH_SHORT).show();

        if (getActivity() == null) return;
        try {
            getActivity().getSupportFragmentManager().m().q(this).i();
        } catch (Exception ex) {
        }
    }

    /**
     * Multiplying before dividing keeps the result exact in whole units: a duration of 250000 at
     * progress 33 gives 8250000 / 100 = 82500.
     */
    private long getPositionByPercent(long duration, int progress) {
        return (duration * progress) / 100;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts in the loading look, with only the progress bar visible, until the first status
        // changes it.
        handleState(0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers again on every start and reshows the current title, so the view catches up
        // with playback begun elsewhere. onStop does not unregister; only onDestroy removes the
        // listener.
        if (SlikePlayer3.getPlayer() != null) {
            SlikePlayer3.getPlayer().addListener(this);
            title.setText(ConfigResolver.get().getMediaTitle(SlikePlayer3.getPlayer().getCurrentPlaying()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any checkPrevNext still queued, so it cannot run after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (SlikePlayer3.getPlayer() != null) {
            SlikePlayer3.getPlayer().removeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button does nothing while no player exists.
        if (view.getId() == R.id.btn_play) {
            if (SlikePlayer3.getPlayer() != null) {
                Status status = SlikePlayer3.getPlayer().getLastStatus();
                // these states need a restart instead of a plain play
                if (status != null && (status.currentState == 12 || status.currentState == 14 || status.currentState == 15)) {
                    SlikePlayer3.getPlayer().restart();
                    // Restores the normal play icon, which may have been switched to replay.
                    showButton(false);
                    return;
                }

                SlikePlayer3.getPlayer().play();
            }
        } else if (view.getId() == R.id.btn_pause) {
            if (SlikePlayer3.getPlayer() != null) {
                SlikePlayer3.getPlayer().pause();
            }
        } else if (view.getId() == R.id.btn_prev) {
            if (SlikePlayer3.getPlayer() != null) {
                SlikePlayer3.getPlayer().playPrevious();
            }
        } else if (view.getId() == R.id.btn_next) {
            if (SlikePlayer3.getPlayer() != null) {
                SlikePlayer3.getPlayer().playNext();
            }
        }
    }

    /**
     * Set player data.
     */
    public void setData(@NonNull MediaConfig[] mediaConfigs, int position) {
        try {
            showButton(false);
            if (mediaConfigs == null || (mediaConfigs[position] == null && mediaConfigs[position].getId() == null))
                return;
            Stream stream = ConfigLoader.get().getStream(mediaConfigs[position].getId());
            if (stream != null && title != null) {
                title.setText(stream.getName());
            }
            SlikePlayer3.playMedia(null, mediaConfigs, new Pair<>(position, 0L), this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Jumps to another item in the list already loaded; it does nothing when no player exists.
     */
    public void playAt(int position) {
        if (SlikePlayer3.getPlayer() != null) {
            SlikePlayer3.getPlayer().playAt(position);
        }
    }

    /**
     * State 0 shows only the progress bar, 1 only the play button, and 2 only the pause button.
     * Any other value changes nothing. Visibility is set only when it differs. The three views
     * must already be bound, so this runs after onCreateView.
     */
    private void handleState(int state) {
        if (state == 0) {
            if (btnPlay.getVisibility() == View.VISIBLE)
                btnPlay.setVisibility(View.GONE);
            if (btnPause.getVisibility() == View.VISIBLE)
                btnPause.setVisibility(View.GONE);
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            if (btnPlay.getVisibility() == View.GONE)
                btnPlay.setVisibility(View.VISIBLE);
            if (btnPause.getVisibility() == View.VISIBLE)
                btnPause.setVisibility(View.GONE);
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        } else if (state == 2) {
            if (btnPlay.getVisibility() == View.VISIBLE)
                btnPlay.setVisibility(View.GONE);
            if (btnPause.getVisibility() == View.GONE)
                btnPause.setVisibility(View.VISIBLE);
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs 300 ms after onStatus reports state 2, and is skipped once the fragment is detached or
     * being removed. It first re-enables both buttons, then dims whichever direction the player
     * reports as unavailable.
     */
    private void checkPrevNext() {
        if (isDetached() || isRemoving())
            return;
        clearDisable();
        if (!SlikePlayer3.getPlayer().hasPrevious())
            disablePrevious();
        if (!SlikePlayer3.getPlayer().hasNext())
            disableNext();
    }

    /**
     * Disabled buttons drop to 30% alpha; clearDisable restores full alpha and enables them again.
     */
    public void disableNext() {
        if (btnNext != null) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
        }
    }

    public void disablePrevious() {
        if (btnPrev != null) {
            btnPrev.setEnabled(false);
            btnPrev.setAlpha(0.3f);
        }
    }

    public void clearDisable() {
        if (btnPrev != null) {
            btnPrev.setEnabled(true);
            btnPrev.setAlpha(1f);
        }
        if (btnNext != null) {
            btnNext.setEnabled(true);
            btnNext.setAlpha(1f);
        }
    }

    /**
     * This and most later callbacks hand the event to MediaStatusNotifier, passing this fragment
     * as the source.
     */
    @Override
    public void onAdStatus(AdsStatus status) {
        MediaStatusNotifier.onAdsStatus(this, status);
    }

    @Override
    public void onStatus(int state, Status data) {
        // State -10 is dropped entirely, and it is not forwarded to the outside listener either.
        if (state == -10) return;

        // State 2 schedules the prev/next check and refreshes the title but leaves the buttons
        // alone. State 4 changes no buttons. Otherwise state 8 shows loading, state 5 shows pause,
        // and any other state shows play.
        if (state == 2) {
            handler.postDelayed(() -> checkPrevNext(), 300);

            title.setText(ConfigResolver.get().getMediaTitle(SlikePlayer3.getPlayer().getCurrentPlaying()));
        } else if (state != 4) {
            if (state == 8) {
                handleState(0);
            } else if (state == 5) {
                handleState(2);
            } else {
                handleState(1);
            }
        }

        // Progress takes playedPerc directly on a 0 to 100 scale, matching getPositionByPercent.
        // The max is set to 100 whenever it differs from the duration. Progress is animated from
        // API 24 up.
        if (seekBar != null && data != null) {
            if (seekBar.getMax() != data.duration) {
                seekBar.setMax(100);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(data.playedPerc, true);
            } else {
                seekBar.setProgress(data.playedPerc);
            }
        }

        // Forwarded after the local UI update, including states 2 and 4, so the outside listener
        // sees every status except -10.
        if (mediaStatus != null) {
            mediaStatus.onStatus(state, data);
        }
    }

    @Override
    public void onError(SAException exception) {
        if (mediaStatus != null) {
            mediaStatus.onError(exception);
        }
    }

    @Override
    public AdObject onAdFor(@NonNull MediaConfig mediaConfig, int type, long duration) {
        return MediaStatusNotifier.createAdObject(this, mediaConfig, type, duration);
    }

    @Override
    public void onCues(Object cues) {
        MediaStatusNotifier.onMediaData(this, cues);
    }

    @Override
    public Pair onContainerRequired() {
        return MediaStatusNotifier.getPlaybackPair(this);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig config) {
        return MediaStatusNotifier.getPolicyConfig(this, config);
    }

    @Override
    public Pair getAuthToken(MediaConfig config) {
        return MediaStatusNotifier.getMediaPair(this, config);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        MediaStatusNotifier.onMediaProgress(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onVolumeChanged(float volume) {
        MediaStatusNotifier.onMediaVolume(this, volume);
    }

    @Override
    public void onMute(boolean mute) {
        MediaStatusNotifier.setMediaFlag(this, mute);
    }

    @Override
    public void onPlayerReady(boolean isReady) {
        // Reacts only to true readiness while a player exists, and then clears the player's
        // rendering object.
        if (isReady) {
            if (SlikePlayer3.getPlayer() != null) {
                SlikePlayer3.getPlayer().setRenderingObject(null);
            }
        }
    }

    @Override
    public String getMsgForID(int id) {
        return MediaStatusNotifier.getStatusString(this, id);
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig config) {
        return MediaStatusNotifier.createNotificationIntent(this, config);
    }

    /**
     * Swaps only the play button's icon between replay and play; the pause button is untouched.
     * setData and the restart path call it with false.
     */
    public void showButton(boolean showReplay) {
        if (btnPlay != null) {
            if (showReplay) {
                btnPlay.setImageResource(R.drawable.ic_slike_player_replay);
            } else {
                btnPlay.setImageResource(R.drawable.exo_controls_play);
            }
        }
    }

    @Override
    public void onPromptScreenShow() {
        MediaStatusNotifier.onMediaReset(this);
    }
}
