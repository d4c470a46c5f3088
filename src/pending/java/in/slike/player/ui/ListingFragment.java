/*
 * Shows a paged list of media items loaded from the URL given in the fragment's arguments, in one
 * of two layouts. The plain list opens a child PlayerFragment for the tapped row, and the
 * thumbnail list starts playback for the row that settles in view after scrolling. onCreateView
 * binds the views and reads the arguments, then initData connects the view model, adapter, state
 * observers and click handling. lastPosition is shared state: each tap sets it, and the player's
 * next and previous callback steps it and clicks that row again. The retry button and
 * swipe-to-refresh both reload through refreshData.
 */
package in.slike.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.slike.player.ui.models.ItemClickSupport;
import in.slike.player.ui.models.ListItemAdapter;
import in.slike.player.ui.models.ListItemViewModel;
import in.slike.player.ui.models.ListItemViewModelProvider;
import in.slike.player.ui.models.ThumbListItemAdapter;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.network.NetworkState;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;

public final class ListingFragment extends Fragment {
    /**
     * Read from the "url" argument and given to the view model provider; if it is empty,
     * onCreateView calls killSelf and initData never runs.
     */
    private String strCallURL = "";
    /**
     * Holds a ListItemAdapter when layoutType is 0, otherwise a ThumbListItemAdapter; the casts to
     * ThumbListItemAdapter elsewhere hold only in the thumbnail layout.
     */
    private PagedListAdapter adapter;
    private ListItemViewModel itemViewModel;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txtError;
    private Button btnRetry;
    private LinearLayout errorView;
    /**
     * Created on the first plain-list tap and kept, so later taps only replace its data.
     */
    private PlayerFragment playerFragment;
    private FrameLayout fragmentContainer;
    /**
     * 0 selects the plain list; any other value selects the thumbnail list with scroll-driven
     * playback.
     */
    private int layoutType = 0;
    /**
     * Spacing passed to VerticalItemSpaceDecorator, which is added only when this is positive.
     */
    private int itemGap = 0;
    /**
     * Adapter index of the last tapped row; the player callback moves it and clicks the row at the
     * new index.
     */
    private int lastPosition;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by the scroll and attach callbacks; each event clears every pending callback first,
     * so findVisible runs once after events stop.
     */
    private Handler handler = new Handler();


    /**
     * Acts only when the layout manager is a k_2; the lookup is posted to the RecyclerView's queue
     * instead of running inline.
     */
    private void findVisible() {
        RecyclerView.p myLayout = recyclerView.getLayoutManager();
        if (myLayout instanceof androidx.recyclerview.widget.k_2) {
            // loads the first completely visible item, or the first visible one if none is complete
            recyclerView.post(() -> {
                androidx.recyclerview.widget.k_2 layout = (androidx.recyclerview.widget.k_2) myLayout;
                int position = layout.Y1();
                if (position == -1) {
                    position = layout.X1();
                }

                ((ThumbListItemAdapter)adapter).loadVideo(position);
            });
        }


    }

