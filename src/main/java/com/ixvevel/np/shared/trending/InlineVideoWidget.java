/*
 * Shows one video section as a single row in a larger list: a titled block with a horizontal list
 * of video cards, filled from the section's default URL. The adapter has one item when a section
 * is given. Each bind resets the row, wires taps on the title area and on cards, and queues a
 * SectionVideosRequest. Its success callback fills the holder's card adapter, and its error
 * callback hides the block only if cards were never shown. Both tap paths go through
 * openVideoScreen, which builds the argument Bundle, records an analytics event and starts
 * FragmentContentActivity; the static bind and holder factory let other adapters reuse the same
 * row.
 */
package com.ixvevel.np.shared.trending;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvevel.np.recycler.OnRecyclerItemClickListener;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter.BaseViewHolder;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.livetv.lists.SectionVideosRequest;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.business.VideoListAdapter;
import com.ixvevel.np.shared.feed.cards.SeeMoreAdapter;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;

import java.util.ArrayList;

public class InlineVideoWidget extends SingleItemAdapter {
    public static final int LAYOUT_ID = R.layout.item_news_video_vertical_list;
    /**
     * Not used when binding; handed to each holder's VideoListAdapter when createHolder builds the
     * holder.
     */
    private final AdController adManager;
    /**
     * Built once from the base path with ContentUtils.joinNonEmpty("/", ...), then sent as both
     * "screenPath" and "appGaPath" when a video screen is opened.
     */
    private final String screenPath;
    private final SectionItem videoSection;
    private final PublicationId publicationId;
    /**
     * s may be null; computeItemCount then reports zero items, so no row is ever bound.
     */
    public InlineVideoWidget(AdController ctr, String baseScreenPath, SectionItem s, PublicationId publicationId) {
        super(LAYOUT_ID);
        this.adManager = ctr;
        this.screenPath = ContentUtils.joinNonEmpty("/", baseScreenPath);
        this.videoSection = s;
        this.publicationId = publicationId;
    }

    @Override
    public void onBindItem(BaseViewHolder vh, int position) {
        super.onBindItem(vh, position);

        // Only an InlineVideoViewHolder gets the video binding; any other holder gets the base
        // binding alone.
        if (vh instanceof InlineVideoViewHolder) {
            bindVideoSection((InlineVideoViewHolder) vh,
                    publicationId,
                    videoSection,
                    getRequestQueue(),
                    screenPath);
        }
    }

