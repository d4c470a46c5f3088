/*
 * Shows a live-TV screen: one horizontal row of live channels, then one horizontal video row per
 * category, with ad rows between them, and a bottom bar for playing live audio. onLoadData fetches
 * the master feed to get urls, then requests the channel feed. The channel response goes through
 * applyChannelData and populateChannelList, which build the rows and send one video request per
 * category. Each video list response is routed back to its row through nestedAdapters, keyed by
 * section uid. A channel click plays only when channelDataSource has a LiveStatus for it;
 * otherwise a location dialog opens, and a broadcast receiver replays the click once visibility
 * data arrives, deferring it until the fragment is resumed. Video plays inline when
 * playVideoOnClick is set and ads are off; otherwise a gallery screen opens. Audio plays through a
 * bound music service that reports back through PlayerCallback and playerListener.
 */
package com.ixvevel.np.shared.exitad;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.data.model.livetv.LiveStatus;
import com.ixvevel.np.data.model.livetv.LiveStatusMap;
import com.ixvevel.np.data.model.livetv.LiveTvFeed;
import com.ixvevel.np.data.model.livetv.Programme;
import com.ixvevel.np.data.model.livetv.ScheduleResponse;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter.Config;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter.ItemClickListener;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.framework.MediaPlayerListener;
import com.ixvevel.np.shared.framework.MusicCommands;
import com.ixvevel.np.shared.framework.MusicNotification;
import com.ixvevel.np.shared.framework.PlaybackReason;
import com.ixvevel.np.shared.framework.PlayerCallback;
import com.ixvevel.np.shared.framework.PlayerErrorType;
import com.ixvevel.np.shared.framework.StreamPlayer;
import com.ixvevel.np.shared.framework.CalveBexMusicService;
import com.ixvevel.np.shared.ibeat.IBeatUtils;
import com.ixvevel.np.shared.adcontrol.ChannelVisibilityManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.livetv.lists.SectionVideosRequest;
import com.ixvevel.np.shared.feed.cards.NewsCardAdapter;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.LocationDialogFragment;
import com.ixvevel.np.shared.ctn.video.PipVideoFragment;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.livetv.lists.LiveTvHeadlineAdapter;
import com.ixvevel.np.shared.livetv.lists.CategoryHeadlineAdapter;
import com.ixvevel.np.shared.livetv.lists.LiveTvAdapter;
import com.ixvevel.np.shared.livetv.lists.SelectionHost;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveTvFragment extends PipVideoFragment implements LiveTvAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, PlayerCallback {
    /**
     * Bundle key written by openVideoGallery and read back by initFromArguments, so the gallery
     * screen restores the category the user came from.
     */
    public final String categoryPositionKey = "key_category_position";
    /**
     * Same string as the literal read in restoreArguments, so the count written by
     * openVideoGallery reaches videoGalleryCount in the new screen.
     */
    public final String galleryCountKey = "video_gallery_count";
    /**
     * Thumbnail requests use their category index as the request type. The channel and schedule
     * branches of onResponseReceived therefore rely on these ids differing from every category
     * index in use.
     */
    private final int requestChannels = 1001;
    private final int requestSchedule = 1003;
    /**
     * Compared with a SingleTypeAdapter's view type to decide whether adapter positions are
     * shifted by one header row.
     */
    private final int viewTypeHeader = 1002;
    /**
     * When true, videos and channels play inline on this screen, a back button and the side
     * container are shown, and the audio bar is attached to the layout. When false, clicks open a
     * gallery screen.
     */
    private boolean playVideoOnClick;
    private int categoryPosition;
    /**
     * Item handed over through FloatingArgs when this screen was opened as a gallery.
     * resumePendingItem plays it once channel data is applied, then clears it.
     */
    private Object pendingItem2;
    private boolean isDeepLink;
    private UrlConfig urls;
    /**
     * Holds only the live-channel headline row. populateChannelList inserts it into concatAdapter
     * at the position the channel feed asks for.
     */
    private BaseDetailAdapter headerAdapter;
    /**
     * Holds the category headline rows and ad rows in display order, and is itself added to the
     * page adapter in addAdapters.
     */
    private BaseDetailAdapter concatAdapter;
    private LiveTvAdapter liveChannelAdapter;
    private ListAdapter<VideoStoryItem> videoAdapter;
    /**
     * Holds only the latest deferred receiver action; a newer broadcast replaces an older one that
     * has not run yet.
     */
    private Runnable pendingAction;
    private LiveTvFeed channelsData;
    /**
     * Adapters of the nested horizontal lists, keyed by section uid.
     */
    private HashMap<String, NetworkRecyclerAdapter> nestedAdapters;
    private boolean adLoaded = false;
    /**
     * Read from the arguments and used by getNeighbourFlags to tell whether a next item exists
     * when no section adapter is active.
     */
    private int videoGalleryCount;
    /**
     * Per-channel playback status. While it is null or lacks a channel, a play request opens the
     * location dialog instead of playing.
     */
    private LiveStatusMap channelDataSource;
    /**
     * Channel and play mode (101 or 102) requested through the arguments; populateChannelList uses
     * them once and then clears the id.
     */
    private String pendingChannelId;
    private int pendingPlayMode;
    private boolean serviceBound = false;
    private ChannelInfo currentChannel;
    /**
     * Mirrors the resumed state from setResumed; pendingAction runs only while this is true.
     */
    private boolean isVisible = true;
    /**
     * Each flag guards its analytics event, so a play or pause is counted once per change of state
     * even when several callbacks report it.
     */
    private boolean audioPlaying, audioPaused;
    private final BroadcastReceiver channelVisibilityReceiver = new BroadcastReceiver() {

        private void handleIntent(Intent intent) {
            // Reread when the deferred action finally runs, because that may be well after the
            // broadcast arrived.
            channelDataSource = ChannelVisibilityManager.getManager(getActivity()).getCachedVisibility();
            if (channelDataSource == null) {
                return;
            }
            // Falls back to the current value when the intent carries no such extra.
            playVideoOnClick = intent.getBooleanExtra("play_video_on_click", playVideoOnClick);
            final String channelId = intent.getStringExtra("channel_id");
            // The default -1 matches neither 101 nor 102, so onItemClick does nothing for an
            // intent without a play mode.
            final int playOption = intent.getIntExtra("channel_item_click", -1);
            if (channelsData != null) {
                ChannelInfo channel = channelsData.findItem(channelId);
                if (channel != null) {
                    LiveTvFragment.this.onItemClick(playOption, channel);
                }
            }

        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts arriving while the fragment is inactive are dropped. Otherwise the work
            // runs now if the fragment is visible, or on the next resume through setResumed.
            if (isActive()) {
                channelDataSource = ChannelVisibilityManager.getManager(context).getCachedVisibility();
                pendingAction = () -> handleIntent(intent);
                runPendingAction();
            }
        }
    };
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection musicServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            // Binding alone does not start audio; play is sent only if StreamPlayer is not already
            // ready.
            if (!StreamPlayer.getInstance().isReady()) {
                MusicCommands.play(getActivity());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    private final MediaPlayerListener playerListener = new MediaPlayerListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The player can call back after the fragment lost its activity or view, so the UI is
            // not touched in that case.
            if (getActivity() == null || getViewHolder() == null) {
                return;
            }
            getViewHolder().playPauseButton.setEnabled(true);

        }


        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {
        }

        // Shows a toast, then releasePlayer(true): the now-playing bar stays visible with a
        // dimmed, unclickable button instead of disappearing.
        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "We're encountering issues with the stream right now. " +
                        "Please try again in sometime", Toast.LENGTH_SHORT).show();
            }

            releasePlayer(true);
        }


    };

    /**
     * Requires currentChannel and the view holder to be set; playLiveAudio sets both before
     * calling. Releasing first removes the previous listeners and binding before new ones are
     * added, and clearing the subtitle override keeps the old programme out of the notification
     * until a schedule response sets a new one.
     */
    private void startLiveAudio(String url) {
        releasePlayer(false);
        MusicNotification.subtitleOverride = null;

        getViewHolder().radioIcon.setImageUrl(currentChannel.getImageUrl(),
                getRequestManager().getImageLoader());
        startPlayerService(url);
        getViewHolder().nowPlayingContainer.setVisibility(View.VISIBLE);
        // If the player is already ready the button shows play; onPlaying later switches it to
        // pause.
        if (StreamPlayer.getInstance().isReady()) {
            getViewHolder().playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    private void loadChannelsDefault() {
        // A deep link counts as a retry, so its channel request gets at most one retry.
        loadChannels(isDeepLink);
    }

    /**
     * Category entries of type 8 become headline rows with a horizontal video list; every other
     * entry becomes an ad row. offset counts only type-8 entries and picks the headline adapter to
     * reuse, creating one when it runs past the existing count. Example: with retry false and
     * type-8 entries at indexes 0, 2 and 3, index 0 loads at once and indexes 2 and 3 each load
     * 100 ms later.
     */
    private void addVideoItems(ArrayList<SectionItem> data, final boolean retry) {
        int offset = 0;
        int existingHeadlines = concatAdapter.getAdapterCount();
        Handler handler = new Handler();
        SectionItem item;
        CategoryHeadlineAdapter headlineAdapter;
        for (int i = 0; i < data.size(); i++) {
            item = data.get(i);
            if (item.getType() == 8) {
                String headlineId = item.getName();
                if (offset < existingHeadlines) {
                    headlineAdapter = (CategoryHeadlineAdapter) concatAdapter.getAdapterAt(offset);
                } else {
                    headlineAdapter = new CategoryHeadlineAdapter();
                    concatAdapter.addAdapter(headlineAdapter);
                    existingHeadlines++;
                }
                // Skip adding a new headline if it has not changed
                if (!headlineId.equals(headlineAdapter.getHeadlineId())) {
                    // existingHeadlines is the 1-based count of headlines so far;
                    // addHorizontalVideoRow compares it with categoryPosition + 1.
                    addHorizontalVideoRow(existingHeadlines, headlineAdapter, item);
                }

                final SectionItem item2 = item;
                // The thumbnail request type becomes this index into data, ad entries included,
                // and onResponseReceived passes it to updatePage.
                final int pos2 = i;
                // Do the first item immediately
                Runnable loadThumb = () -> loadDelayedThumbnail(item2, pos2, retry);

                if (i == 0 || retry) {
                    loadThumb.run();
                } else {
                    handler.postDelayed(loadThumb, 100);
                }
                offset++;
            } else {
                // Each ad row requests its own ad using the entry's slot name and category.
                AdItemAdapter ad = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());
                ad.requestAd(getContext(), publicationId, item.getAdSlotName(), item.getAdCategory());
                concatAdapter.addAdapter(ad);
            }
        }
    }

    private void loadChannels(boolean retry) {
        String url = UserLocationManager.withCountryCode(getActivity(), getSectionUri().toString());
        // The fragment acts as both success and error listener, so the response arrives in
        // onResponseReceived under requestChannels.
        VolleyRequest<?> request = new JsonBodyModelRequest<>(LiveTvFeed.class, url,
                this, this);
        request.setRequestType(requestChannels);
        if (retry) {
            request.setMaxRetries(1);
        }
        dispatchRequest(request);
    }

    /**
     * Used when no LiveStatus is known for a channel. The arguments carry the channel id, play
     * mode and inline flag under the same keys that channelVisibilityReceiver reads back.
     */
    private void showChannelDialog(int playItem, ChannelInfo channel) {
        if (getViewHolder() == null || !isAdded()) {
            return;
        }
        final int floatingArgsIdentifier = FloatingArgs.store(urls);
        final Bundle args = BundleBuilder.putEdition(new Bundle(), publicationId);
        args.putString("channel_id", channel.getChannelId());
        args.putInt("channel_item_click", playItem);
        args.putBoolean("play_video_on_click", playVideoOnClick);
        args.putInt("floatingArgsIdentifier", floatingArgsIdentifier);
        LocationDialogFragment dialog = new LocationDialogFragment();
        dialog.setArguments(args);
        dialog.setUrlConfig(urls);
        // Showing a dialog after the state is saved would throw, so the dialog is skipped then;
        // any other exception from show is only logged.
        if (getActivity() != null && getFragmentManager() != null && isAdded() &&
                !isStateSaved()) {
            try {
                dialog.show(getFragmentManager(), null);
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }
    }

    /**
     * The URL template comes from currentChannel, so currentChannel must be set first;
     * playLiveAudio does that. Example: both {fromdate} and {todate} receive the same current
     * time, and {channelname} receives the channel name passed by the caller.
     */
    private void loadSchedule(String channelId) {

        String scheduleUri = currentChannel.getExtra();
        if (TextUtils.isEmpty(scheduleUri)) {
            return;
        }
        String now = ContentUtils.formatNow("yyyyMMddHHmm");
        scheduleUri = scheduleUri.replace("{channelname}", channelId);
        scheduleUri = scheduleUri.replace("{todate}", now);
        scheduleUri = scheduleUri.replace("{fromdate}", now);

        VolleyRequest<?> request = new JsonBodyModelRequest<>(ScheduleResponse.class, scheduleUri,
                this, this);
        // Marked as requestSchedule so onResponseReceived applies the first programme through
        // updateSchedule.
        request.setRequestType(requestSchedule);
        request.setMaxRetries(1);
        dispatchRequest(request);
    }

    private void runPendingAction() {
        // When not visible the action stays pending for the next resume; after running it is
        // cleared so it runs once.
        if (isVisible) {
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    private void handleItemClick(int position, Object item, NetworkRecyclerAdapter adapter,
                                 RecyclerView.ViewHolder holder, final String highlightCategory) {
        // Sections open directly; videos and channels call onPlayerEnded first, then play inline
        // only when playVideoOnClick is set and ads are disabled, and open the gallery otherwise.
        if (item instanceof DetailSection) {
            DetailSection detailSection = (DetailSection) item;
            openSection(detailSection, null);

        } else if (item instanceof VideoStoryItem || item instanceof ChannelInfo) {
            onPlayerEnded();
            if (playVideoOnClick && !adsEnabled) {
                playVideoItem(adapter, position, (JsonModel) item, true);
            } else {
                openVideoGallery(adapter, position, item, highlightCategory);
            }
        }
    }

    private void applyChannelData(boolean retry) {
        // onLoadData calls this whenever urls is already set, which can happen before any channel
        // feed has arrived.
        if (channelsData == null) {
            return;
        }
        updateProgress(false);
        populateChannelList(retry);
        resumePendingItem();
    }

    /**
     * Builds the horizontal row for one category and registers its adapter under the section uid.
     * That registration is how onResponse routes a VideoListResponse to the right row.
     */
    private void addHorizontalVideoRow(int position, final CategoryHeadlineAdapter headlineAdapter,
                                       final SectionItem sectionTabsItem) {
        final NewsCardAdapter adapter = new NewsCardAdapter(R.layout.item_new_video_horizontal_list, publicationId);
        adapter.setSectionId(sectionTabsItem.getUid());
        // Example: with categoryPosition 0, the first category row (position 1) becomes
        // videoAdapter and the selection host, so next and previous move through that row.
        if (position == categoryPosition + 1 && playVideoOnClick) {
            videoAdapter = adapter;
            setSelectionHost(adapter, sectionIndex);
        }
        Config.Builder configBuilder = Config.Builder.create();
        configBuilder.setLayoutResId(R.layout.item_horizontal_recyclerview_live_category);
        configBuilder.setAdapter(adapter);
        configBuilder.setRecyclerViewId(R.id.recyclerView);
        configBuilder.setClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(HorizontalAdapter adapter, int position, RecyclerView.ViewHolder holder, View view,
                                    RecyclerView parent) {
                onVideoItemClick(headlineAdapter, adapter, position, holder, view, parent);
            }

            @Override
            public void onChildClick(HorizontalAdapter adapter, View ad) {

            }
        });
        Config rowConfig = configBuilder.build();
        // A later section with the same uid replaces the earlier registration.
        nestedAdapters.put(sectionTabsItem.getUid(), rowConfig.getAdapter());
        String headline = MasterFeedManager.getFeedState(getActivity()).getLiveTvWatch();
        headlineAdapter.setHeadline(new DetailSection(sectionTabsItem),
                headline, publicationId.languageId);
        headlineAdapter.setTrailingAdapter(new HorizontalAdapter(rowConfig));
    }

    /**
     * Reads the urls field when the delayed runnable runs, not when it was posted.
     */
    private void loadDelayedThumbnail(SectionItem item, int position, boolean retry) {
        loadThumbnail(urls, item, position, retry);
    }

    /**
     * Flow: look up the channel's LiveStatus, open the dialog with mode 102 if there is none,
     * start audio if the status allows audio and a radio URL exists, and otherwise show the status
     * alert or a fallback message.
     */
    private void playLiveAudio(ChannelInfo channel) {
        if (getViewHolder() == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        LiveStatus status = null;
        // Filled lazily from the cache here, unlike playLiveTv.
        if (channelDataSource == null) {
            channelDataSource = ChannelVisibilityManager.getManager(getActivity()).getCachedVisibility();
        }
        if (channelDataSource != null) {
            if (channel != null) {
                status = channelDataSource.findStatus(channel.getChannelId());
            }
        }
        if (status == null) {
            showChannelDialog(102, channel);
            return;
        }

        final String audioUrl = channel.getRadioUrl();
        if (getViewHolder() != null && status.isAudio() && !TextUtils.isEmpty(audioUrl)) {
            // Pause-on-prepare is set before the old player is released and the new stream starts.
            StreamPlayer.getInstance().setPauseOnPrepare(true);
            releasePlayer(false);
            currentChannel = channel;
            getViewHolder().nowPlayingText.setText(MasterFeedManager.getFeedState(getActivity()).getNowPlaying());
            getViewHolder().playingAtText.setText("");
            // The schedule request uses the channel name as its {channelname} value.
            loadSchedule(channel.getChannelName());
            startLiveAudio(audioUrl);
            final String gaPath = "aud:Live:" + channel.getChannelName();
            AnalyticsTracker.trackDmpEvent(getActivity(), "ua", gaPath);
        } else {
            if (!TextUtils.isEmpty((status.getAlertMessage()))) {
                AppUtils.showToastText(getActivity(), status.getAlertMessage());

            } else {
                AppUtils.showShortToast(publicationId.languageId, getActivity(),
                        MasterFeedManager.getFeedState(getActivity()).getLanguageNoLiveAudio());
            }
        }
    }

    /**
     * Second attempt of scrollToPage after a delay. The default item animator is restored only on
     * this delayed path.
     */
    private void scrollToItem(int position) {
        scrollToPage(position);
        if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {
            getViewHolder().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void onVideoItemClick(CategoryHeadlineAdapter headline, HorizontalAdapter adapter,
                                  int listPosition, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        // The inner RecyclerView's adapter resolves the clicked item and its own sub-adapter
        // through specAt.
        NetworkRecyclerAdapter subAdapter = (NetworkRecyclerAdapter) parent.getAdapter();
        // Index of the clicked row's headline within concatAdapter, or -1 if it is not there;
        // stored as categoryPosition.
        int parentPosition = concatAdapter.getAdapters().indexOf(headline);
        if (headline instanceof CategoryHeadlineAdapter) {
            setCategoryName(headline.getHeadline().source.getName());
        }
        String highlightCategory = headline.getHeadline().source.getName();
        // Clears the previous selection before handleItemClick may select a new one.
        setSelectionHost(null, -1);
        categoryPosition = parentPosition;
        navigationSource = "user-initiated";
        gaPath = "VideoHome/" + headline.getHeadline().source.getUid();
        setEventLabelIfEmpty("videos-tab");
        handleItemClick(listPosition, subAdapter.getItem(listPosition),
                subAdapter.specAt(listPosition).adapter, holder, highlightCategory);
    }

    private void openVideoGallery(NetworkRecyclerAdapter adapter, int position,
                                  Object item, String highlightCategory) {
        int floatingArgsIdentifier = -1;
        // Copies this screen's arguments so edition and related values carry over; the new screen
        // always plays inline because play_video_on_click is forced true.
        final Bundle args = new Bundle(getArguments());
        args.putInt("firstVisiblePosition", position);
        args.putInt(categoryPositionKey, categoryPosition);
        args.putBoolean("play_video_on_click", true);
        args.putString("category_name", highlightCategory);
        if ("LiveTv".equals(highlightCategory)) {
            args.putString("video_source", "LiveTV");
        } else if ("HomeVideos".equals(highlightCategory)) {
            args.putString("video_source", "WatchHome");
        }

        // Only a ListAdapter reports its size, so for other adapters the gallery reads a count of
        // 0.
        if (adapter instanceof ListAdapter<?>) {
            args.putInt(galleryCountKey,
                    ((ListAdapter<?>) adapter).getItemsSize());
        }

        // The item is parked in FloatingArgs and its id passed on; restoreArguments in the new
        // screen reads it into pendingItem2. For other item types the id stays -1.
        if (item instanceof VideoStoryItem) {
            floatingArgsIdentifier = FloatingArgs.store(item);
            args.putString("video_event_label", "videos-tab");
        } else if (item instanceof ChannelInfo) {
            args.putString("live_tv_name", ((ChannelInfo) item).getChannelName());
            floatingArgsIdentifier = FloatingArgs.store(item);
            args.putString("video_event_label", "Live-Tv");
        }
        args.putString("appGaPath", gaPath);
        args.putString("video_screen_path", ContentUrlBuilder.buildUrl(item));
        if (getActivity() != null) {
            SlotConfig slotConfig = MasterFeedManager.getFeedSettings(getActivity()).getCtnSlotConfig();
            // Chooses the ad-capable video screen when an ad should show, and the plain live-TV
            // list screen otherwise.
            if (NativeAdBinder.shouldShowAd(getActivity(), adsEnabled, slotConfig)) {

                FragmentContentActivity.start(getActivity(), args, "ctn_video_fragment", floatingArgsIdentifier);
            } else {
                FragmentContentActivity.start(getActivity(), args, "list_live_tv", floatingArgsIdentifier);
            }
        }
    }

    private void playChannelAfterDelay(ChannelInfo channel) {
        // The video player and audio bar are torn down first; the 300 ms delay lets that finish
        // before audio setup starts.
        hideVideoPlayer(playVideoOnClick);
        hideNowPlaying();
        getHandler().postDelayed(() -> playLiveAudio(channel), 300);
    }

    /**
     * Same status check as playLiveAudio, but it relies on channelDataSource already being filled,
     * and a missing status opens the dialog with mode 101.
     */
    private void playLiveTv(ChannelInfo channel) {
        if (getViewHolder() == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        LiveStatus status = null;
        if (channelDataSource != null) {
            if (channel != null) {
                status = channelDataSource.findStatus(channel.getChannelId());
            }
        }
        if (status == null) {
            showChannelDialog(101, channel);
            return;
        }

        if (getViewHolder() != null && status.isVideo() &&
                !TextUtils.isEmpty(channel.getVideoUrl())) {
            // Inline mode selects the channel in the live row, scrolls to it and plays it;
            // otherwise the gallery opens with category "LiveTv", which sets video_source to
            // LiveTV.
            if (playVideoOnClick) {
                AppsFlyerTracker.getInstance(getActivity().getApplicationContext())
                        .trackEvent("videoLiveTV");
                if (liveChannelAdapter != null) {
                    sectionIndex = liveChannelAdapter.indexOf(channel);
                    setSelectionHost(liveChannelAdapter, sectionIndex);
                    pendingRunnable = getScrollRunnable();
                    pendingRunnable.run();
                }
                gaPath = "VideoHome/LiveTv";
                playVideo(channel, true);
            } else {
                if (liveChannelAdapter != null) {
                    openVideoGallery(liveChannelAdapter,
                            liveChannelAdapter.indexOf(channel), channel, "LiveTv");
                }
            }
        } else {
            if (!TextUtils.isEmpty((status.getVideoMessage()))) {
                AppUtils.showToastText(getActivity(), status.getVideoMessage());
            } else {
                AppUtils.showShortToast(publicationId.languageId, getActivity(),
                        MasterFeedManager.getFeedState(getActivity()).getNoLiveVideo());
            }
        }

    }


    private void playVideoItem(NetworkRecyclerAdapter adapter, int position, JsonModel item,
                               boolean scrollTop) {
        // Clicks pass scrollTop true and make the clicked row the current videoAdapter; next and
        // previous pass false, keeping the current row.
        if (scrollTop && adapter instanceof NewsCardAdapter) {
            videoAdapter = (NewsCardAdapter) adapter;
        }

        sectionIndex = position;

        // Rows of view type 1002 are offset by one
        int dataIndex = (adapter instanceof com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter && ((com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter) adapter).getViewType() == viewTypeHeader) ? position - 1 : position;
        setSelectionHost((SelectionHost) videoAdapter, dataIndex);
        pendingRunnable = getScrollRunnable();
        gaPath = "VideoHome/" + getAnalyticsLabel(videoAdapter);
        playVideo(item, true);
    }


    private void resumePendingItem() {
        if (pendingItem2 != null) {
            // Plays the item with scrollTop false. A channel is selected in the live row; anything
            // else in the video section at sectionIndex.
            final NewsCardAdapter videoSection = getVideoItemAt(sectionIndex);
            if (pendingItem2 instanceof ChannelInfo) {
                setSelectionHost(liveChannelAdapter, sectionIndex);
            } else {
                setSelectionHost(videoSection, sectionIndex);
            }

            pendingRunnable = getScrollRunnable();
            pendingRunnable.run();
            // Cleared after playing so the hand-over item plays once, even though applyChannelData
            // runs on every channel response.
            playVideo((JsonModel) pendingItem2, false);
            pendingItem2 = null;
            scheduleScrollReset();
        }
    }

    /**
     * The request id is the category index, which onResponse passes to updatePage. Index 0 gets
     * HIGH priority so the top row fills first. The cache is disabled so thumbnails are always
     * fetched fresh.
     */
    private void loadThumbnail(UrlConfig urls, SectionItem item, int index, boolean retry) {
        // Country code is added to the section URL, as for the channel feed.
        String uri = UserLocationManager.withCountryCode(getActivity(), item.getSectionUrl());
        SectionVideosRequest request = new SectionVideosRequest(urls, item, uri,
                0.75f, this, this);
        request.setCacheEnabled(false);
        request.setRequestType(index);
        if (index == 0) {
            request.setPriority(VolleyRequest.Priority.HIGH);
        }
        if (retry) {
            request.setMaxRetries(1);
        }
        dispatchRequest(request);
    }

    private NewsCardAdapter getVideoItemAt(int i) {
        return null;
    }


    /**
     * The programme description becomes the notification subtitle and its title fills the
     * playing-at line.
     */
    private void updateSchedule(Programme programme) {
        if (getActivity() != null) {
            MusicNotification.subtitleOverride = programme.getDescription();
            MusicCommands.updateNotification(getActivity());
            if (getViewHolder() != null) {
                getViewHolder().playingAtText.setText(programme.getTitle());

            }
        }
    }

    private void populateChannelList(boolean retry) {
        // Rows are built only once: if concatAdapter already has any adapter, later channel
        // responses, refreshes included, leave the layout as it is.
        if (concatAdapter != null && concatAdapter.getAdapters() != null &&
                concatAdapter.getAdapters().size() >= 1) {
            return;
        }
        videoAdapter = null;

        final LiveTvHeadlineAdapter headlineAdapter = new LiveTvHeadlineAdapter();
        headerAdapter.clearAdapters();
        headerAdapter.addAdapter(headlineAdapter);
        concatAdapter.clearAdapters();
        Config.Builder configBuilder = Config.Builder.create();
        configBuilder.setLayoutResId(R.layout.item_horizontal_recyclerview_live);
        configBuilder.setAdapter(liveChannelAdapter);
        configBuilder.setRecyclerViewId(R.id.recyclerView);
        configBuilder.setClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(HorizontalAdapter adapter, int position, RecyclerView.ViewHolder holder, View view,
                                    RecyclerView parent) {
                // Taps on the live row always use mode 101, the video path of onItemClick.
                LiveTvFragment.this.onItemClick(101,
                        liveChannelAdapter.getItem(position));
            }

            @Override
            public void onChildClick(HorizontalAdapter adapter, View ad) {

            }
        });
        Config rowConfig = configBuilder.build();
        String headline = MasterFeedManager.getFeedState(getActivity()).getLiveTvHeadline();
        headlineAdapter.showHeadline(headline, publicationId.languageId);
        headlineAdapter.setTrailingAdapter(new HorizontalAdapter(rowConfig));
        // The channel list is refreshed each time rows are built, before the category rows and the
        // pending channel are handled.
        liveChannelAdapter.replaceAll(channelsData.getItems());

        ArrayList<SectionItem> sections = new ArrayList<>(channelsData.getCategories().values());
        addVideoItems(sections, retry);
        // A channel id from the arguments plays once. findItem may return null, which onItemClick
        // ignores.
        if (!TextUtils.isEmpty(pendingChannelId)) {
            ChannelInfo channel = channelsData.findItem(pendingChannelId);
            onItemClick(pendingPlayMode, channel);
            pendingChannelId = null;
        }
        // The live header goes at the feed's position, capped at the row count. Example: with 5
        // rows, position 2 inserts it third; position 9 appends it at index 5.
        int position = concatAdapter.getAdapterCount();
        if (position >= channelsData.getPosition()) {
            position = channelsData.getPosition();
        }

        concatAdapter.addAdapterAt(position, headerAdapter);
    }

    @Override
    public void onRefresh() {
        // Passing true limits the channel request to one retry and makes category thumbnails load
        // without delay.
        loadChannels(true);

    }

    @Override
    protected void playNextVideo() {
        // Falls back to the base class's current section adapter, cast to a video list, when no
        // row has been chosen here.
        if (videoAdapter == null && currentSectionAdapter != null) {
            videoAdapter = (ListAdapter<VideoStoryItem>) currentSectionAdapter;
        }
        // Example: with sectionIndex 4 and 5 items, nothing plays because index 5 is out of range.
        if (videoAdapter != null && (sectionIndex + 1) < videoAdapter.getItemCount()) {
            playVideoItem(videoAdapter, sectionIndex + 1,
                    videoAdapter.getItem(sectionIndex + 1), false);
        }

    }

    @Override
    public void onItemClick(int clickPosition, ChannelInfo channel) {
        // Mode 102 plays audio after the delay, or shows the no-audio message if the channel has
        // no audio; mode 101 hides the audio bar and plays video. Any other mode, or a null
        // channel, does nothing.
        if (channel != null && clickPosition == 102) {
            if (channel.isAudio()) {
                playChannelAfterDelay(channel);
                AnalyticsTracker.trackEventWithCategory(getActivity(), "LiveAudio-" + channel.getChannelName(),
                        "play", "thumbnail");
                AppsFlyerTracker.getInstance(getActivity()).trackEvent("live.audio");
            } else {
                AppUtils.showShortToast(publicationId.languageId, getActivity(),
                        MasterFeedManager.getFeedState(getActivity()).getLanguageNoLiveAudio());
            }
        } else if (channel != null && clickPosition == 101) {
            hideNowPlaying();
            playLiveTv(channel);
        }
    }

    @Override
    protected boolean[] getNeighbourFlags(int position) {
        // Index 0 marks that a previous item exists and index 1 that a next item exists. The live
        // row never has neighbours.
        boolean[] flags = new boolean[2];
        if (currentSectionAdapter instanceof LiveTvAdapter) {
            hidePrevNext();
            showPrevNext();
            return flags;
        } else {
            if (currentSectionAdapter == null) {
                // Example with videoGalleryCount 5: position 0 gives only next, position 2 gives
                // both, and position 4 gives only previous.
                if (position <= 0) {
                    flags[1] = true;
                    hidePrevNext();
                    showPrevNext();
                } else {
                    flags[0] = true;
                    hidePrevNext();
                    if (position < videoGalleryCount - 1) {
                        flags[1] = true;
                        showPrevNext();
                    } else {
                        showPrevNext();
                    }
                }
                return flags;
            } else {
                return super.getNeighbourFlags(position);
            }
        }
    }

    @Override
    public void onPaused() {
        // Player callbacks can arrive without a usable view, so they return early.
        if (isUiUnavailable()) {
            return;
        }
        getViewHolder().playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        // Counts the pause once per change of state, using the same flags as onPlaying and
        // onClick.
        if (currentChannel != null && !audioPaused) {
            audioPaused = true;
            audioPlaying = false;
            AnalyticsTracker.trackEventWithCategory(getActivity(), "LiveAudio-" + currentChannel.getChannelName(),
                    "pause", "Notification_Player");
        }

    }

    @Override
    protected void onRequestError(int requestId) {
        super.onRequestError(requestId);
        // Clears the loading state so a failed request does not leave progress showing.
        hideProgressState();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        if (liveChannelAdapter != null) {
            // Rebinds every channel cell so they lay out again for the new orientation.
            liveChannelAdapter.notifyItemRangeChanged(0, liveChannelAdapter.getItemCount());
        }

    }

    @Override
    public void onStopped() {
        if (getViewHolder() == null || getActivity() == null) {
            return;
        }
        getViewHolder().playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        // Rebinds channel cells so any playing indicator is cleared, then hides the audio bar.
        if (liveChannelAdapter != null) {
            liveChannelAdapter.notifyDataSetChanged();
        }
        getViewHolder().nowPlayingContainer.setVisibility(View.GONE);
        if (currentChannel != null) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), "LiveAudio-" + currentChannel.getChannelName(),
                    "close", "Notification_Player");
        }
    }

    @Override
    protected void onLoadData() {


        // On the first load the master feed supplies adsEnabled and urls before channels are
        // requested. The callback checks urls and the activity again, since it may arrive after
        // urls was set or the fragment was detached. The error callback does nothing, so urls
        // stays null and a later onLoadData call starts the feed load again.
        if (urls == null) {
            getMasterFeedManager().loadFeed(new AdConfigListener() {
                @Override
                public void onRootFeedLoaded(AppConfig config) {
                    if (config.getPubSpecific() != null) {
                        adsEnabled = config.getPubSpecific().isPrimaryAdsEnabled();
                    }
                    if (urls == null && getActivity() != null) {
                        urls = config.getUrls();
                        loadChannelsDefault();

                    }
                }

                @Override
                public void onRootFeedError(VolleyError error) {

                }
            });
        } else {
            // Later loads reuse the stored channel data instead of fetching again.
            applyChannelData(false);
        }
    }

    @Override
    protected VolleyRequest<?> prepareRequest(VolleyRequest request) {
        // For the channel request type a fresh channel request is dispatched before the base class
        // prepares the given one.
        if (request.getRequestType() == requestChannels) {
            loadChannels(false);
        }
        return super.prepareRequest(request);
    }


    @Override
    public BottomNavHolder getViewHolder() {
        return (BottomNavHolder) super.getViewHolder();
    }

    @Override
    protected String getDefaultTitle() {
        return "video";
    }

    @Override
    protected boolean hasBackButton() {
        // A back button is shown only in inline-play mode, that is, on the gallery screen opened
        // by openVideoGallery.
        return playVideoOnClick;
    }

    @Override
    protected RecyclerHolder createViewHolder(View v) {
        return new BottomNavHolder(v, R.id.recyclerView);
    }

    @Override
    protected void playVideo(JsonModel item, boolean scrollTop) {
        // Audio and video never play together: the audio bar is torn down before any video starts.
        hideNowPlaying();
        super.playVideo(item, scrollTop);
    }


    @Override
    protected void onViewReady(RecyclerHolder viewHolder, Bundle savedInstanceState) {
        super.onViewReady(viewHolder, savedInstanceState);
        final BottomNavHolder holder = getViewHolder();
        // Swipe refresh is turned off here even though the listener is still set.
        holder.swipeRefresh.setRefreshing(false);
        holder.swipeRefresh.setEnabled(false);
        holder.swipeRefresh.setOnRefreshListener(this);
        // hold listeners for controls
        holder.playPauseButton.setOnClickListener(this);
        holder.stopButton.setOnClickListener(this);
        // Progress stays visible until the first category video list arrives and sets adLoaded.
        updateProgress(!adLoaded);
        holder.getRecyclerView().setScrollingTouchSlop(40);
        if (playVideoOnClick) {
            getViewHolder().sideContainer.setVisibility(View.VISIBLE);
        } else {
            getViewHolder().sideContainer.setVisibility(View.GONE);
        }

        AppUtils.applyLanguage(this, messageView, publicationId.languageId);
        // The side view and banner ad appear only when a hand-over item is waiting to play.
        if (pendingItem2 == null) {
            setSideViewVisibility(View.GONE);
        } else {
            setSideViewVisibility(View.VISIBLE);
            loadBannerAd();
        }
    }

    @Override
    protected int getNavigationIcon() {
        return com.ixvevel.np.shared.appwidget.WidgetDrawables.getBackArrowIcon(getActivity());
    }

    @Override
    protected void hideVideoPlayer(boolean fullCleanup) {
        super.hideVideoPlayer(fullCleanup);
        // Clearing the selection host removes the highlight from whichever row was playing.
        setSelectionHost(null, -1);
    }

    @Override
    public void onItemClick(int listPosition, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        // The spec maps a flat position in the page adapter to the sub-adapter and its start
        // position.
        NetworkRecyclerAdapter.ItemSpec spec = getRecyclerAdapter().specAt(listPosition);
        NetworkRecyclerAdapter adapter = spec.adapter;
        final int adapterPosition = spec.startPosition;

        // Rows of view type 1002 are offset by one
        int position = (adapter instanceof com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter && ((com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter) adapter).getViewType() == viewTypeHeader) ? adapterPosition + 1 : adapterPosition;
        // Example: listPosition 5 with position 3 gives categoryPosition 5 + (5 − 3) = 7;
        // listPosition 0 always gives 0.
        categoryPosition = listPosition != 0
                ? listPosition + (listPosition - position) : 0;
        navigationSource = "user-initiated";
        gaPath = "VideoHome/" + getAnalyticsLabel(adapter);
        setEventLabelIfEmpty("videos-tab");
        // The item is read at spec.startPosition, not at the shifted position.
        handleItemClick(position, adapter.getItem(spec.startPosition), adapter, holder,
                "HomeVideos");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_tv;
    }

    @Override
    protected void addAdapters(BaseDetailAdapter concat) {
        // Order fixes the page: the ad item first, then the category rows with the live header,
        // then whatever the base class adds.
        concat.addAdapter(getAdItemAdapter());
        concat.addAdapter(concatAdapter);

        super.addAdapters(concat);
        // Section decoration is added only in inline-play mode.
        if (playVideoOnClick) {
            addSectionDecoration(concat);
        }
    }

    @Override
    public void onPlaying() {
        if (isUiUnavailable()) {
            return;
        }
        getViewHolder().playPauseButton.setImageResource(R.drawable.ic_pause_white_48dp);
        // Counts the play once per change of state and resets the paused flag so the next pause is
        // counted too.
        if (currentChannel != null && !audioPlaying) {
            audioPlaying = true;
            audioPaused = false;
            AnalyticsTracker.trackEventWithCategory(getActivity(), "LiveAudio-" + currentChannel.getChannelName(),
                    "play", "Notification_Player");
            AppsFlyerTracker.getInstance(getActivity()).trackEvent("live.audio");
        }
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        hideProgressState();
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        // This screen builds its lists itself in populateChannelList, so the base class gets no
        // item adapter and no request of its own.
        return null;
    }

    @Override
    protected VolleyRequest<?> createRequest(int id, Uri args) {
        return null;
    }

    private void hideNowPlaying() {
        // The notification is always removed. The bar is torn down only after a channel has played
        // and while the bar is visible; the view holder must exist by then.
        MusicCommands.removeNotification(getActivity());

        if (currentChannel != null) {
            liveChannelAdapter.notifyDataSetChanged();
            if (getViewHolder().nowPlayingContainer.getVisibility() == View.VISIBLE) {
                releasePlayer(false);
                getViewHolder().nowPlayingContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public String getChannelName() {
        return "Channel";
    }

    @Override
    public void onClick(View view) {
        BottomNavHolder holder = getViewHolder();
        if (holder == null) {
            return;
        }
        navigationSource = "user-initiated";
        setEventLabelIfEmpty("videos-tab");
        // The button toggles on StreamPlayer's actual state, not on the audioPlaying flag.
        if (view == holder.playPauseButton) {
            if (StreamPlayer.getInstance().isPlaying()) {
                MusicCommands.playPause(getActivity(), PlaybackReason.MEDIA_BUTTON_TAP);

                if (currentChannel != null) {
                    AnalyticsTracker.trackEventWithCategory(getActivity(), "LiveAudio-" + currentChannel.getChannelName(),
                            "pause", "Player");
                    audioPaused = true;
                    audioPlaying = false;
                }
            } else {
                // An exception from starting playback is logged, and the analytics and flags for
                // play are then skipped.
                try {
                    MusicCommands.play(getActivity());
                    if (currentChannel != null) {
                        AnalyticsTracker.trackEventWithCategory(getActivity(),
                                "LiveAudio-" + currentChannel.getChannelName(),
                                "play", "Player");
                        AppsFlyerTracker.getInstance(getActivity()).trackEvent("live.audio");
                        audioPlaying = true;
                        audioPaused = false;
                    }
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            }
        } else if (view == holder.stopButton) {
            if (currentChannel != null) {
                AnalyticsTracker.trackEventWithCategory(getActivity(), "LiveAudio-" + currentChannel.getChannelName(),
                        "close", "Player");
            }
            // Stop removes the notification and hides the bar, but only after the close event is
            // tracked.
            hideNowPlaying();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Resets the button, stops earlier playback and swaps listeners under one key, so only one
     * pair stays registered. The stream URL and channel id are stored in preferences, then the
     * service is bound on the application context. onServiceConnected then sends play if the
     * player is not ready.
     */
    private void startPlayerService(String url) {
        getViewHolder().playPauseButton.setImageAlpha(255);
        getViewHolder().playPauseButton.setClickable(true);
        MusicCommands.stop(getActivity());
        MusicCommands.removeActivityListener("LISTENER_KEY_PLAYER_ACTIVITY");
        MusicCommands.removeServiceListener("LISTENER_KEY_PLAYER_ACTIVITY");

        SharedPreferences.Editor editor = PrefsHelper.getPrefs(getActivity()).edit();
        editor.putString("liveaudiourl", url);
        editor.putString("livechannelid", currentChannel.getChannelId());
        editor.apply();
        final Intent playerIntent = new Intent(getActivity(), CalveBexMusicService.class);
        MusicCommands.addActivityListener("LISTENER_KEY_PLAYER_ACTIVITY", this);
        MusicCommands.addServiceListener("LISTENER_KEY_PLAYER_ACTIVITY",
                playerListener);

        getActivity().getApplicationContext().bindService(playerIntent, musicServiceConnection,
                Context.BIND_AUTO_CREATE);
    }


    /**
     * Arguments must be read before super.onCreate so publicationId, playVideoOnClick, categoryPosition
     * and sectionIndex are set when the base class starts using them; restoring the floating item
     * and registering the receiver come after.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initFromArguments(getArguments());
        super.onCreate(savedInstanceState);
        restoreArguments(getArguments());

    }


    @Override
    public void onDestroy() {
        // Undoes the registration done in restoreArguments.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(channelVisibilityReceiver);
        super.onDestroy();
    }


    private void restoreArguments(Bundle arguments) {
        // Without arguments this also skips creating nestedAdapters and registering the receiver.
        if (arguments == null) {
            return;
        }
        // Default id 0 is used when none was passed; any retrieved item other than a video or
        // channel is ignored.
        final int floatingArgsIdentifier = arguments.getInt("floatingArgsIdentifier", 0);
        Object item = FloatingArgs.retrieve(floatingArgsIdentifier);
        if (item instanceof VideoStoryItem || item instanceof ChannelInfo) {
            pendingItem2 = item;
        }
        // Created here, after super.onCreate, and required by addHorizontalVideoRow and
        // onResponseReceived.
        nestedAdapters = new HashMap<>();
        videoGalleryCount = arguments.getInt("video_gallery_count");
        pendingChannelId = arguments.getString("play_radio_or_audio_channel_id");
        pendingPlayMode = arguments.getInt("play_radio_or_audio");
        isDeepLink = arguments.getBoolean("is_deeplink", false);
        channelDataSource = ChannelVisibilityManager.getManager(getActivity()).getCachedVisibility();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(channelVisibilityReceiver, new IntentFilter("ACTION_CHANNEL_VISIBILITY_FETCHED"));

        // The section starts neither loading nor in an error state; onResponseReceived moves it to
        // -1 once rows exist.
        getSectionObject().setLoading(false);
        getSectionObject().setState(0);

    }


    private void initFromArguments(Bundle arguments) {
        // Navigation source and event label are set even when there are no arguments.
        navigationSource = "user-initiated";
        setEventLabelIfEmpty("videos-tab");
        if (arguments != null) {
            publicationId = BundleBuilder.getEdition(arguments);
            playVideoOnClick = arguments.getBoolean("play_video_on_click", false);
            categoryPosition = arguments.getInt(categoryPositionKey);
            sectionIndex = arguments.getInt("firstVisiblePosition");
        }

        // The three adapters are created on every path, so later code can use them without null
        // checks.
        liveChannelAdapter = new LiveTvAdapter(publicationId, this);
        concatAdapter = new BaseDetailAdapter();
        headerAdapter = new BaseDetailAdapter();
    }

    @Override
    public void onError2(String errorMessage, PlayerErrorType errorType) {
        String message = MasterFeedManager.getFeedState(getActivity()).getLiveStreamingErrorToast();
        // The network message replaces the streaming message when the error is a network error or
        // NetworkManager is not ready.
        if (errorType == PlayerErrorType.NETWORK_ERROR || !NetworkManager.getInstance().isReady()) {
            message = MasterFeedManager.getFeedState(getActivity()).getNetworkErrorToastMessage();
        }

        AppUtils.showShortToast(publicationId.languageId, getActivity(),
                message);
        liveChannelAdapter.notifyDataSetChanged();
        // Passing true keeps the bar visible with a disabled button after the error.
        releasePlayer(true);
    }

    @Override
    public void onNextClicked() {
        navigationSource = "user-initiated";
        setEventLabelIfEmpty("videos-tab");
        playNextVideo();
    }

    @Override
    protected void scrollToPage(int position) {
        if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {
            // The item animator is turned off while jumping. If the list is mid-layout, the jump
            // is retried after one second through scrollToItem, which calls this again and
            // restores the animator.
            getViewHolder().getRecyclerView().setItemAnimator(null);
            if (getViewHolder().getRecyclerView().isComputingLayout()) {
                getHandler().postDelayed(() -> scrollToItem(position), 1000);
            } else {
                getViewHolder().getRecyclerView().getLayoutManager().scrollToPosition(position);
            }
        }
    }

    @Override
    public void onPreviousClicked() {
        navigationSource = "user-initiated";
        setEventLabelIfEmpty("videos-tab");
        // Same fallback to the current section adapter as playNextVideo.
        if (videoAdapter == null && currentSectionAdapter != null) {
            videoAdapter = (ListAdapter<VideoStoryItem>) currentSectionAdapter;
        }
        if (videoAdapter != null) {
            int position = sectionIndex;
            // Example: at sectionIndex 0 nothing happens; at 3, item 2 plays.
            if (position > 0) {
                position--;
                playVideoItem(videoAdapter, position, videoAdapter.getItem(position), false);
            }
        }
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object data) {
        final VolleyRequest<?> request = response.rawResponse.request;
        // Only POST responses clear the progress state here.
        if (request.getMethod() == Request.Method.POST) {
            hideProgressState();
        }
        int requestId = response.rawResponse.request.getRequestType();

        if (requestId == requestChannels) {
            channelsData = (LiveTvFeed) data;
            // True for responses from the network, false for cached ones. Example: a fresh
            // response makes category thumbnails load at once with one retry; a cached one
            // staggers them by 100 ms.
            applyChannelData(!response.rawResponse.isFromCache());
        } else if (data instanceof VideoListResponse) {
            // The first video list turns off progress for good, since setResumed and onViewReady
            // check adLoaded.
            adLoaded = true;
            updateProgress(false);
            SectionItem section = ((SectionVideosRequest) request).getSection();
            VideoListResponse storyDetail = (VideoListResponse) data;
            // A response whose section uid has no registered row updates nothing but is still
            // reported to IBeatUtils.
            ListAdapter<VideoStoryItem> adapter = (ListAdapter<VideoStoryItem>) nestedAdapters
                    .get(section.getUid());
            if (adapter != null) {
                adapter.replaceAll(storyDetail.getItems());
                pendingRunnable = getScrollRunnable();
                pendingRunnable.run();
            }
            IBeatUtils.reportModel(getActivity(), storyDetail);
        } else if (requestId == requestSchedule) {
            // Uses the first programme only; a schedule with none leaves the subtitle unset.
            ArrayList<Programme> programmes = ((ScheduleResponse) data).getProgrammes();
            if (programmes != null && !programmes.isEmpty()) {
                updateSchedule(programmes.get(0));
            }
        }

        // Once any row exists the section leaves its initial state, whichever request just
        // answered.
        if (concatAdapter.getItemCount() > 0) {
            getSectionObject().setState(-1);
        }

        // For thumbnail requests this id is the category index; for the others it is the fixed
        // request type.
        getSectionObject().updatePage(requestId);

    }

    @Override
    protected boolean shouldIgnoreResponse(NetworkResponse response) {
        return false;
    }

    @Override
    protected boolean showsLoadMore() {
        return false;
    }


    @Override
    protected void setResumed(boolean resumed) {
        // Set before calling super so pendingAction sees the new visibility when it runs below.
        isVisible = resumed;
        super.setResumed(resumed);
        if (resumed) {
            runPendingAction();
            // Progress is shown again on resume while no video list has arrived yet.
            updateProgress(!adLoaded);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Shows the bar with a pause icon while the stream loads, and rebinds channel cells.
     */
    @Override
    public void onLoading() {
        if (isUiUnavailable()) {
            return;
        }
        getViewHolder().nowPlayingContainer.setVisibility(View.VISIBLE);
        getViewHolder().playPauseButton.setImageResource(R.drawable.ic_pause_white_48dp);
        if (liveChannelAdapter != null) {
            liveChannelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSelection(int position) {
        // The live row has no prev/next, so the controls are only reset; other adapters use the
        // base behaviour.
        if (currentSectionAdapter instanceof LiveTvAdapter) {
            hidePrevNext();
            showPrevNext();
        } else {
            super.updateSelection(position);
        }
    }

    @Override
    protected boolean isErrorReportable() {
        return true;
    }

    @Override
    protected boolean shouldSkipAds() {
        return false;
    }

    @Override
    protected String getCustomScreenPath() {
        return "Watch/Channel";
    }


    /**
     * showImageView true keeps the bar with the button dimmed to alpha 128 and unclickable; false
     * hides the bar. Listeners are always removed, but the service is stopped and unbound only
     * while bound, and serviceBound is cleared first so a second call skips the unbind.
     */
    public void releasePlayer(boolean showImageView) {
        if (getActivity() == null || getViewHolder() == null) {
            return;
        }
        if (getViewHolder().nowPlayingContainer.getVisibility() == View.VISIBLE) {
            if (showImageView) {
                getViewHolder().playPauseButton.setImageAlpha(128);
                getViewHolder().playPauseButton.setClickable(false);
            } else {
                getViewHolder().nowPlayingContainer.setVisibility(View.GONE);
            }
        }
        MusicCommands.removeActivityListener("LISTENER_KEY_PLAYER_ACTIVITY");
        MusicCommands.removeServiceListener("LISTENER_KEY_PLAYER_ACTIVITY");
        // Unbind from the service
        if (serviceBound) {
            MusicCommands.stop(getActivity());
            serviceBound = false;
            getActivity().getApplicationContext().unbindService(musicServiceConnection);
        }

    }

    @Override
    public void onWarning(String message, int code) {

    }

    private void loadBannerAd() {
        if (getViewHolder() == null) {
            return;
        }
        try {

            // Takes the first non-empty value from the two ad-section parts and sectionAdCode; any
            // exception during setup is only logged.
            String bannerAdUnit = ContentUtils.firstNonEmpty(getAdSection().getFirst(),
                    getAdSection().getSecond(), sectionAdCode);
            getViewHolder().adLoader.setup(getAdManager(), bannerAdUnit, sectionAdCode, 4);
        } catch (Exception e) {
            AppLogger.printException(e);
        }


    }


    /**
     * Holds the audio bar views. The bar is inflated separately and put into ll_data, replacing
     * its children, only in inline-play mode; otherwise these views are never attached to the
     * screen.
     */
    private class BottomNavHolder extends PipVideoFragment.VideoViewHolder {

        private final LanguageFontTextView nowPlayingText;
        private final TextView playingAtText;
        private final ImageView playPauseButton;
        private final ImageView stopButton;
        private final View nowPlayingContainer;
        private final NPNetworkImageView radioIcon;

        BottomNavHolder(View v, int recyclerViewId) {
            super(v, recyclerViewId, LiveTvFragment.this);
            View view = View.inflate(v.getContext(), R.layout.np_tv_bottom_nav_layout, null);
            nowPlayingContainer = view.findViewById(R.id.ll_radioPlaying);
            radioIcon = view.findViewById(R.id.icon_Radio_Chanel);
            nowPlayingText = view.findViewById(R.id.tv_now_playing);
            playingAtText = view.findViewById(R.id.tv_playingAt);
            playPauseButton = view.findViewById(R.id.ic_play_pause);
            stopButton = view.findViewById(R.id.ic_stop_audio);
            if (playVideoOnClick) {
                // Inline mode removes the list's bottom padding.
                getRecyclerView().setPadding(getRecyclerView().getPaddingLeft(),
                        getRecyclerView().getPaddingTop(), getRecyclerView().getPaddingRight(), 0);
            }

            if (playVideoOnClick) {
                ViewGroup llData = v.findViewById(R.id.ll_data);
                llData.removeAllViews();
                llData.addView(view);
            }


            nowPlayingText.setLanguage(publicationId.languageId);
            // The bar starts hidden; startLiveAudio and onLoading show it.
            nowPlayingContainer.setVisibility(View.GONE);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // A one-column vertical grid stacks the headline rows like a plain vertical list.
            return new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false);
        }

    }

}