    /**
     * Must run after onCreateView has bound the views and read layoutType, itemGap and strCallURL,
     * because it uses all of them.
     */
    private void initData() {
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views before they are recycled.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        if (itemGap > 0) {
            recyclerView.j(new VerticalItemSpaceDecorator(itemGap));
        }

        // The provider receives the URL, so the view model it builds loads from this source.
        ListItemViewModelProvider provider = new ListItemViewModelProvider(strCallURL);
        itemViewModel = ViewModelProviders.of(this, provider).a(ListItemViewModel.class);
        if (layoutType == 0) {
            adapter = new ListItemAdapter(getContext());
        } else {
            adapter = new ThumbListItemAdapter(getContext());
            // Each scroll event restarts a 500 ms timer, so a fling that fires many events leads
            // to one findVisible call, half a second after the last event.
            recyclerView.n(new RecyclerView.v() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> {
                        findVisible();
                    }, 500);
                }
            });;

            // An attached child restarts the same handler with a shorter 200 ms delay; this also
            // cancels any pending scroll-triggered call, because both callbacks share the handler.
            recyclerView.l(new RecyclerView.r() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View childView) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> {
                        findVisible();
                    }, 200);
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View childView) {

                }
            });
        }
        // Each paged list the view model emits is passed to adapter::submitList, under the view
        // lifecycle owner.
        itemViewModel.itemPagedList.i(getViewLifecycleOwner(), adapter::submitList);
        itemViewModel.getNetworkState().i(getViewLifecycleOwner(), networkState -> {
        });
        // LOADING shows the spinner and hides the error view. Any state other than LOADING or
        // LOADED hides the list and shows the error view, with retry hidden only for EMPTY. LOADED
        // shows the list again if an error had hidden it.
        itemViewModel.getInitialLoadingState().i(getViewLifecycleOwner(), networkState -> {
            if (networkState == NetworkState.LOADING) {
                progressBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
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
                    if (swipeRefreshLayout.getVisibility() == View.GONE) {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Row taps and menu actions both arrive here. lastPosition is stored first so the player
        // callbacks step from it, and a MenuItem in v marks a menu action.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            lastPosition = position;
            MediaConfig mediaConfig = (MediaConfig) adapter.getCurrentList().get(position);
            if (v instanceof MenuItem) {
                MenuItem item = (MenuItem) v;
                if (item.getItemId() == R.id.menu_remove_queue) {
                    itemViewModel.removeItemAt(adapter, position);
                    Toast.makeText(getContext(), "Track removed", Toast.LENGTH_LONG).show();
                } else if (item.getItemId() == R.id.menu_share) {
                    shareData(getContext(), mediaConfig);
                }
            } else {
                if (adapter instanceof ListItemAdapter) {
                    // In the plain list, a tap on the item SlikePlayer3 already reports as playing
                    // is ignored; the ids are compared without regard to case.
                    if (SlikePlayer3.getPlayer() != null && SlikePlayer3.getPlayer().getCurrentPlaying() != null && mediaConfig!=null && SlikePlayer3.getPlayer().getCurrentPlaying().getId().equalsIgnoreCase(mediaConfig.getId()))
                        return;

                    loadDetails(mediaConfig);
                } else {
                    // In the thumbnail list, a tap on the playing item opens full screen at that
                    // position when the player service exists; any other tap passes the position
                    // to loadVideo.
                    if (SlikePlayer3.getPlayerService() != null && SlikePlayer3.getPlayer() != null && SlikePlayer3.getPlayer().getCurrentPlaying() != null && SlikePlayer3.getPlayer().getCurrentPlaying().getId().equalsIgnoreCase(mediaConfig.getId())) {
                        launchFullScreen(position);
                    } else {
                        ((ThumbListItemAdapter) adapter).loadVideo(position);
                    }
                }
            }
        });
    }


    /**
     * Shows an error toast, then passes this fragment to a transaction on the activity's support
     * fragment manager. With no activity, only the toast appears, and exceptions from the
     * transaction are swallowed.
     */
    private void killSelf() {
        Toast.makeText(getContext(), R.string.slk_something_went_wrong, Toast.LENGTH_SHORT).show();
        if (getActivity() == null) {
            return;
        }

        try {
            getActivity().getSupportFragmentManager().m().q( ListingFragment.this).i();
        }catch (Exception ex) {}

    }

    /**
     * onActivityResult looks for request code 999 and the "pos" extra to resume the thumbnail row.
     */
    private void launchFullScreen(int position) {
        Intent intent = new Intent(getActivity(), FullscreenPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pos", position);
        startActivityForResult(intent, 999);

    }


    private void loadDetails(MediaConfig config) {

        showMiniFrag(config);
    }


    /**
     * Shows the list again if an error hid it, then invalidates the data source held by
     * liveDataSource so paging reloads. The swipe spinner stops at once instead of waiting for the
     * reload.
     */
    private void refreshData() {
        if (swipeRefreshLayout.getVisibility() == View.GONE) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        if (itemViewModel != null) {
            itemViewModel.liveDataSource.f().invalidate();
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Builds an ACTION_SEND intent from the Stream that ConfigLoader holds for the item's id: a
     * thumbnail makes it an image share with EXTRA_STREAM, otherwise it is plain text.
     */
    private void shareData(Context context, MediaConfig config) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        Stream stream = ConfigLoader.get().getStream(config.getId());

        if (!TextUtils.isEmpty(stream.getThumb())) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stream.getThumb()));
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("text/plain");
        }

        String tempURL;

        // When the streams map has key 5, that entry's URL is sent as the text; otherwise the
        // description is sent. For example, a stream without key 5 and with description "abc"
        // shares "abc", and a null or empty result adds no text.
        if (stream.getStreams().containsKey(5)) {
            tempURL = stream.getStreams().get(5).getURL();
        } else {
            tempURL = stream.getDesc();
        }

        if (tempURL != null && !tempURL.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, tempURL);
        }

        if (!TextUtils.isEmpty(stream.getName())) {
            shareIntent.putExtra(Intent.EXTRA_TITLE, stream.getName());
        }
        // Lets the receiving app read the thumbnail URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        context.startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    /**
     * The first call creates PlayerFragment with a one-item array under "data", makes the
     * container visible and adds the fragment to R.id.container through the child fragment
     * manager; later calls pass the new item to setData at index 0.
     */
    private void showMiniFrag(MediaConfig mediaConfig) {

        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
            // 1 moves to the next item, -1 to the previous one
            playerFragment.addListener((status) -> {
                try {
                    // Next on the last row shows the button and stops: with 5 rows and
                    // lastPosition 4, showButton(true) is called and no row is clicked. From 2, it
                    // moves to 3 and row 3 is clicked.
                    if (status == 1) {
                        {
                            if (lastPosition == adapter.getCurrentList().size() - 1) {
                                playerFragment.showButton(true);
                                return;
                            }

                            lastPosition += 1;

                            if (lastPosition >= adapter.getCurrentList().size())
                                lastPosition = 0;
                        }
                    } else if (status == -1) {
                        // Previous on the first row does nothing.
                        if (lastPosition == 0)
                            return;

                        lastPosition -= 1;

                        if (lastPosition < 0)
                            lastPosition = 0;
                    }

                    if (recyclerView != null) {
                        // Clicking the row's itemView goes back through the ItemClickSupport
                        // listener, which sets lastPosition again and calls loadDetails; any
                        // exception here is swallowed.
                        recyclerView.f0(lastPosition).itemView.performClick();
                    }
                }catch (Exception ex) {

                }


            });
            MediaConfig[] mediaConfigs = new MediaConfig[1];
            mediaConfigs[0] = mediaConfig;
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mediaConfigs);
            playerFragment.setArguments(bundle);

            fragmentContainer.setVisibility(View.VISIBLE);
            getChildFragmentManager().m().b(R.id.container, playerFragment).i();
        } else {
            playerFragment.setData(new MediaConfig[]{mediaConfig}, 0);
        }

        // Each call applies only one edge state. In a one-item list, lastPosition 0 equals size
        // minus 1, so only next is disabled.
        if (lastPosition == adapter.getCurrentList().size() - 1) {
            playerFragment.setNextDisable();
        } else if (lastPosition == 0) {
            playerFragment.setPrevDisable();
        } else {
            playerFragment.clearDisable();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the thumbnail row at the "pos" extra sent back by the full-screen activity; a
        // value of -1 means no position and ends the call.
        if (requestCode == 999) {
            if (recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.k_2) {
                recyclerView.post(() -> {
                    int position = data.getIntExtra("pos", -1);
                    if (position == -1)
                        return;
                    ((ThumbListItemAdapter) adapter).resume(position);
                });
            }
        }
    }

    /**
     * The retry and swipe listeners are set before the arguments are checked. A missing bundle or
     * an empty "url" calls killSelf and returns the view without initData, leaving the adapter and
     * view model unset.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_recycler_layout, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.error_layout);
        txtError = view.findViewById(R.id.error_txt);
        btnRetry = view.findViewById(R.id.error_btn_retry);
        fragmentContainer = view.findViewById(R.id.container);
        btnRetry.setOnClickListener((v) -> refreshData());
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        Bundle args = getArguments();
        if (args == null) {
            killSelf();
            return view;
        }

        // Missing values default to 0, which gives a plain list with no spacing.
        layoutType = args.getInt("layoutType", 0);
        itemGap = args.getInt("itemGap", 0);

        strCallURL = args.getString("url", "");
        if (TextUtils.isEmpty(strCallURL)) {
            killSelf();
            return view;
        }

        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the click support from the RecyclerView and stops the SlikePlayer3 service each
        // time this fragment's view is destroyed.
        super.onDestroyView();
        ItemClickSupport.removeFrom(recyclerView);
        SlikePlayer3.stopService(getContext());
    }


    /**
     * This and the lifecycle overrides below only call through to Fragment.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
