/*
 * Plays one item and lists recommendations under it, keeping a stack of earlier items so the user
 * can step back. Each list request path is built from ctnId, a random session id that is saved and
 * restored with the fragment state, the back stack depth, a stored mapping preference and the
 * page. Clicking a list item or Next pushes the current item onto the stack, fires a click on its
 * Cm data, shows the new item and reloads from page 0. Previous pops the stack and reloads, or
 * finishes the activity when the stack is empty. Arguments read in onCreate choose the first item
 * that onViewReady shows.
 */
package com.ixvevel.np.shared.ctn.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmManager;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.article2.VideoItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.feed.cards.CmItemAdapter;
import com.ixvevel.np.shared.feed.cards.NewsCardAdapter;
import com.ixvevel.np.shared.livetv.lists.TitleHeaderAdapter;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.ixvevel.np.core.fragment.RecyclerFragment;

import app.request.PageModelRequest;

import java.security.SecureRandom;
import java.util.Stack;

public class RecommendationListFragment extends VideoListFragment {

    /**
     * Created on first use by getRelatedAdapter; each response's items replace its contents, and
     * its first item is what Next plays.
     */
    private NewsCardAdapter videoAdapter;
    private TitleHeaderAdapter youMayLikeAdapter;
    private ChannelInfo selectedItem;
    /**
     * Created in onCreate; its size is part of the request path, and a non-empty stack makes
     * Previous pop instead of finishing.
     */
    private Stack<Object> backStack;
    /**
     * The item on show, either a ChannelInfo or a JsonModel such as VideoStoryItem; it decides
     * which prev/next controls appear and is what gets pushed onto backStack.
     */
    private Object currentItem2;
    private boolean showYouMayLike;

    /**
     * Stays -1 until onRootFeedLoaded finds a slot config, so requests made before that carry -1
     * in the path and the timestamp.
     */
    private long ctnId = -1;
    /**
     * nextInt with this bound returns 0 to Integer.MAX_VALUE - 1, so it can never equal the -1
     * that restoreState treats as missing.
     */
    private int sessionId = new SecureRandom().nextInt(Integer.MAX_VALUE);
    private final String sessionIdKey = "fragmentSessionId";
    private VideoItem floatingItem2;
    private boolean ctnSeeAllClicked;

    @Override
    protected ListAdapter<?> createItemAdapter() {
        return new CmItemAdapter(R.layout.ctn_item_new_video_vertical_list, publicationId);
    }

    private void resetAdapters(){
        if(getContentAdapter()!=null){
            getContentAdapter().clearAdapters();
        }
        if(getRelatedAdapter()!=null){
            getRelatedAdapter().clear();
        }
    }

    private void resetAndReload(){
        // Page counters are zeroed and the header hidden before the adapters and layout are
        // cleared, so loadSection(false) starts again from the first page.
        setCurrentPage(0);
        getYouMayLikeAdapter().setHeaderVisible(false);
        setPageCount(0);
        resetAdapters();
        resetLayout();
        loadSection(false);
    }

