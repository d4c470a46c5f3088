/*
 * Hosts a compact player view. It inflates a layout chosen by arguments, wires the play, pause,
 * previous, next and PiP buttons and surface taps to the shared SlikePlayer3 service, and starts
 * playback of the MediaConfig array passed in. The static getPlayer factories pack the data,
 * failure policy, start index and layout into the arguments and can add the fragment to a
 * container. onCreateView reads those arguments back and calls setData. While resumed, the
 * fragment is the service's IMediaStatus listener: onStatus toggles the loader and play/pause
 * buttons and mirrors the played percentage on a 0–100 seek bar, and most other callbacks are
 * forwarded to MediaStatusNotifier.
 */
package in.slike.player.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.MediaStatusNotifier;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.AspectRatioFrameLayout;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

public class PlayerFragment extends Fragment implements View.OnClickListener, IMediaStatus {
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private FrameLayout mainLayout;
    private SurfaceView surfaceView;
    private RenderingObjects renderingObjects;
    private SeekBar seekBar;
    private View mControlsView, controlView;
    private ImageButton btnPlay, btnPause, btnPrev, btnNext, btnPIP;
    private TextView title;
    private ProgressBar progressBar;
    private ImageView imageView;
    /**
     * When true, the play button restarts the list instead of resuming.
     */
    private boolean listEnded = false;
    /**
     * Holds -1 when both arrows are enabled, 1 when previous is disabled and 2 when next is
     * disabled. onCreateView reapplies it, so a call made before the buttons exist still takes
     * effect.
     */
    private int DISABLE = -1;
    /**
     * Decides what killSelf does: finish the host activity, or only remove this fragment.
     */
    private boolean killParent = false;
    private static String KEY_BUNDLE_DATA = "data";
    private static String KEY_BUNDLE_KILL_PARENT = "killparent";
    private static String KEY_BUNDLE_POSITION = "position";
    private static String KEY_BUNDLE_LAYOUT = "layout";
    /**
     * When set, the previous and next buttons report offsets -1 and +1 here instead of asking the
     * service to change items.
     */
    private IVideoChange videoChange;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // Uses the layout id from the arguments and falls back to mini_frag when there are no
        // arguments or no layout key.
        View rootview = inflater.inflate(bundle != null ? bundle.getInt(KEY_BUNDLE_LAYOUT, R.layout.mini_frag) : R.layout.mini_frag, container, false);

        btnPlay = rootview.findViewById(R.id.btn_play);
        btnPause = rootview.findViewById(R.id.btn_pause);
        btnPrev = rootview.findViewById(R.id.btn_prev);
        btnNext = rootview.findViewById(R.id.btn_next);
        btnPIP = rootview.findViewById(R.id.btn_pip);

        title = rootview.findViewById(R.id.title);


        // The buttons have been looked up just above, so reapplying the stored DISABLE state now
        // reaches real views.
        if (DISABLE == 1) {
            setPrevDisable();
        } else if (DISABLE == 2) {
            setNextDisable();
        } else {
            clearDisable();
        }

        progressBar = rootview.findViewById(R.id.progress);
        imageView = rootview.findViewById(R.id.imageView);
        surfaceView = rootview.findViewById(R.id.surfaceView);
        aspectRatioFrameLayout = rootview.findViewById(R.id.vid_container);
        mainLayout = rootview.findViewById(R.id.mainPanel);
        mControlsView = rootview.findViewById(R.id.controls);

        if (btnPlay != null)
            btnPlay.setOnClickListener(this);
        if (btnPause != null)
            btnPause.setOnClickListener(this);
        if (btnPrev != null)
            btnPrev.setOnClickListener(this);
        if (btnNext != null)
            btnNext.setOnClickListener(this);
        if (btnPIP != null)
            btnPIP.setOnClickListener(this);
        if (surfaceView != null)
            surfaceView.setOnClickListener(this);

        // Pairs the surface with its aspect-ratio container. The same object is handed to the
        // service in playMedia, onResume and onPlayerReady.
        renderingObjects = new RenderingObjects(surfaceView, null, aspectRatioFrameLayout);

