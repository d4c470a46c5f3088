/*
 * Base view for one page of an article's media pager, with a photo or video cover shown in a
 * FrameLayout. The constructor inflates the subclass layout and builds the holder through
 * initViewHolder and createViewHolder. The holder is bound again each time the view attaches to a
 * window and each time the network reconnects. A shared click listener sends taps on the cover to
 * openImageGallery or playVideo, depending on the subclass, and sends taps on the caption to a
 * dialog. The setters (item, section info, coke params, image list, news type, label) must be
 * called before the user taps, because both actions read those fields.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.media;

import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.article2.BaseItem;
import com.ixvevel.np.data.model.article2.PhotoItem;
import com.ixvevel.np.data.model.article2.VideoItem;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.fragment.news.detail.tts.TtsManager;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DetailItemView extends FrameLayout implements NetworkResponse.ErrorListener, NetworkManager.NetworkListener {

    protected final TtsManager ttsController;
    protected PublicationId publicationId;
    protected int newsType;
    protected String videoUrl;
    protected String cokeAUrl;
    protected String cokeMUrl;
    protected String appGaPath;
    protected boolean fromBookmark;
    protected String videoEventLabel;
    /**
     * A single listener shared by the container and, in video pages, the play icon. It picks the
     * action by the runtime subclass, and a tap on the caption needs currentItem to be set.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.container || id == R.id.videoIconIndicator) {
                if (DetailItemView.this instanceof ImageCoverView)
                    DetailItemView.this.openImageGallery();
                else if (DetailItemView.this instanceof VideoCoverView)
                    DetailItemView.this.playVideo(v.getContext(), DetailItemView.this);
            } else if (id == R.id.caption) {
                showMessageDialog(v, currentItem.getCaption());
            }
        }
    };
    private BaseItem currentItem;
    private final NetworkRequest requestManager;
    private String sectionAdCode;
    private String articleTitle;
    private ItemViewHolder fragmentViewHolder;
    private List<BaseItem> imageItems;
    private boolean enableVideosRecommendations;

    public DetailItemView(Context context, NetworkRequest requestManager, PublicationId publicationId, View primaryFrame) {
        this(context, requestManager, publicationId, primaryFrame, false);
    }

    /**
     * getLayout, initViewHolder and createViewHolder run here, before any subclass constructor
     * body, so their overrides must not rely on fields that the subclass assigns after super().
     */
    public DetailItemView(Context context, NetworkRequest requestManager, PublicationId publicationId, View mainFrame, boolean fromBookmark) {
        super(context);
        this.publicationId = publicationId;
        this.requestManager = requestManager;
        // Inflated without attaching so that the holder can find its views first; addView then
        // puts the root into this FrameLayout.
        View root = LayoutInflater.from(context).inflate(getLayout(), this, false);
        fragmentViewHolder = initViewHolder(root, mainFrame);
        addView(root);
        ttsController = TtsManager.getInstance(context);
        this.fromBookmark = fromBookmark;
    }

    /**
     * Copies a VideoItem into the model used by the video screens. The caption becomes both story
     * name and title, the share URL becomes the video URL, the play URL becomes the publish URL,
     * and the thumbnail request is built from the item's config and image URL.
     */
    private VideoStoryItem convertToVideoItem(VideoItem item) {
        VideoStoryItem videoItem = new VideoStoryItem();
        videoItem.setStoryName(item.getCaption());
        videoItem.setVideoUrl(item.getShareUrl());
        videoItem.setPublishUrl(item.getPlayUrl());
        videoItem.setCategoryKey(item.getSectionName());
        videoItem.setDomain(item.getDomain());
        videoItem.setUid(item.getUid());
        videoItem.setTitle(item.getCaption());
        videoItem.setAdsEnabled(item.isAdsShown());
        videoItem.setEventId(item.getEmbedId());
        videoItem.setWebUrl(item.getWebUrl());
        videoItem.setRequest(ImageUrlBuilder.buildPhotoImage(item.getConfig(), item.getImageUrl()));
        return videoItem;
    }

    private void showMessageDialog(View v, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage(message);

            builder.setPositiveButton(
                    "OK",
                    (dialog, id) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            // Button colours are applied from the show listener, because an AlertDialog's buttons
            // exist only once it is showing.
            dialog.setOnShowListener(dialog1 -> PrefsHelper.setButtonColors(v.getContext(), dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base binding only wires the container click. Subclasses call it first and then load
     * their media, and data is null for the rebinds after attach and after reconnect.
     */
    protected void bindViewHolder(ItemViewHolder viewHolder, Bundle data) {

        viewHolder.container.setOnClickListener(clickListener);

    }

    protected abstract ItemViewHolder createViewHolder(View root);

    /**
     * Returns the cached holder if one exists. During construction the field is still null, so
     * createViewHolder runs once there.
     */
    protected ItemViewHolder initViewHolder(View secondaryFrame, View primaryFrame) {
        if (fragmentViewHolder == null) {
            fragmentViewHolder = createViewHolder(secondaryFrame);
        }
        return fragmentViewHolder;
    }

    @Override
    public void onError(VolleyError error) {

    }

    protected abstract int getLayout();

    public FragmentActivity getActivity() {
        // The view must be created with a FragmentActivity context, or this cast throws.
        return (FragmentActivity) getContext();
    }

    public ItemViewHolder getFragmentViewHolder() {
        return fragmentViewHolder;
    }

    public BaseItem getItem() {
        return currentItem;
    }

    public NetworkRequest getRequestManager() {
        return requestManager;
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean isConnected) {
        // Rebinding when the connection returns starts the cover image load again.
        if (isConnected && getFragmentViewHolder() != null)
            bindViewHolder(getFragmentViewHolder(), null);
    }

    /**
     * imageItems must have been set first. Only PhotoItem entries become gallery items, each gets
     * the same coke URLs, and the gallery always opens at index 0.
     */
    public void openImageGallery() {
        List<FeedItem> items = new ArrayList<>();
        for (BaseItem item : imageItems) {
            if (item instanceof PhotoItem) {
                PhotoItem v = (PhotoItem) item;
                FeedItem feed = new FeedItem();
                feed.setTitle(v.getCaption());
                feed.setImage(v.getImage());
                feed.setWebUrl(cokeAUrl);
                feed.setMedia(cokeMUrl);
                items.add(feed);
            }
        }
        NavigationHelper.openPhotoDetail(getActivity(), articleTitle, null, sectionAdCode, new ArrayList<>(items), 0, true, publicationId, newsType);
    }

    public void playVideo(Context context, DetailItemView frag) {
        ItemViewHolder vh = getFragmentViewHolder();
        // Falls back to "top-stories/Has-video" when no event label was set or the label is empty.
        String videoEventLabel = ContentUtils.firstNonEmpty(new CharSequence[]{this.videoEventLabel, "top-stories/Has-video"});
        String sectionUrl = MasterFeedManager.getPlayerConfig(getContext()).getFeedVideo();
        // Nothing happens without a holder. Both branches below start FragmentContentActivity,
        // choosing "ctn_video_fragment" when NativeAdBinder allows the ad, and "collapsingVideo"
        // otherwise.
        if (vh != null) {
            Bundle bundle = new Bundle();
            bundle.putString("sectionUrl", sectionUrl);
            bundle.putString("appGaPath", appGaPath);
            bundle.putString("video_screen_path", ContentUrlBuilder.buildUrl(currentItem));
            bundle.putString("args_key_widget_type", "EmbedVideos");
            // The YouTube branch starts the screen without checking the network and without
            // calling onBeforePlay or onPrepare.
            if (frag.isYoutube()) {
                bundle.putString("video_listing", "EmbedVideos");
                if (currentItem instanceof VideoItem) {
                    bundle.putString("video_pub_id", ((VideoItem) currentItem).getSectionName());
                }

                VideoStoryItem item = null;
                int layoutToLoad = 0;
                // When currentItem is not a VideoItem, item stays null and layoutToLoad stays 0,
                // so the non-ad path below also passes 0.
                if (currentItem instanceof VideoItem) {
                    item = convertToVideoItem((VideoItem) currentItem);
                    layoutToLoad = FloatingArgs.store(currentItem);
                    bundle.putString("video_pub_id", ((VideoItem) currentItem).getSectionName());
                    bundle = BundleBuilder.putEdition(bundle, publicationId);
                }

                if (getContext() != null) {
                    SlotConfig slotConfig = com.ixvevel.np.shared.adcontrol.MasterFeedManager.getFeedSettings(getActivity()).getCtnSlotConfig();
                    boolean adsCheck = NativeAdBinder.shouldShowAd(getContext(), enableVideosRecommendations, slotConfig);
                    if (adsCheck) {
                        FragmentContentActivity.start(getContext(), bundle, "ctn_video_fragment", layoutToLoad);
                    } else {
                        // The ad path receives the stored original item, while this path stores
                        // and passes the converted VideoStoryItem instead.
                        int childLayoutToLoad = item != null ? FloatingArgs.store(item) : layoutToLoad;

                        FragmentContentActivity.start(getContext(), bundle, "collapsingVideo", childLayoutToLoad);
                    }
                }
            } else {
                // Shows a localized no-internet toast and starts nothing when NetworkManager is
                // not ready.
                if (!NetworkManager.getInstance().isReady()) {
                    AppUtils.showShortToast(publicationId.languageId, context, MasterFeedManager.getFeedState(getActivity()).getSsoNoInternet());
                } else {
                    // Runs the subclass hook and later the holder's onPrepare before any screen
                    // starts. Both are no-ops in the base class.
                    frag.onBeforePlay();
                    bundle.putString("sectionName", currentItem.getCaption());
                    bundle.putString("videoPLayUrl", videoUrl);
                    bundle.putString("sectionAdCde", sectionAdCode);
                    bundle.putString("sectionType", "article");
                    bundle.putString("screenPath", appGaPath);
                    bundle.putBoolean("isFromBookmark", fromBookmark);
                    bundle.putString("video_title", currentItem.getCaption());
                    bundle.putString("video_event_label", videoEventLabel);
                    bundle.putString("video_listing", "EmbedVideos");
                    bundle.putString("appGaPath", appGaPath);
                    bundle.putString("video_screen_path", ContentUrlBuilder.buildUrl(currentItem));
                    bundle.putString("args_key_widget_type", "EmbedVideo");
                    // Unlike the YouTube branch, the edition is added here whatever the item type.
                    bundle = BundleBuilder.putEdition(bundle, publicationId);
                    vh.onPrepare();
                    VideoStoryItem item = null;
                    int layoutToLoad = 0;
                    if (currentItem instanceof VideoItem) {
                        item = convertToVideoItem((VideoItem) currentItem);
                        layoutToLoad = FloatingArgs.store(currentItem);
                        bundle.putString("video_pub_id", ((VideoItem) currentItem).getSectionName());
                    }

                    if (getContext() != null) {
                        SlotConfig slotConfig = com.ixvevel.np.shared.adcontrol.MasterFeedManager.getFeedSettings(getActivity()).getCtnSlotConfig();
                        boolean adsCheck = NativeAdBinder.shouldShowAd(getContext(), enableVideosRecommendations, slotConfig);
                        if (adsCheck) {
                            FragmentContentActivity.start(getContext(), bundle, "ctn_video_fragment", layoutToLoad);
                        } else {
                            int childLayoutToLoad = item != null ? FloatingArgs.store(item) : layoutToLoad;
                            FragmentContentActivity.start(getContext(), bundle, "collapsingVideo", childLayoutToLoad);
                        }
                    }

                }
            }
        }
    }

    /**
     * A hook that runs just before non-YouTube playback.
     */
    protected void onBeforePlay() {
        // to be handled by subclasses.
    }

    public void addRequest(VolleyRequest<?> request) {
        getRequestManager().addWithRetryPolicy(request);
    }

    /**
     * The base class always reports false. VideoCoverView overrides this to choose the playVideo
     * branch.
     */
    protected boolean isYoutube() {
        return false;
    }

    public void setSectionInfo(String articleTitle, String sectionAdCode) {
        this.articleTitle = articleTitle;
        this.sectionAdCode = sectionAdCode;
    }

    @Override
    protected void onAttachedToWindow() {
        NetworkManager.getInstance().addListener(this);
        if (fragmentViewHolder != null) {
            bindViewHolder(fragmentViewHolder, null);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NetworkManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    public void setCokeParams(HashMap<String, String> cokeParams) {
        // Keys missing from the map leave the matching field null.
        this.cokeAUrl = cokeParams.get("aUrl");
        this.appGaPath = cokeParams.get("screen");
        this.cokeMUrl = cokeParams.get("mUrl");
    }

    public void setCurrentItem(BaseItem currentItem) {
        this.currentItem = currentItem;
    }

    public void setEnableVideosRecommendations(boolean enableVideosRecommendations) {
        this.enableVideosRecommendations = enableVideosRecommendations;
    }

    public void setImageItems(List<BaseItem> imageItems) {
        this.imageItems = imageItems;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }


    public void setVideoEventLabel(String videoEventLabel) {
        this.videoEventLabel = videoEventLabel;
    }

    /**
     * Holds the cover container that bindViewHolder gives the shared click listener. The layout
     * must contain R.id.container.
     */
    public static class ItemViewHolder {
        public FrameLayout container;

        public ItemViewHolder(View root) {
            container = root.findViewById(R.id.container);
        }

        /**
         * A no-op hook that subclasses may override. It is called in playVideo just before a
         * non-YouTube video screen starts.
         */
        protected void onPrepare() {

        }
    }
}