    @Override
    protected VolleyRequest<?> createRequest(int page, Uri feedData) {
        // Before onCreate creates the stack, the depth counts as 0.
        int size = backStack != null ? backStack.size() : 0;
        String ctnMapping = PrefsHelper.getString(getActivity(), "personalized_feed_mapping");

        // With ctnId 42, session 123, one stacked item, mapping "m" and page 0, the path is
        // "ctn/42/123/1/m/0".
        String url = "ctn/" + ctnId + "/" + sessionId + "/" + size + "/" + ctnMapping + "/" + page;
        PageModelRequest<VideoListResponse> request = new PageModelRequest<VideoListResponse>(VideoListResponse.class,
                url, this, this) {
            @Override
            protected VideoListResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                VideoListResponse instance = super.newModelInstance();
                instance.setAdSource(RecommendationListFragment.this.getUrlConfig());
                return instance;
            }
        };
        request.setPage(page);
        request.setTimestamp(ctnId);
        request.setSlotCount(0);
        request.setTitle(ctnMapping);
        request.setForceRefresh(true);
        // shareUrl comes from the web_url argument or from buildShareUrl, and it is only attached
        // when non-empty.
        if (!TextUtils.isEmpty(shareUrl)) {
            request.setAdSlot(shareUrl);
        }
        return request;

    }

    @Override
    protected boolean shouldIgnoreResponse(NetworkResponse response) {
        // No response is skipped here.
        return false;
    }

    @Override
    protected boolean[] getNeighbourFlags(int position) {
        // Index 0 marks Previous and index 1 marks You May Like; for a ChannelInfo, both stay
        // false.
        boolean[] flags = new boolean[2];
        if (getViewHolder() != null && currentItem2 != null) {
            if (currentItem2 instanceof ChannelInfo) {
                showPrevNext();
                hidePrevNext();
            } else {
                if (getRelatedAdapter() != null && getRelatedAdapter().getItemCount() > 0) {
                    flags[1] = true;//You May Like
                    // When there are related items and the stack is non-empty, hidePrevNext runs
                    // after showPrevNext.
                    showPrevNext();
                }
                if (backStack != null && backStack.size() >= 1) {
                    flags[0] = true;//Previous
                    hidePrevNext();
                }
            }
            updateViewHolder(getViewHolder());
            return flags;
        } else {
            // With no view holder or no current item, the parent's flags are used.
            return super.getNeighbourFlags(position);
        }
    }

    @Override
    protected boolean isRelatedEnabled() {
        return false;
    }

    @Override
    public NewsCardAdapter getRelatedAdapter() {
        if (videoAdapter == null) {
            videoAdapter = new CmItemAdapter(R.layout.ctn_item_new_video_vertical_list, publicationId);
        }
        return videoAdapter;
    }

    @Override
    protected void onLoadData() {
        // Without an activity nothing is loaded, since createRequest reads preferences through the
        // activity.
        if(getActivity() ==null){
            return;
        }
        loadSection(false);
    }

    @Override
    protected boolean showsLoadMore() {
        // The You May Like header adapter is appended whenever a content adapter exists, and
        // load-more is always reported as on.
        if(contentAdapter!=null)
            contentAdapter.addAdapter(getYouMayLikeAdapter());
        return true;
    }


    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            int sessionId = savedInstanceState.getInt(sessionIdKey, -1);
            // -1 means the key was absent, so the freshly generated id is kept.
            if (sessionId != -1) {
                this.sessionId = sessionId;
            }
        }
    }


    @Override
    protected void playVideo(VideoStoryItem videoItem) {
        currentItem2 = videoItem;
        showItem(videoItem, false);
    }

    /**
     * The share URL is built and shared before the item becomes current. The selection is
     * refreshed, and outside perpetual mode selectedItem and pendingItem are cleared so
     * prependQueuedItems will not replay them. Playback comes last.
     */
    private void showItem(JsonModel videoItem, boolean perform_click) {
        if (videoItem != null) {
            showYouMayLike = true;
            buildShareUrl(videoItem);
            shareVideo();
            setCurrentItem(videoItem);
            updateSelection(0);
            if (!isPerpetual) {
                selectedItem = null;
                pendingItem = null;
            }
            playVideo(videoItem, perform_click);
        }

    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        if (outState != null) {
            outState.putInt(sessionIdKey, sessionId);
        }
    }

    @Override
    protected void onViewReady(RecyclerFragment.RecyclerHolder viewHolder, Bundle savedInstanceState) {
        super.onViewReady(viewHolder, savedInstanceState);
        // Set only when the floating argument was a VideoItem, which never becomes currentItem2.
        if(floatingItem2!=null){
            loadDetailFromItem(floatingItem2);
        }
        if (currentItem2 != null) {
            showItem((JsonModel) currentItem2, false);
        }
        // When "see all" was clicked, the section's items are not auto-played.
        if (getSectionData() != null && !ctnSeeAllClicked) {
            int pos = lastPosition;
            if (getSectionData().getItems() != null) {
                // Integer.MIN_VALUE or NO_POSITION means no remembered position, so the first item is
                // used; other values are used as-is and must be within the item list.
                if (pos == Integer.MIN_VALUE || pos == RecyclerView.NO_POSITION) {
                    pos = 0;
                }
                showItem(getSectionData().getItems().get(pos), false);
            } else if (getSectionData().getInfo() != null) {
                // Section info with no item list becomes the current item without being played.
                currentItem2 = getSectionData().getInfo();
            }
        }
        clearItemAnimator();

    }

    @Override
    protected void prependQueuedItems(VideoListResponse newsData) {
        // Header visibility follows showYouMayLike, which is set by showItem and the
        // add_you_may_like argument.
        getYouMayLikeAdapter().setHeaderVisible(showYouMayLike);
        if (newsData.getItems() != null
                && newsData.getItems().size() > 0) {
            updateProgress(false);

            // Featured items are merged only at the root level, when nothing has been stacked;
            // after Next the list holds just the response items.
            if (backStack != null && backStack.size() == 0) {
                mergeFeaturedItems(newsData);
            }
            getRelatedAdapter().replaceAll(newsData.getItems());
            updateSelection(0);
        }
        if (isPerpetual) {
            // In perpetual mode the header shows only when a last position is remembered, and a
            // pending item is played once the list is filled.
            showYouMayLike = lastPosition != RecyclerView.NO_POSITION;
            if (pendingItem != null) {
                showItem(pendingItem, false);
            }
        }

    }



    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder,
                            View view, RecyclerView recyclerView) {

        Object item = getRecyclerAdapter().getItem(position);
        if (item instanceof VideoStoryItem) {
            // Leaving perpetual mode makes later showItem calls clear selectedItem and
            // pendingItem.
            isPerpetual = false;

            getViewHolder().contentView.setVisibility(View.INVISIBLE);
            setSelectionHost(null, -1);

            navigationSource = "user-initiated/Suggested";
            setEventLabelIfEmpty("listing");
            sectionIndex = 0;
            // The old item is pushed before showItem replaces it, so Previous can return to it.
            pushCurrentToBackStack();
            VideoStoryItem videoItem = (VideoStoryItem) getRecyclerAdapter().getItem(position);
            openCmItem(videoItem);
            updateCurrentPosition();
            showItem(videoItem, true);
            // The reload runs after the push, so the new request path carries the deeper stack
            // size.
            resetAndReload();
            onPlayerStarted();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_list_with_player;
    }

    private void clearItemAnimator() {
        if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {
            getViewHolder().getRecyclerView().setItemAnimator(null);
        }
    }

    private void pushCurrentToBackStack() {
        if (currentItem2 != null && backStack != null) {
            // lastCategory is only set when an item is actually pushed, and it is cleared when
            // Previous empties the stack.
            lastCategory = "Recommendation";
            backStack.push(currentItem2);
        }
    }

    private void openCmItem(VideoStoryItem videoItem) {
        if (videoItem == null) {
            return;
        }
        if (videoItem.getCmEntity() != null) {
            CmEntity cmEntity = videoItem.getCmEntity();
            // An entity takes precedence over a single Cm item, and only the entity's first item
            // is clicked.
            if (cmEntity.getCmItems() != null && cmEntity.getCmItems().size() > 0) {
                CmManager.getInstance().performClick(cmEntity.getCmItems().get(0));
            }
        } else if (videoItem.getCmItem() != null) {
            CmManager.getInstance().performClick(videoItem.getCmItem());
        }


    }

    private void setCurrentItem(Object obj) {
        this.currentItem2 = obj;
    }

    protected TitleHeaderAdapter getYouMayLikeAdapter() {
        if (youMayLikeAdapter == null) {
            // The header starts hidden; prependQueuedItems and resetAndReload later toggle it.
            youMayLikeAdapter = new TitleHeaderAdapter(R.layout.you_may_like_headline, publicationId.languageId, MasterFeedManager.getFeedState(getActivity()).getYouMayAlsoLike());
            youMayLikeAdapter.setHeaderVisible(false);
        }
        return youMayLikeAdapter;
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        super.onRequestFailed(volleyError);
        if(getActivity() != null) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), "RetryError", "blank", "Video");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stack and argument fields are set before super.onCreate, so they exist before any
        // base-class creation work runs.
        this.backStack = new Stack<>();
        skipOrientation = true;
        readArguments();
        super.onCreate(savedInstanceState);
    }

    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        Bundle args = getArguments();
        // An identifier of -1 means none. A ChannelInfo becomes selectedItem, a VideoStoryItem
        // becomes pendingItem, and both become current. A VideoItem is only kept for onViewReady.
        if (args.containsKey("floatingArgsIdentifier") && args.getInt("floatingArgsIdentifier", -1) != -1) {
            Object obj = FloatingArgs.retrieve(args.getInt("floatingArgsIdentifier"));
            if (obj instanceof ChannelInfo) {
                selectedItem = (ChannelInfo) obj;
                setCurrentItem(selectedItem);
            } else if(obj instanceof VideoStoryItem){
                pendingItem = (VideoStoryItem) obj;
                setCurrentItem(pendingItem);
            }
            else if(obj instanceof VideoItem){
                    floatingItem2 = (VideoItem) obj;
            }
        }
        String url = args.getString("web_url");
        if (!TextUtils.isEmpty(url)) {
            shareUrl = url;
        }
        // The header is shown unless the argument turns it off, and "see all" defaults to false.
        showYouMayLike = args.getBoolean("add_you_may_like", true);
        ctnSeeAllClicked = args.getBoolean("ctn_see_all_clicked", false);

    }

    @Override
    public void updateSelection(int position) {
        // Uses the same show and hide order as getNeighbourFlags, without building flags.
        if (getViewHolder() == null || currentItem2 ==null) {
            return;
        }

        if (currentItem2 instanceof ChannelInfo) {
            showPrevNext();
            hidePrevNext();
        } else {
            if (getRelatedAdapter() != null && getRelatedAdapter().getItemCount() > 0) {
                showPrevNext();
            }
            if (backStack != null && backStack.size() >= 1) {
                hidePrevNext();
            }
        }
        updateViewHolder(getViewHolder());
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        super.onRootFeedLoaded(appConfig);
        // Without a slot config, ctnId keeps its previous value, which is -1 at first.
        if (appConfig.getPubSpecific().getCtnSlotConfig() != null) {
            this.ctnId = NativeAdBinder.getAdTimeout(getActivity(), 2, appConfig.getPubSpecific().getCtnSlotConfig());

        }
    }

    @Override
    public void onNextClicked() {
        navigationSource = "user-initiated";
        setEventLabelIfEmpty("listing");
        pushCurrentToBackStack();
        if (getRelatedAdapter() != null && getRelatedAdapter().getItemCount() > 0) {
            // Next always plays the first related item.
            VideoStoryItem videoItem = getRelatedAdapter().getItem(0);
            openCmItem(videoItem);
            showItem(videoItem, true);
            resetAndReload();
        }
    }

    @Override
    public void onPreviousClicked() {
        navigationSource = "user-initiated";
        setEventLabelIfEmpty("listing");
        if (backStack != null && !backStack.isEmpty()) {
            Object modelObj = backStack.pop();
            // Emptying the stack clears lastCategory to match the root level.
            if (backStack.isEmpty()) {
                lastCategory = "";
            }
            // The reload runs after the pop, so the request path uses the reduced depth.
            resetAndReload();
            showItem((JsonModel) modelObj, true);
        } else {
            // Previous with nothing stacked closes the activity.
            finishActivity();
        }
    }


}