        seekBar = rootview.findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Only the drop matters here. The bar holds a percentage (onStatus sets max to 100),
            // which is turned into milliseconds using the duration in the current player's last
            // status.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        if (SlikePlayer3.getPlayerService() != null) {
                            CorePlayer corePlayer = SlikePlayer3.getPlayerService().getCurrentPlayer();
                            if (corePlayer != null && corePlayer.getLastStatus() != null) {
                                long duration = corePlayer.getLastStatus().duration;
                                long newPosition = getPositionByPercent(duration, seekBar.getProgress());

                                corePlayer.seekTo(newPosition);
                            }
                        }

                    } catch (Exception ignored) {
                    }
                }
            });
        }

        // Read before setData so that a failure caught below already knows whether to finish the
        // activity.
        killParent = bundle != null && bundle.getBoolean(KEY_BUNDLE_KILL_PARENT, false);

        // A failed cast, a bad index or an error while starting playback all end in killSelf.
        if (bundle != null && bundle.containsKey(KEY_BUNDLE_DATA))
            try {
                MediaConfig[] config = (MediaConfig[]) bundle.getSerializable(KEY_BUNDLE_DATA);
                int position = bundle.getInt(KEY_BUNDLE_POSITION, 0);
                setData(config, position);
            } catch (Exception ignored) {
                killSelf();
            }
        return rootview;

    }

    /**
     * Multiplying before dividing keeps precision; for example, 120,000 ms at 25 gives 3,000,000 /
     * 100 = 30,000 ms. Integer division truncates any remainder.
     */
    private long getPositionByPercent(long totalDuration, int percent) {
        return totalDuration * percent / 100L;
    }

    /**
     * The toast is shown even when the fragment has no activity. Removing the fragment is
     * attempted only when killParent is false, and any error there is ignored.
     */
    private void killSelf() {
        Toast.makeText(getContext(), R.string.slk_something_went_wrong, Toast.LENGTH_SHORT).show();
        if (getActivity() == null) return;

        if (killParent) getActivity().finish();
        else {
            try {
                getActivity().getSupportFragmentManager().m().q(PlayerFragment.this).i();
            } catch (Exception ignored) {
            }
        }
    }

    public SurfaceView getContentView() {
        return surfaceView;
    }

    public FrameLayout getMainLayout() {
        return mainLayout;
    }

    public View getControlsView() {
        return mControlsView;
    }

    public AspectRatioFrameLayout getAspectRatioFrameLayout() {
        return aspectRatioFrameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration repeats on every resume and is undone in onPause, so status callbacks
        // arrive only while the fragment is in the foreground.
        if (SlikePlayer3.getPlayerService() != null) {
            SlikePlayer3.getPlayerService().addListener(this);
            SlikePlayer3.getPlayerService().setRenderingObject(renderingObjects);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SlikePlayer3.getPlayerService() != null)
            SlikePlayer3.getPlayerService().removeListener(this);
    }

    /**
     * A disabled arrow is drawn at 0.3 alpha. Each of these three methods sets both arrows, so
     * only one can be disabled at a time.
     */
    public void clearDisable() {
        DISABLE = -1;
        if (btnPrev != null) {
            btnPrev.setEnabled(true);
            btnPrev.setAlpha(1.0f);
        }
        if (btnNext != null) {
            btnNext.setEnabled(true);
            btnNext.setAlpha(1.0f);
        }
    }

    public void setPrevDisable() {
        DISABLE = 1;
        if (btnPrev != null) {
            btnPrev.setEnabled(false);
            btnPrev.setAlpha(0.3f);
        }
        if (btnNext != null) {
            btnNext.setEnabled(true);
            btnNext.setAlpha(1.0f);
        }
    }

    public void setNextDisable() {
        DISABLE = 2;
        if (btnNext != null) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
        }
        if (btnPrev != null) {
            btnPrev.setEnabled(true);
            btnPrev.setAlpha(1.0f);
        }
    }

    /**
     * Uses pos as an index into config, so an out-of-range value throws. The title is set from the
     * stream's name when the stream is found, and setSelected lets a marquee-style title scroll.
     * The play call passes the index inside Pair(0, pos).
     */
    public void setData(MediaConfig[] config, long pos) {
        showButton(false);
        Stream stream = ConfigLoader.get().getStream(config[(int) pos].getId());
        if (stream != null && title != null) {
            title.setSelected(true);
            title.setText(stream.getName());
        }
        SlikePlayer3.playMedia(this.renderingObjects, config, new Pair<>(0, pos), this);
    }

    /**
     * Stores the end-of-list flag and switches the play icon between replay and play to match it.
     */
    public void showButton(boolean end) {
        listEnded = end;
        if (btnPlay != null) {
            if (end)
                btnPlay.setImageResource(R.drawable.ic_slike_player_replay);
            else
                btnPlay.setImageResource(R.drawable.exo_controls_play);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button action needs a live player service, except previous and next when an
        // IVideoChange listener is set.
        if (view.getId() == R.id.btn_play) {
            if (SlikePlayer3.getPlayerService() != null) {
                if (listEnded) {
                    SlikePlayer3.getPlayerService().restart();
                    showButton(false);
                } else {
                    SlikePlayer3.getPlayerService().play();
                }
            }

        } else if (view.getId() == R.id.btn_pause) {
            if (SlikePlayer3.getPlayerService() != null) {
                SlikePlayer3.getPlayerService().pause();
            }
        } else if (view.getId() == R.id.btn_prev) {
            if (this.videoChange != null) this.videoChange.onVideoChange(-1);
            else {
                if (SlikePlayer3.getPlayerService() != null) {
                    SlikePlayer3.getPlayerService().playPrevious();
                }
            }
        } else if (view.getId() == R.id.btn_next) {
            if (this.videoChange != null) this.videoChange.onVideoChange(1);
            else {
                if (SlikePlayer3.getPlayerService() != null) {
                    SlikePlayer3.getPlayerService().playNext();
                }
            }
        } else if (view.getId() == R.id.btn_pip) {
            // PiP works only when the host is FullscreenPlayerActivity; in any other host the tap
            // does nothing.
            if (getActivity() instanceof FullscreenPlayerActivity)
                ((FullscreenPlayerActivity) getActivity()).minimize();
        } else if (view.getId() == R.id.surfaceView) {
            if (SlikePlayer3.getPlayerService() != null) {
                launchFullScreen();
            }
        }
    }

    /**
     * CLEAR_TOP reuses an existing FullscreenPlayerActivity in the task instead of stacking a new
     * copy.
     */
    private void launchFullScreen() {
        Intent intent = new Intent(getActivity(), FullscreenPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 999);
    }

    /**
     * Wraps a single config into a one-element array; null is passed on as null, so no data key is
     * stored.
     */
    public static PlayerFragment getPlayer(@Nullable FragmentManager manager,
                                           int contentView, int layout,
                                           boolean killParentOnFailure,
                                           MediaConfig singleData) {
        return getPlayer(manager, contentView, layout, killParentOnFailure, singleData == null ? null : new MediaConfig[]{singleData});
    }

    public static PlayerFragment getPlayer(@Nullable FragmentManager manager,
                                           int contentView, int layout,
                                           boolean killParentOnFailure,
                                           MediaConfig[] data) {

        return getPlayer(manager, contentView, layout, killParentOnFailure, data, 0);
    }

    /**
     * The layout is stored only when it is positive, so zero or negative falls back to the default
     * in onCreateView. The fragment is added only when both the manager and a positive container
     * id are given, and it is returned either way.
     */
    private static PlayerFragment getPlayer(@Nullable FragmentManager manager,
                                            int contentView, int layout,
                                            boolean killParentOnFailure,
                                            MediaConfig[] data, int position) {
        PlayerFragment mediaFragment = new PlayerFragment();
        Bundle bundle = new Bundle();

        if (data != null)
            bundle.putSerializable(KEY_BUNDLE_DATA, data);

        bundle.putBoolean(KEY_BUNDLE_KILL_PARENT, killParentOnFailure);
        bundle.putInt(KEY_BUNDLE_POSITION, position);

        if (layout > 0)
            bundle.putInt(KEY_BUNDLE_LAYOUT, layout);

        mediaFragment.setArguments(bundle);

        if (manager != null && contentView > 0)
            manager.m().c(contentView, mediaFragment, PlayerFragment.class.getName()).i();

        return mediaFragment;
    }

    public SlikePlayer3 getPlayerService() {
        return SlikePlayer3.getPlayerService();
    }

    /**
     * A status id of -10 is ignored completely. Id 17 removes the fragment. Id 8 shows the loader
     * and hides both buttons. Any other id hides the loader, then shows pause for 5 and play
     * otherwise. Every id except -10 then syncs the seek bar.
     */
    @Override
    public void onStatus(int id, Status status) {
        if (id == -10) {
            return;
        }
        if (id == 4) {
            // only the seek bar is updated for this event
        } else if (id == 17) {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().m().q(this).i();
            }
        } else if (id == 8) {
            if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (btnPlay != null && btnPlay.getVisibility() == View.VISIBLE) {
                btnPlay.setVisibility(View.GONE);
            }
            if (btnPause != null && btnPause.getVisibility() == View.VISIBLE) {
                btnPause.setVisibility(View.GONE);
            }

        } else {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            if (id == 5) {
                if (btnPlay != null && btnPlay.getVisibility() == View.VISIBLE) {
                    btnPlay.setVisibility(View.GONE);
                }
                if (btnPause != null && btnPause.getVisibility() == View.GONE) {
                    btnPause.setVisibility(View.VISIBLE);
                }
            } else {
                if (btnPlay != null && btnPlay.getVisibility() == View.GONE) {
                    btnPlay.setVisibility(View.VISIBLE);
                }
                if (btnPause != null && btnPause.getVisibility() == View.VISIBLE) {
                    btnPause.setVisibility(View.GONE);
                }
            }
        }

        if (seekBar != null && status != null) {

            // Forces the max to 100 whenever it differs from the duration, which keeps the bar in
            // percent units to match getPositionByPercent.
            if (seekBar.getMax() != status.duration)
                seekBar.setMax(100);


            // On API 24 and higher the progress change is animated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                seekBar.setProgress(status.playedPerc, true);
            else
                seekBar.setProgress(status.playedPerc);
        }
    }

    @Override
    public void onAdStatus(AdsStatus adsStatus) {
        MediaStatusNotifier.onAdsStatus(PlayerFragment.this, adsStatus);
    }

    @Override
    public void onVideoSizeChanged(int w, int h, int rotation, float ratio) {

    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    /**
     * Reattaches the rendering objects each time the player reports it is ready.
     */
    @Override
    public void onPlayerReady(boolean state) {
        if (state && SlikePlayer3.getPlayerService() != null) {
            SlikePlayer3.getPlayerService().setRenderingObject(this.renderingObjects);
        }
    }


    @Override
    public void onMute(boolean mute) {
        MediaStatusNotifier.setMediaFlag(PlayerFragment.this, mute);
    }

    @Override
    public void onPromptScreenShow() {
        MediaStatusNotifier.onMediaReset(PlayerFragment.this);
    }

    @Override
    public AdObject onAdFor(MediaConfig mediaConfig, int timeInSecs, long totaTimeInSecs) {
        return MediaStatusNotifier.createAdObject(PlayerFragment.this, mediaConfig, timeInSecs, totaTimeInSecs);
    }

    @Override
    public Pair<Integer, FragmentManager> onContainerRequired() {
        // Overlays go into the view with id container, managed by this fragment's child
        // FragmentManager.
        return Pair.create(R.id.container, this.getChildFragmentManager());
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig mediaConfig) {
        return MediaStatusNotifier.createNotificationIntent(PlayerFragment.this, mediaConfig);
    }

    @Override
    public Pair getAuthToken(MediaConfig mediaConfig) {
        return MediaStatusNotifier.getMediaPair(PlayerFragment.this, mediaConfig);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig mediaConfig) {
        return MediaStatusNotifier.getPolicyConfig(PlayerFragment.this, mediaConfig);
    }

    @Override
    public String getMsgForID(int i) {
        return MediaStatusNotifier.getStatusString(PlayerFragment.this, i);
    }

    @Override
    public void onCues(Object cues) {
        MediaStatusNotifier.onMediaData(PlayerFragment.this, cues);
    }

    @Override
    public void onError(SAException ex) {

    }

    /**
     * Lets a host take over previous/next navigation; the offset is -1 for previous and +1 for
     * next.
     */
    public interface IVideoChange {
        void onVideoChange(int offset);
    }

    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    public void addListener(IVideoChange change) {
        this.videoChange = change;
    }

}