    public static void bindVideoSection(InlineVideoViewHolder holder, PublicationId publicationId, SectionItem videoSection,
                                        NetworkRequest networkQueue, String screenPath) {


        // Holders are recycled, so without this reset a row could show a new section scrolled to
        // where the previous one was left.
        holder.recyclerView.scrollToPosition(0);


        // With no section, only the scroll reset runs: no title, listeners or request are set.
        if (videoSection == null) {
            return;
        }

        ((View) holder.titleView.getParent()).setOnClickListener(
                ((v) ->
                 openVideoScreen(
                        holder.recyclerView.getContext(),
                        videoSection,
                        screenPath,
                        publicationId,
                        null)

        ));
        // A "see more" cell opens the section with no chosen video; any other cell is read as a
        // VideoStoryItem and opened as the selected video.
        OnRecyclerItemClickListener.attach(holder.recyclerView, (position, vholder, itemView, parent) -> {
            if (vholder instanceof SeeMoreAdapter.SeeMoreViewHolder) {

                openVideoScreen(
                        holder.recyclerView.getContext(),
                        videoSection,
                        screenPath,
                        publicationId,
                        null);
                return;
            }

            // The cast assumes the inner list's adapter is a ListAdapter whose item at that
            // position is a VideoStoryItem; any other item type throws ClassCastException here.
            ListAdapter adapter = (ListAdapter) parent.getAdapter();

            VideoStoryItem item = (VideoStoryItem) adapter.getItem(position);

            openVideoScreen(
                    holder.recyclerView.getContext(),
                    videoSection,
                    screenPath,
                    publicationId,
                    item);
        });


        // The request is sent only when the section has a default URL; otherwise the block keeps
        // whatever visibility it already had.
        if (!TextUtils.isEmpty(videoSection.getDefaultUrl())) {
            networkQueue.addWithRetryPolicy(
                    new SectionVideosRequest(
                            MasterFeedManager.getPlayerConfig(holder.getContext2()),
                            videoSection, videoSection.getDefaultUrl(),
                            0.57f,
                            (_r, videoList) -> {

                                // On success the container is shown and the "more" label is read
                                // from the feed state before the title and cards are set; an empty
                                // response still shows the container.
                                if (holder.containerView != null)
                                    holder.containerView.setVisibility(View.VISIBLE);

                                if (holder.moreTextView != null) {

                                    holder.moreTextView.setText(
                                            MasterFeedManager.getFeedState(holder.titleView.getContext()).getMore());

                                }
                                holder.titleView.setText(videoSection.getName());
                                populateInlineVideos(holder, holder.videoAdapter, videoList);

                            }, error -> {
                        // A failed reload after an earlier success keeps the old cards on screen;
                        // the block is hidden only when hasItems is still false.
                        if (!holder.hasItems()) {
                            if (holder.containerView != null)
                                holder.containerView.setVisibility(View.GONE);
                        }
                    }));
        }


        // Runs at once, not in the callback, so an empty section name hides the title even while
        // the request is still in flight.
        holder.titleView.setVisibility(TextUtils.isEmpty(videoSection.getName()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns without change for a null holder, view, adapter or response, or an empty item list,
     * so hasItems stays false and any earlier cards stay. Otherwise the adapter's contents are
     * swapped through a raw ArrayList cast.
     */
    private static void populateInlineVideos(InlineVideoViewHolder holder, VideoListAdapter videoAdapter, VideoListResponse response) {
        if (holder == null || holder.getItemView() == null || videoAdapter == null || response == null
                || response.getItems() == null || response.getItems().size() <= 0) {
            return;
        }
        // In this file the flag is only ever set to true, so once any load succeeds the error path
        // never hides the block again.
        holder.setHasItems(true);
        videoAdapter.replaceAll((ArrayList) response.getItems());
    }

    /**
     * The card adapter and its horizontal layout are created once per holder, so the item limit
     * and request queue set in setupAdapter last as long as the holder.
     */
    public static class InlineVideoViewHolder extends ItemHolder {

        private final LanguageFontTextView moreTextView;
        private final LinearLayout containerView;
        private final LanguageFontTextView titleView;
        private final RecyclerView recyclerView;
        private final VideoListAdapter videoAdapter;
        private boolean hasItems;

        /**
         * The views must be looked up before setupAdapter runs, because it uses recyclerView and
         * applyFontSize uses titleView's context; publicationId and the views must be non-null.
         */
        protected InlineVideoViewHolder(int layoutId, Context c, ViewGroup parent, PublicationId publicationId, NetworkRequest networkQueue,
                                        AdController adCtr) {
            super(layoutId, c, parent);

            this.titleView = (LanguageFontTextView) findView(R.id.title);
            this.moreTextView = (LanguageFontTextView) findView(R.id.moreText);
            this.recyclerView = (RecyclerView) findView(R.id.recyclerView);
            this.containerView = (LinearLayout) findView(R.id.ll_view);
            this.videoAdapter = setupAdapter(publicationId, networkQueue, adCtr);
            // publicationId must be non-null; its languageId drives the fonts of both text views.
            titleView.setLanguage(publicationId.languageId);
            moreTextView.setLanguage(publicationId.languageId);
        }

        /**
         * Sets the item limit and request queue on the new adapter, then attaches it to the inner
         * RecyclerView with a horizontal, non-reversed LinearLayoutManager.
         */
        private VideoListAdapter setupAdapter(PublicationId publicationId, NetworkRequest networkQueue, AdController adManager) {
            VideoListAdapter adapter = new VideoListAdapter(R.layout.item_news_video_list, adManager, publicationId);
            applyFontSize(adapter);
            adapter.setRequestQueue(networkQueue);

            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            return adapter;
        }

        /**
         * Limits the card count to the feed settings' default video count; if reading the settings
         * throws, the exception is swallowed and no limit is set by this call.
         */
        private void applyFontSize(VideoListAdapter videoAdapter) {
            try {
                videoAdapter.setItemLimit(MasterFeedManager.getFeedSettings(titleView.getContext()).getDefaultVideoCount());
            } catch (Exception ex) {
            }
        }

        public void setHasItems(boolean flag) {
            this.hasItems = flag;

        }

        public boolean hasItems() {
            return this.hasItems;
        }
    }

    /**
     * A null video means a title or "see more" tap: floatRef stays -1 and no video URL is added. A
     * non-null video is stored through FloatingArgs.store, and the returned reference is passed to
     * the started activity together with its content URL.
     */
    private static void openVideoScreen(
            Context ctx,
            SectionItem section,
            String parentScreenPath,
            PublicationId publicationId,
            VideoStoryItem video) {

        if (section == null) {
            return;
        }

        // The English section name goes into the AdItem that putAdSection adds to the arguments
        // near the end.
        AdItem adItem = new AdItem();
        adItem.setFirst(section.getSectionNameEnglish());

        Bundle args = BundleBuilder.sectionStackArgs(section, section.getUid(),
                section.getDefaultUrl(), null);
        args.putBoolean("isFromHome", false);
        args.putBoolean("isFromMainHome", false);

        // putEdition returns the Bundle it filled, so the result is reassigned rather than
        // ignored.
        args = BundleBuilder.putEdition(args, publicationId);

        args.putString("category_name", "InlineVideos");
        args.putString("selected_section_id", section.getUid());

        args.putString("screenPath", parentScreenPath);
        args.putString("appGaPath", parentScreenPath);
        args.putString("args_key_widget_type", "VideoWidget");

        // -1 is what the activity receives when there is no stored video.
        int floatRef = -1;
        if (null != video) {
            floatRef = FloatingArgs.store(video);
            String url = ContentUrlBuilder.buildUrlForContent(video);
            args.putString("video_screen_path", url);
        }

        args = BundleBuilder.putAdSection(args, adItem);

        // The event is recorded before the activity starts, so it is logged even if the start
        // itself fails.
        trackVideoClick(ctx, publicationId, video, section);

        FragmentContentActivity.start(ctx, args, "collapsingVideo", floatRef);
    }

    /**
     * Builds category, action and label from the publication, section and video. Example:
     * publication "Daily", section "Sports" and a video titled "Final" give
     * "Daily-InlineVideo-Sports", "Play", "Final". With no video the action is "Tap" and the label
     * "see more", and a video with an empty title also gets the label "see more".
     */
    private static void trackVideoClick(
            Context ctx,
            PublicationId publicationId,
            VideoStoryItem item,
            SectionItem section) {


        String category = "-InlineVideo-";
        String action = null, label = null;

        // With no publication the category starts as just "-InlineVideo-".
        if(publicationId!=null){
            category =publicationId.publicationName+ "-InlineVideo-";
        }

        if (section != null && section.getName() != null) {
            category += section.getName();
        }

        if (item != null) {
            action = "Play";
            label = "see more";
            if (!TextUtils.isEmpty(item.getTitle())) {
                label = item.getTitle().toString();
            }
        } else {
            action = "Tap";
            label = "see more";
        }


        AnalyticsTracker.trackEventWithCategory(ctx, category, action, label);
    }

    @Override
    public ItemHolder createHolder(Context ctx, ViewGroup parent, int layout, int viewType) {
        // The layout and viewType arguments are ignored; the holder always uses LAYOUT_ID through
        // the shared factory.
        return newViewHolder(ctx, parent, publicationId, getRequestQueue(), adManager);
    }

    /**
     * Public so other adapters can build the same holder and then bind it with bindVideoSection.
     */
    public static SingleTypeAdapter.ItemHolder newViewHolder(Context c, ViewGroup parent, PublicationId publicationId, NetworkRequest networkQueue, AdController adCtr) {
        return new InlineVideoViewHolder(LAYOUT_ID, c, parent, publicationId, networkQueue, adCtr);
    }

    @Override
    protected int computeItemCount() {
        // One row per section, or none when the section is null.
        return videoSection != null ? 1 : 0;
    }
}
