/*
 * Shows a paged list of audio items loaded from a URL given in the fragment arguments, and plays
 * items in a mini player fragment hosted inside this fragment. Creating the view reads the
 * arguments and posts initData half a second later. initData wires the view model's paged list
 * into the adapter and switches between the progress, error and list views as the initial load
 * state changes. The first successful load, or any row tap, goes through showMiniFrag, which
 * either creates the player from a snapshot of the loaded items or asks the existing one to play
 * another position. Player status callbacks keep currPosition in step with the player's playing
 * index so the old and new rows are redrawn, and status 17 drops the player and clears that state.
 */
package in.slike.player.ui.audio;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.slike.player.ui.R;
import in.slike.player.ui.VerticalItemSpaceDecorator;
import in.slike.player.ui.models.ItemClickSupport;
import in.slike.player.ui.models.ListItemDataSource;
import in.slike.player.ui.models.ListItemViewModel;
import in.slike.player.ui.models.ListItemViewModelProvider;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.network.NetworkState;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.MediaStatusNotifier;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.List;
import java.util.Objects;

public final class AudioListingFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView progressTxt;
    private Button btnRetry;
    private TextView txtError;
    private LinearLayout errorView;

    /**
     * Source URL for the list, read from the "url" argument; an empty value makes the fragment
     * call killSelf instead of loading.
     */
    private String strCallURL = "";
    /**
     * Spacing from the "itemGap" argument, given to VerticalItemSpaceDecorator; zero or less adds
     * no decoration.
     */
    private int itemGap = 0;

    private PagedListAdapter adapter;
    private ListItemViewModel itemViewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler;
    /**
     * Id compared case-insensitively by findIDInVisibleRows; set back to empty when the player
     * reports status 17.
     */
    private String currentID = "";
    /**
     * Null until showMiniFrag first runs, and null again after status 17; whether it is null
     * decides if a tap creates a player or reuses the existing one.
     */
    private AudioMiniPlayer playerFragment;
    /**
     * currPosition is the row last marked as playing, -1 when none; currPositionTmp carries the
     * player's index from the status callback into the posted redraw.
     */
    private int currPosition = -1, currPositionTmp = -1;
    // -10: no status received yet
    private int state = -10;

    /**
     * Scans only the rows from the first to the last completely visible position for an item whose
     * id matches currentID, and stores that row in currPosition. If the item is scrolled off
     * screen, currPosition is left as it was.
     */
    private void findIDInVisibleRows() {

        if(TextUtils.isEmpty(currentID))
            return;

        // Posted so the positions are read after the pending layout pass rather than mid-layout.
        recyclerView.post(() -> {

            LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();

            if(layout == null)
                return;

            AudioItemAdapter adapter= (AudioItemAdapter) this.adapter;

            int lastCompletelyVisibleItemPosition = layout.Y1();
            int firstCompletelyPositionItemPosition = layout.S1();

            // A value of -1 means no row is completely visible, for example in an empty list, so
            // there is nothing to scan.
            if(firstCompletelyPositionItemPosition == -1 || lastCompletelyVisibleItemPosition == -1)
                return;


            for(int j = firstCompletelyPositionItemPosition; j <= lastCompletelyVisibleItemPosition; j++) {

                MediaConfig mediaConfig = adapter.getItemAt(j);

                if(mediaConfig.getId().equalsIgnoreCase(currentID)) {
                    this.currPosition = j;
                    break;
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_recycler_layout, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar = v.findViewById(R.id.progress_bar);
        progressTxt = v.findViewById(R.id.progress_txt);
        errorView = v.findViewById(R.id.error_layout);
        txtError = v.findViewById(R.id.error_txt);
        btnRetry = v.findViewById(R.id.error_btn_retry);
        btnRetry.setOnClickListener(view -> {
            refreshData();
        });
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
        });
        // Main-looper handler, so the delayed initData runs on the UI thread; its pending work is
        // cleared in onDestroyView.
        handler = new Handler(Looper.getMainLooper());

        Bundle bundle = getArguments();

        // With no arguments or an empty url there is nothing to load, so the fragment shows a
        // toast and calls killSelf, but still returns the inflated view.
        if (bundle == null) {
            killSelf();
            return v;
        }
        this.itemGap = bundle.getInt("itemGap", 0);
        this.strCallURL = bundle.getString("url", "");

        if(TextUtils.isEmpty(strCallURL)) {
            killSelf();
            return v;
        }

        // initData runs 500 ms later rather than inline; if the fragment is detached or being
        // removed by then, it returns without setting anything up.
        handler.postDelayed(this::initData, 500l);
        return v;
    }

    private void initData() {
        if(isDetached() || isRemoving())
            return;

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        if(itemGap > 0)
            recyclerView.addItemDecoration(new VerticalItemSpaceDecorator(itemGap));

        // The provider passes strCallURL into the view model, and scoping it to this fragment
        // keeps the same instance across view re-creation.
        itemViewModel = ViewModelProviders.of(this, new ListItemViewModelProvider(strCallURL)).get(ListItemViewModel.class);

        adapter = new AudioItemAdapter(getContext());

        // Each new paged list is handed to the adapter, observed with the view's lifecycle so
        // updates stop once the view is destroyed.
        itemViewModel.itemPagedList.observe(getViewLifecycleOwner(), adapter::submitList);

        itemViewModel.getNetworkState().observe(getViewLifecycleOwner(), networkState -> {
        });
        // LOADING shows the spinner and hides the error view; LOADED restores the list; any other
        // state hides the list and shows the error view, and only EMPTY also hides the retry
        // button.
        itemViewModel.getInitialLoadingState().observe(getViewLifecycleOwner(), networkState -> {
            if (networkState == NetworkState.LOADING) {
                progressBar.setVisibility(View.VISIBLE);
                progressTxt.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);
                if (networkState != NetworkState.LOADED) {
                    btnRetry.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    if (networkState == NetworkState.NETWORK_ERROR) {
                        txtError.setText(R.string.slk_no_internet);
                    } else if (networkState == NetworkState.EMPTY) {
                        txtError.setText(R.string.slk_no_internet);
                        btnRetry.setVisibility(View.GONE);
                    } else {
                        txtError.setText(R.string.slk_no_internet);
                    }
                } else {
                    if (swipeRefreshLayout.getVisibility() == View.GONE)
                        swipeRefreshLayout.setVisibility(View.VISIBLE);

                    // Only when no player exists yet, the first item (position 0) goes to
                    // showMiniFrag, posted so it runs after the current UI work.
                    if(playerFragment == null)
                        recyclerView.post(() -> {
                            showMiniFrag(0);
                        });
                }
            }
        });

        recyclerView.setAdapter(adapter);


        // A row tap either starts a new player at that position or moves the existing player to
        // it.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {

            showMiniFrag(position);

        });
    }

    /**
     * Shows a generic error toast, then passes this fragment to a call chain on the activity's
     * support fragment manager. Any exception from that chain is swallowed, and the chain is
     * skipped when the fragment has no activity.
     */
    private void killSelf() {
        Toast.makeText(getContext(), R.string.slk_something_went_wrong, Toast.LENGTH_SHORT).show();
        if (getActivity() == null) {
            return;
        }
        try {
            getActivity().getSupportFragmentManager().m().q(this).i();
        } catch (Exception e) {
        }
    }

    /**
     * Used by both the retry button and swipe-to-refresh. Before initData has built the view
     * model, this only makes the list visible again; afterwards it invalidates the current data
     * source, so the reload is reported through the initial-load observer.
     */
    private void refreshData() {
        // Brings the list back if an earlier error state hid it.
        if (swipeRefreshLayout.getVisibility() == View.GONE)
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        if (itemViewModel != null) {
            ((ListItemDataSource) Objects.requireNonNull(itemViewModel.liveDataSource.getValue())).invalidate();
            // The swipe spinner is dismissed at once, because the progress bar from the load-state
            // observer shows the reload instead.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The first call copies the adapter's current snapshot into an array and creates the player
     * with it and the start position, so the player gets only the items loaded at that moment.
     * Later calls only call playAt(position).
     */
    private void showMiniFrag(int position) {
        if(playerFragment == null) {
            List<MediaConfig> list = ((AudioItemAdapter) adapter).getSnapshot();

            MediaConfig[] array = new MediaConfig[list.size()];
            list.toArray(array);

            // The player is placed in R.id.container through this fragment's child fragment
            // manager, so it belongs to this fragment.
            playerFragment = AudioMiniPlayer.getPlayer(getChildFragmentManager(), R.id.container, array, position);

            // Most callbacks pass this listener straight to MediaStatusNotifier; only onStatus and
            // onError also update this fragment's UI.
            playerFragment.addListener(new IMediaStatus() {
                @Override
                public void onPlayerReady(boolean ready) {
                    MediaStatusNotifier.setMediaEnabled(this, ready);
                }

                @Override
                public void onPromptScreenShow() {
                    MediaStatusNotifier.onMediaReset(this);
                }

                @Override
                public void onStatus(int statusData, Status data) {
                    if (data != null) {
                        // status 17 closes the mini player
                        if (statusData == 17 && getActivity() != null) {
                            // Runs a call chain on the child fragment manager with the player
                            // fragment, then clears the play state. The old row is copied into pos
                            // before currPosition is reset, so the posted redraw refreshes the row
                            // that was playing.
                            getChildFragmentManager()
                                    .m()
                                    .q(playerFragment)
                                    .j();

                            currentID = "";
                            final int pos =  currPosition;
                            currPosition = -1;
                            playerFragment = null;

                            recyclerView.post(() -> adapter.notifyItemChanged(pos));


                            // Returning here skips the state update, so state keeps the status
                            // received before 17.
                            return;
                        }

                        // Only a status different from the last one triggers a redraw. For
                        // example, if currPosition is 2 and the player reports index 4, rows 2 and
                        // 4 are redrawn and currPosition becomes 4; if the index is still 2, row 2
                        // is redrawn once.
                        if(statusData != state && SlikePlayer3.getPlayer() != null) {
                            currPositionTmp = SlikePlayer3.getPlayer().getCurrentPlayingIndex();

                            recyclerView.post(() -> {
                                if (currPositionTmp != currPosition)
                                    adapter.notifyItemChanged(currPosition);


                                currPosition = currPositionTmp;

                                adapter.notifyItemChanged(currPosition);
                            });
                        }

                        state = statusData;

                    }
                }

                @Override
                public PendingIntent onPendingIntent(MediaConfig config) {
                    return MediaStatusNotifier.createNotificationIntent(this, config);
                }

                @Override
                public AdObject onAdFor(MediaConfig config, int type, long timeRemaining) {
                    return MediaStatusNotifier.createAdObject(this, config, type, timeRemaining);
                }

                @Override
                public void onError(SAException e) {
                    // The toast is posted to the UI thread, showing the exception message or a
                    // generic text when there is none.
                    recyclerView.post(() -> {
                        if (e != null && e.getMessage() != null) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.slk_something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onVolumeChanged(float volume) {
                    MediaStatusNotifier.onMediaVolume(this, volume);
                }

                @Override
                public void onAdStatus(AdsStatus data) {
                    MediaStatusNotifier.onAdsStatus(this, data);
                }

                @Override
                public void onCues(Object data) {
                    MediaStatusNotifier.onMediaData(this, data);
                }

                @Override
                public void onMute(boolean status) {
                    MediaStatusNotifier.setMediaFlag(this, status);
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int degree, float ratio) {
                    MediaStatusNotifier.onMediaProgress(this, width, height, degree, ratio);
                }

                @Override
                public PolicyConfig onPolicyConfig(MediaConfig config) {
                    return MediaStatusNotifier.getPolicyConfig(this, config);
                }

                @Override
                public String getMsgForID(int msgID) {
                    return MediaStatusNotifier.getStatusString(this, msgID);
                }

                @Override
                public Pair getAuthToken(MediaConfig config) {
                    return MediaStatusNotifier.getMediaPair(this, config);
                }

                @Override
                public Pair onContainerRequired() {
                    return MediaStatusNotifier.getPlaybackPair(this);
                }
            });
        }
        else {
            playerFragment.playAt(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so the first status after the fragment returns is compared against
        // -10 and is treated as new.
        state = -10;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the pending initData post and any other queued handler work, so nothing runs
        // against a destroyed view.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);

        ItemClickSupport.removeFrom(recyclerView);
        // The player service is stopped whenever the view is destroyed, not only when the fragment
        // itself is.
        SlikePlayer3.stopService(getContext());
    }
}
