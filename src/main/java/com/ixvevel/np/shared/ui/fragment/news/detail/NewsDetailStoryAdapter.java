/*
 * Renders an article body as a RecyclerView of typed blocks (text, images, tables, quotes, polls,
 * galleries, inline story strips, embedded web content and a shared Slike video player), and wires
 * their taps to navigation, voting and playback. computeItemViewType and createHolder pick a
 * layout and an inner holder class through the same ordered chain of instanceof checks, and
 * bindDetailItem hands each item to that holder's bind method. Holders share the adapter's
 * loadedMedia cache, so network results for videos, slideshows and polls outlive recycling and are
 * applied on a later bind, usually one triggered by notifyItemChanged. Several web and video
 * holders register for lifecycle codes that dispatchLifecycle fans out. View-type lookups and
 * binds report viewed positions to the DetailCallbacks listener.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.NetworkImageView;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.core.widget.RatioControlledRelativeLayout;
import com.ixvevel.np.core.widget.SwipeControlledViewPager;
import com.ixvevel.np.data.model.ads.ArticleAdConfig;
import com.ixvevel.np.data.model.article3.AdSlotItem;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.EmbedArticleItem;
import com.ixvevel.np.data.model.article3.FacebookEmbed;
import com.ixvevel.np.data.model.article3.HeaderItem;
import com.ixvevel.np.data.model.article3.HtmlItem;
import com.ixvevel.np.data.model.article3.IframeItem;
import com.ixvevel.np.data.model.article3.ImageItem;
import com.ixvevel.np.data.model.article3.InlineStoriesItem;
import com.ixvevel.np.data.model.article3.InstagramEmbed;
import com.ixvevel.np.data.model.article3.PollEmbed;
import com.ixvevel.np.data.model.article3.QuoteItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.article3.SlideshowItem;
import com.ixvevel.np.data.model.article3.SocialEmbedItem;
import com.ixvevel.np.data.model.article3.TableItem;
import com.ixvevel.np.data.model.article3.Page;
import com.ixvevel.np.data.model.article3.TextLinkItem;
import com.ixvevel.np.data.model.article3.TwitterItem;
import com.ixvevel.np.data.model.article3.ContentItem;
import com.ixvevel.np.data.model.article3.VideoItem;
import com.ixvevel.np.data.model.article3.YoutubeItem;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.data.model.news.item.FeedResponse;
import com.ixvevel.np.data.model.poll.PollOption;
import com.ixvevel.np.data.model.poll.PollQuestion;
import com.ixvevel.np.data.model.poll.PollResponse;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.OnRecyclerItemClickListener;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.adcontrol.VotesManager;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailAdAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.media.DetailPagerAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.recipe.adapter.RecipeStoryAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.story.StoryAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontRadioButton;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.web.EmbedWebView;
import com.ixvevel.np.shared.ui.widget.web.TwitterEmbedView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.AppUtils2;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.TextStyles;
import com.ixvevel.np.shared.business.NewsCardAdapter;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.slike.SlikeLandscapeFragment;
import com.ixvevel.np.shared.links.ShareLinkMovementMethod;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;
import com.ixvevel.ssomodule.SsoManager;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;
import app.request.ByteBodyModelRequest;
import app.request.JsonBodyModelRequest;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Items that match none of the instanceof chains in createHolder and computeItemViewType fall
 * through to DetailAdAdapter's versions of those methods.
 */
public class NewsDetailStoryAdapter<T extends BaseItem> extends DetailAdAdapter<T> {

    private final DetailCallbacks pageListener;
    /**
     * Shared cache keyed by request URL. A video's summary URL maps to its VideoStoryItem, or to
     * null while that request is in flight. A slideshow's content URL maps to its FeedResponse.
     * PollViewHolder receives this same map as pollCache and stores PollQuestion objects under the
     * poll URL. Because the map lives on the adapter, results survive holder recycling.
     */
    private final HashMap<String, Object> loadedMedia = new HashMap<>();
    /**
     * True only when the runtime adapter is a StoryAdapter or RecipeStoryAdapter. It switches
     * updateViewedPosition to 1-based adapter positions and is the only case in which
     * reportMaxPosition sends anything.
     */
    private final boolean inlineContent;
    private final FragmentManager fragmentManager;
    /**
     * Holders add themselves here from their constructors, and dispatchLifecycle passes each code
     * to every entry. Being a HashSet, it holds each holder object once.
     */
    private final HashSet<MediaLifecycleListener> mediaListeners = new HashSet<>();
    /**
     * Pager adapter shown by CoverPagerViewHolder; cover rows stay hidden until setInlineAdapter
     * supplies one.
     */
    private DetailPagerAdapter inlineAdapter;
    private String sectionUrl;
    private String screenPath;
    private String sourceName;
    /**
     * Written by initAds with that method's adPosition argument.
     */
    protected String adSlot;
    private boolean active;
    /**
     * Written by initAds with its adUnitId argument. It prefixes analytics labels and is passed to
     * photo and inline-story navigation.
     */
    protected String adPosition;
    private UrlConfig urlConfig;
    private CharSequence titleText;
    /**
     * keeps track of current playing position
     */
    private int playingPosition = -1;
    /**
     * Last value passed to onItemSelected, so repeated view-type lookups for the same position
     * send only one callback.
     */
    private int lastReportedPosition = -1;
    /**
     * Last value passed to onItemRemoved by reportMaxPosition, and the value getMaxSeenPosition
     * returns.
     */
    private int maxSeenPosition = -1;

    /**
     * layoutRes and language go to DetailAdAdapter. listener may be null; every place that calls
     * it checks for that first.
     */
    public NewsDetailStoryAdapter(FragmentManager fm, int layoutRes, PublicationId language, DetailCallbacks listener) {
        super(layoutRes, language);
        pageListener = listener;
        fragmentManager = fm;
        // Evaluated once from the runtime class of this adapter, so the two subclasses need no
        // flag of their own.
        inlineContent = (this instanceof StoryAdapter || this instanceof RecipeStoryAdapter);
    }

    /**
     * Builds one label from the adPosition field and the title, then sends one event per action
     * name. Each event carries the same label and the fixed "Embed-Video/Slike" string.
     */
    private void sendAnalytics(Context context, String... actionNames) {
        String adPosition = this.adPosition;
        String contentName = getTitleText();
        StringBuilder builder = new StringBuilder();
        // Example: adPosition "home" and title "Budget" give "user-initiated/home/Budget". An
        // empty adPosition with an empty title gives just "user-initiated".
        if (TextUtils.isEmpty(adPosition)) {
            builder.append("user-initiated");
        } else {
            builder.append("user-initiated").append("/").append(adPosition);
        }
        if (!TextUtils.isEmpty(contentName)) {
            builder.append("/").append(contentName);
        }

        for (String actionName : actionNames) {
            AnalyticsTracker.trackEventWithCategory(context, actionName, builder.toString(), "Embed-Video/Slike");
        }
    }

    /**
     * Stops the shared player only if this owner's string started it. startPlayback records the
     * adapter's toString() as the current URL, and callers compare it against the object they pass
     * in.
     */
    private void stopPlayerIfCurrent(Context context, Object url) {
        SlikePlayerController ec = SlikePlayerController.getInstance(context);
        if (ec.getCurrentUrl().equals(url.toString())) {
            SlikePlayer2.get().stop();
        }
    }

    /**
     * Inserts the ArticleAdConfig object itself into items as an ad entry, at most
     * getRemainingCount times, stepping getScreenCount positions forward from the tapped index
     * each time. Nothing is inserted when the config is null or disabled. Any exception is logged
     * rather than thrown, which leaves the list with whatever insertions were already made.
     */
    private void insertInlineAds(Context context, List<NewsItem2> items, int position) {
        try {
            ArticleAdConfig adConfig = FullSizeFrequencyCap.getInstance(context).getArticleConfig();
            if (adConfig != null && adConfig.getEnabled()) {
                int interval = adConfig.getScreenCount();
                int cap = FullSizeFrequencyCap.getInstance(context).getRemainingCount();
                int increment = 0;
                for (int i = 0; i < cap; i++) {
                    // After the first insertion, increment becomes 1 so the next step also skips
                    // the entry just added. Example: position 2, interval 5, cap 2, eleven items:
                    // the first ad goes in at 7 and the list grows to 12. The second step reaches
                    // 7+5+1=13, which is not below 12, so no second ad is added.
                    position += interval + increment;
                    if (position < items.size()) {
                        items.add(position, adConfig);
                        increment = 1;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Returns an empty string before a title is set, so callers can append or log it without a
     * null check.
     */
    private String getTitleText() {
        return titleText == null ? "" : titleText.toString();
    }

    /**
     * Reports a newly seen item position upward, only for inline content. Positions at or below
     * BaseItem.UNSET_VALUE are ignored. Despite the callback's name, this fires on every bind
     * whose position differs from the last one reported, not only on larger values.
     */
    private void reportMaxPosition(final BaseItem item) {
        if (!inlineContent) {
            return;
        }
        final int position = item.getValue();
        if (position == maxSeenPosition || position <= BaseItem.UNSET_VALUE) {
            return;
        }
        maxSeenPosition = position;
        DetailCallbacks listener = this.pageListener;
        if (listener != null) {
            listener.onItemRemoved(position);
        }
    }

    /**
     * Anything that is not an Integer, including a null tag, clears the playing position to -1.
     */
    private void updatePlayingPosition(Object positionValue) {
        final int selectedPosition;
        if (positionValue instanceof Integer) {
            selectedPosition = (Integer) positionValue;
        } else {
            // not a position, nothing is playing
            selectedPosition = -1;
        }

        int oldPosition = playingPosition;
        // Rebinding the row that was playing runs VideoViewHolder.bind, which shows its thumbnail
        // again. Nothing is notified when the same row is tapped again or when nothing was
        // playing.
        if (oldPosition >= 0 && oldPosition != selectedPosition) {
            notifyItemChanged(oldPosition);
        }

        // set the new playing position
        playingPosition = selectedPosition;
    }

    private void pausePlayer() {
        SlikePlayer2.get().pause();
    }

    /**
     * Null listeners are skipped, so dispatchLifecycle only iterates non-null entries.
     */
    private void registerListener(MediaLifecycleListener listener) {
        if (listener != null) {
            mediaListeners.add(listener);
        }
    }

    /**
     * The web holders treat 0 as pause and 1 as resume. VideoViewHolder returns to its thumbnail
     * on any code. Iteration order of the HashSet is unspecified.
     */
    public void dispatchLifecycle(int lifecycle) {
        for (MediaLifecycleListener listener : mediaListeners) {
            listener.onLifecycleChanged(lifecycle);
        }
    }

    /**
     * CoverPagerViewHolder reads this at bind time, so it has to be set before cover rows bind, or
     * those rows need notifyItemChanged afterwards.
     */
    public void setInlineAdapter(DetailPagerAdapter animPagerAdapter) {
        this.inlineAdapter = animPagerAdapter;
    }

    @Override
    protected void bindDetailItem(SingleTypeAdapter.ItemHolder holder, int position, BaseItem item) {
        // Stores the adapter position in the item. VideoViewHolder later tags its click view with
        // this value so that a tap can record which row is playing, and reportMaxPosition reads
        // it.
        if (item instanceof ContentItem) {
            ((ContentItem) item).setValue(position);
        }
        // Header rows are bound by StoryHighlightItem's static helper, and StoryViewHolder
        // subclasses bind themselves. Any other holder type gets no binding here.
        if (holder instanceof StoryHighlightItem.StoryHighlightViewHolder) {
            StoryHighlightItem.bindHolder((StoryHighlightItem.StoryHighlightViewHolder) holder, (HeaderItem) item);
        } else if (holder instanceof StoryViewHolder) {
            ((StoryViewHolder) holder).bind(item);
        }

        // update maximum seen position
        reportMaxPosition(item);
    }

    /**
     * Sets title and item list before load.
     *
     * @param context  Current context object.
     * @param title    Title of the content.
     * @param allItems List of detail items.
     */
    public void setTitleAndItems(Context context, CharSequence title, List<T> allItems) {
        // The title is stored before setItems2 runs. getTitleText, the analytics labels and the
        // poll holder's screenPath all read it.
        this.titleText = title;
        setItems2(context, allItems);
    }

    /**
     * args must not be null. A missing sectionUrl or screenPath key leaves that field null,
     * because Bundle.getString returns null for absent keys.
     */
    public void bindSectionInfo(UrlConfig urlConfig, String sourceName, Bundle args) {
        this.urlConfig = urlConfig;
        this.sourceName = sourceName;
        sectionUrl = args.getString("sectionUrl");
        screenPath = args.getString("screenPath");
    }

    /**
     * After the base class records all four values, adSlot takes the adPosition argument and
     * adPosition takes the adUnitId argument. Analytics labels and navigation in this class read
     * these two fields.
     */
    @Override
    public void initAds(final AdController adController, final String adSlot, final String adPosition, final String adUnitId) {
        super.initAds(adController, adSlot, adPosition, adUnitId);
        this.adSlot = adPosition;
        this.adPosition = adUnitId;
    }

    /**
     * Picks the holder from the item at the given position. The instanceof order matches
     * computeItemViewType, so each layout gets the holder that expects its views. Any exception
     * while finding or casting views yields a plain ItemHolder, which shows the inflated layout
     * but is never bound by bindDetailItem.
     */
    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int itemType, int position) {
        SingleTypeAdapter.ItemHolder holder;
        BaseItem ai = getItem(position);
        try {
            if (ai instanceof SectionTextItem) {
                holder = new TextStoryViewHolder(itemType, context, parent);
            } else if (ai instanceof ImageItem) {
                holder = new ImageSlideViewHolder(itemType, context, parent, language);
            } else if (ai instanceof TwitterItem) {
                holder = new TwitterViewHolder(itemType, context, parent);
            } else if (ai instanceof ContentItem) {
                int videoType = ((ContentItem) ai).getType();
                // Type 1004 gets the thumbnail-only holder that opens a separate video screen.
                // Every other content item gets the inline player holder.
                if (videoType == 1004) {
                    holder = new VideoThumbViewHolder(itemType, context, parent);
                } else {
                    holder = new VideoViewHolder(itemType, context, parent);
                }
            } else if (ai instanceof IframeItem) {
                holder = new IframeViewHolder(itemType, context, parent);
            } else if( ai instanceof HtmlItem) {
                holder = new EmbedWebViewHolder(itemType, context, parent);
            } else if (ai instanceof InstagramEmbed) {
                holder = new InstagramViewHolder(itemType, context, parent);
            } else if (ai instanceof FacebookEmbed) {
                holder = new FacebookViewHolder(itemType, context, parent);
            } else if (ai instanceof SocialEmbedItem) {
                holder = new BlockquoteViewHolder(itemType, context, parent);
            } else if (ai instanceof InlineStoriesItem) {
                holder = new InlineStoriesViewHolder(itemType, context, parent);
            } else if (ai instanceof QuoteItem) {
                holder = new QuoteViewHolder(itemType, context, parent);
            } else if (ai instanceof PollEmbed) {
                // The poll holder receives the shared cache, the request queue, the title as its
                // screenPath and notifyItemChanged as its PositionListener, so a finished poll
                // request rebinds this row. titleText has to be set already; otherwise this call
                // throws and the catch below supplies a plain holder.
                holder = new PollViewHolder(itemType, context, parent, position, loadedMedia, getRequestQueue(), titleText.toString(), language, this::notifyItemChanged);
            } else if (ai instanceof SlideshowItem) {
                holder = new PhotoGalleryViewHolder(itemType, context, parent, position);
            } else if (ai instanceof TableItem) {
                holder = new TableStoryViewHolder(itemType, context, parent);
            } else if (ai instanceof HeaderItem) {
                holder = StoryHighlightItem.createHolder(context, parent, language.languageId);
            } else if( ai instanceof TextLinkItem) {
                holder = new ImageStoryViewHolder(itemType, context, parent);
            } else if( ai instanceof AdSlotItem) {
                holder = new CoverPagerViewHolder(itemType, context, parent);
            } else if( ai instanceof EmbedArticleItem) {
                holder = new RelatedStoryViewHolder(itemType, context, parent);
            } else if( ai instanceof com.ixvevel.np.data.model.article3.AdItem) {
                holder = new SingleTypeAdapter.ItemHolder(itemType, context, parent);
            } else {
                holder = super.createHolder(context, parent, itemType, position);
            }
        } catch (Exception e) {
            return new SingleTypeAdapter.ItemHolder(itemType, context, parent);
        }
        return holder;
    }

    /**
     * Returns the value last forwarded by reportMaxPosition, or -1 before any qualifying bind.
     */
    public int getMaxSeenPosition() {
        return maxSeenPosition;
    }

    /**
     * Inline content reports a 1-based adapter position, and other content reports the item's
     * stored value. Example: with inlineContent true, the row at position 4 reports 5; asking
     * again for position 4 sends nothing, because 5 already equals lastReportedPosition. Values at
     * or below BaseItem.UNSET_VALUE are dropped.
     */
    protected void updateViewedPosition(final BaseItem item, int position) {
        int ss = item.getValue();
        if (inlineContent) {
            ss = position + 1;
        }
        if (ss == lastReportedPosition || ss <= BaseItem.UNSET_VALUE) {
            return;
        }
        lastReportedPosition = ss;
        DetailCallbacks listener = this.pageListener;
        if (listener != null) {
            listener.onItemSelected(ss);
        }
    }

    /**
     * Also reports the viewed position through updateViewedPosition. As a result, every
     * RecyclerView lookup of a row's type also serves as the visibility signal for the page
     * listener.
     */
    @Override
    protected int computeItemViewType(int position) {
        BaseItem item = getItem(position);
        updateViewedPosition(item, position);
        if (item instanceof SectionTextItem) {
            return R.layout.news_detail_story_text_view;
        } else if (item instanceof ImageItem) {
            return R.layout.news_detail_story_image_view;
        } else if (item instanceof TwitterItem) {
            return R.layout.news_detail_story_twitter_layout;
        } else if (item instanceof ContentItem) {
            int videoType = ((ContentItem) item).getType();
            if (videoType == 1004) {
                return R.layout.news_detail_story_youtube_view;
            }
            return R.layout.news_detail_story_slike_view;
        } else if (item instanceof IframeItem) {
            // Enabled iframes use the custom layout; IframeViewHolder also sizes their web view
            // from the item's max length.
            if( ((IframeItem) item).isEnabled())
                return R.layout.news_detail_story_iframe_web_view_custom;

            return R.layout.news_detail_story_iframe_web_view;
        } else if (item instanceof HtmlItem) {
            return R.layout.news_detail_story_embed_iframe;
        } else if (item instanceof InstagramEmbed) {
            return R.layout.news_detail_story_iframe_web_view_insta;
        } else if (item instanceof FacebookEmbed) {
            return R.layout.news_detail_story_iframe_web_view_fb;
        } else if (item instanceof SocialEmbedItem) {
            return R.layout.news_detail_story_iframe_web_view_blockquote;
        } else if (item instanceof InlineStoriesItem) {
            return R.layout.news_detail_inline_recycler_view;
        } else if (item instanceof QuoteItem) {
            return R.layout.news_detail_story_quote;
        } else if (item instanceof PollEmbed) {
            return R.layout.news_detail_story_polls;
        } else if (item instanceof SlideshowItem) {
            return R.layout.news_detail_photo_slide_show;
        } else if (item instanceof TableItem) {
            return R.layout.news_detail_story_table;
        } else if (item instanceof HeaderItem) {
            return StoryHighlightItem.layoutId;
        } else if( item instanceof TextLinkItem) {
            return R.layout.news_detail_story_document_view;
        } else if( item instanceof AdSlotItem) {
            return R.layout.story_lead_cover;
        } else if( item instanceof EmbedArticleItem) {
            return R.layout.news_detail_story_related_view;
        } else if( item instanceof com.ixvevel.np.data.model.article3.AdItem) {
            return R.layout.ad_empty;
        }
        return super.computeItemViewType(position);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Any exception from the player lookup is logged rather than propagated, so callers need no
     * try block.
     */
    public void stopPlayerForContext(Context context) {
        try {
            stopPlayerIfCurrent(context, this);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Callback the poll holder uses to ask for its row to be refreshed; createHolder supplies the
     * adapter's notifyItemChanged.
     */
    public interface PositionListener {
        void onPositionChanged(int position);
    }

    /**
     * Receives each code passed to dispatchLifecycle.
     */
    public interface MediaLifecycleListener {
        void onLifecycleChanged(int type);
    }

    /**
     * Common base for the block holders. bindDetailItem calls bind with the item at the holder's
     * position.
     */
    public static abstract class StoryViewHolder extends SingleTypeAdapter.ItemHolder {
        public StoryViewHolder(int resId, Context context, ViewGroup parent) {
            super(resId, context, parent);
        }

        public abstract void bind(BaseItem item);
    }

    /**
     * Shows an embedded related-article card: an optional image, an HTML title and a read-more
     * link opened through NavigationHelper with the "EmbedArticle" path.
     */
    public class RelatedStoryViewHolder extends StoryViewHolder implements View.OnClickListener {

        private final NPNetworkImageView relatedImage;
        private final LanguageFontTextView relatedText;
        private final View readMoreView;

        public RelatedStoryViewHolder(int id, Context context, ViewGroup parent) {
            super(id, context, parent);
            readMoreView = findView(R.id.readMoreArticle);
            relatedImage = (NPNetworkImageView) findView(R.id.relatedImageView);
            relatedText = (LanguageFontTextView) findView(R.id.relatedText);

            readMoreView.setOnClickListener(this);
            relatedImage.setHeightRatio(0.75f);
            relatedText.setLanguage(language.languageId);
        }

        @Override
        public void onClick(View v) {
            // bind stores the link URL as the read-more view's tag. A missing or non-String tag
            // makes the tap do nothing.
            Object tag = v.getTag();
            if (tag instanceof String) {
                NavigationHelper.openExternalUrlWithGaPath(v.getContext(), (String) tag, "EmbedArticle");
            }
        }

        @Override
        public void bind(BaseItem item) {

            // The body holds the image path and the footer holds the link. An empty body hides the
            // image so the card shrinks to text.
            if (item instanceof EmbedArticleItem) {
                EmbedArticleItem articleItem = (EmbedArticleItem) item;
                if (!TextUtils.isEmpty(articleItem.getBody())) {
                    relatedImage.setVisibility(View.VISIBLE);
                    ImageInfo ii = ImageUrlBuilder.buildPhotoImage(urlConfig, articleItem.getBody());
                    relatedImage.setImage(ii, getRequestQueue().getImageLoader());
                    relatedImage.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(getContext2()));
                } else {
                    relatedImage.setVisibility(View.GONE);
                }
                readMoreView.setTag(articleItem.getFooter());
                relatedText.setText(ContentUtils.fromHtmlText(articleItem.getHeader()));
            }
        }
    }

    /**
     * Shows a titled image link; tapping the whole row opens the item's third value as an external
     * URL.
     */
    public class ImageStoryViewHolder extends StoryViewHolder {
        private final NetworkImageView imageView;
        private final LanguageFontTextView titleView;

        ImageStoryViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            imageView = (NetworkImageView) findView(R.id.imageView);
            titleView.setLanguage(language.languageId);

        }

        private void openImage(TextLinkItem item, View v){
            NavigationHelper.openExternalUrl(getContext2(), item.getThird());
        }

        @Override
        public void bind(BaseItem item) {
            if( item instanceof TextLinkItem) {
                TextLinkItem linkItem = (TextLinkItem) item;
                titleView.setText(linkItem.getSecond());
                // First is the image URL and second is the title. The click lambda captures the
                // bound item, so a recycled row opens the link it currently shows.
                imageView.setImageUrl(linkItem.getFirst(), getRequestQueue().getImageLoader());
                imageView.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(getContext2()));
                getItemView().setOnClickListener(v -> openImage(linkItem, v));
            }
        }

    }

    /**
     * Shows a swipeable cover pager with left and right arrows and an optional veg marker. The
     * pages come from the adapter-wide inlineAdapter, and the page count comes from the item's
     * rank.
     */
    public class CoverPagerViewHolder extends StoryViewHolder implements View.OnClickListener, ViewPager.OnPageChangeListener {

        private final SwipeControlledViewPager coverPager;
        private final View leftNav, rightNav;
        private final View container;
        private final ImageView recipeTypeView;
        private int pageIndex;
        private int pageCount;


        CoverPagerViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            container = findView(R.id.container);
            coverPager = (SwipeControlledViewPager) findView(R.id.cover_view_pager);
            leftNav = findView(R.id.left_nav);
            rightNav = findView(R.id.right_nav);
            recipeTypeView = (ImageView) findView(R.id.recipeType);

            container.setVisibility(View.GONE);
            leftNav.setOnClickListener(this);
            rightNav.setOnClickListener(this);
            // Removes any listeners left on the pager so only this holder tracks its page changes.
            coverPager.clearOnPageChangeListeners();
            coverPager.addOnPageChangeListener(this);
        }

        /**
         * Arrow visibility follows the page index. With 3 pages, index 0 shows only the right
         * arrow, index 1 shows both, and index 2 shows only the left one. With 0 or 1 page, both
         * arrows are hidden.
         */
        private void updateNavigation() {
            if (pageCount > 1) {
                if (pageIndex == 0) {
                    setNavVisibility(false, true);
                } else {
                    setNavVisibility(true, pageIndex != (pageCount - 1));
                }
            } else {
                setNavVisibility(false, false);
            }
        }

        private void setNavVisibility(boolean left, boolean right) {
            leftNav.setVisibility(left ? View.VISIBLE : View.GONE);
            rightNav.setVisibility(right ? View.VISIBLE : View.GONE);
        }

        /**
         * A null flag hides the marker; true selects the green drawable and false selects the red
         * one.
         */
        private void setRecipeType(Boolean isVeg) {
            if (isVeg != null) {
                recipeTypeView.setImageResource(isVeg ? R.drawable.recipe_veg_greeen : R.drawable.recipe_veg_red);
                recipeTypeView.setVisibility(View.VISIBLE);
            } else {
                recipeTypeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            pageIndex = position;
            updateNavigation();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * ViewPager clamps the requested page into range, so tapping an arrow at either end cannot
         * move past the first or last page.
         */
        @Override
        public void onClick(View v) {
            if (v == leftNav) {
                coverPager.setCurrentItem(coverPager.getCurrentItem() - 1);
            } else if (v == rightNav) {
                coverPager.setCurrentItem(coverPager.getCurrentItem() + 1);
            }
        }

        /**
         * The container stays hidden unless the rank is positive and an inline adapter has been
         * set. The adapter is reassigned only when it differs, so a rebind does not reset the
         * pager.
         */
        @Override
        public void bind(BaseItem item) {
            if (item instanceof AdSlotItem) {
                AdSlotItem ai = (AdSlotItem) item;
                pageCount = ai.getRank();
                if (pageCount > 0 && inlineAdapter != null) {
                    setRecipeType(ai.getFlag());
                    if (coverPager.getAdapter() != inlineAdapter) {
                        coverPager.setAdapter(inlineAdapter);
                    }
                    updateNavigation();
                    container.setVisibility(View.VISIBLE);
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows a body text section with link handling and the user's font settings.
     */
    public class TextStoryViewHolder extends StoryViewHolder {
        public final LanguageFontTextView storyText;

        public TextStoryViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            storyText = (LanguageFontTextView) findView(R.id.storyText);
            storyText.setLanguage(language.languageId);
            applyTextStyle();
        }

        @Override
        public void bind(BaseItem item) {
            if (item instanceof SectionTextItem) {
                storyText.setFocusable(false);
                // getDisplayText needs a context, and links are tinted with the theme's primary
                // text color.
                storyText.setText(((SectionTextItem) item).getDisplayText(getContext2()));
                storyText.setLinkTextColor(TextStyles.getPrimaryTextColor(storyText.getContext()));
                // Link taps go through ShareLinkMovementMethod with the source name, replacing the
                // text view's default link handling.
                storyText.setMovementMethod(new ShareLinkMovementMethod(sourceName, null));
                // Reapplied on each bind so a changed font setting reaches recycled rows.
                applyTextStyle();
            }
        }

        /**
         * Applies the text size and spacing dimensions to storyText, with 5 passed to TextStyles
         * as the fallback for each.
         */
        protected void applyTextStyle() {
            int[] sizeAttrs = {
                    R.dimen.detail_story_text,
                    R.dimen.detail_story_spacing,
            };
            float[] defaultSizes = {
                    5f,
                    5f,
            };
            TextStyles.applyFontSettings(getContext2(), sizeAttrs, defaultSizes, storyText);
        }
    }

    /**
     * Shows one inline image with an optional caption; tapping it opens a photo viewer holding
     * just that image.
     */
    public class ImageSlideViewHolder extends StoryViewHolder {
        private final ManagerControlledDownloadImageView slideImage;
        private final LanguageFontTextView captionView;
        private final RelativeLayout slideContainer;
        private final PublicationId publicationId;

        public ImageSlideViewHolder(int resId, Context context, ViewGroup parent, PublicationId publicationId) {
            super(resId, context, parent);
            slideImage = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            captionView = (LanguageFontTextView) findView(R.id.imageTitle);
            slideContainer = (RelativeLayout) findView(R.id.imageContainer);
            this.publicationId = publicationId;

            slideImage.setHeightRatio(0.75f);
        }

        /**
         * Builds a single FeedItem from the image, logs an "Embed-Photos" tap, and opens the photo
         * detail screen at index 0 with captions enabled.
         */
        private void openSlideshow(ImageItem item, View view) {
            ArrayList photoImageItems = new ArrayList<>();
            FeedItem itm = new FeedItem();
            itm.setTitle(String.valueOf(item.getCaption()));
            ImageInfo info = ImageUrlBuilder.buildPhotoImage(urlConfig, item.getImageUrl());
            itm.setImage(info);
            itm.setTitle(getTitleText());
            photoImageItems.add(itm);
            AnalyticsTracker.trackEventWithCategory(view.getContext(), "Embed-Photos", "Tap", getTitleText());
            Bundle extra = new Bundle();
            extra.putBoolean("key_slide_show_caption", true);
            NavigationHelper.openPhotoDetailWithBundle(view.getContext(), getTitleText(), adPosition, adUnitId,
                    photoImageItems, 0, true, publicationId, 7, extra);
        }

        @Override
        public void bind(BaseItem item) {
            if (item instanceof ImageItem) {
                ImageItem ii = (ImageItem) item;
                if (!TextUtils.isEmpty(ii.getCaption())) {
                    captionView.setText(ii.getCaption());
                    captionView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the caption's space reserved in the layout.
                    captionView.setVisibility(View.INVISIBLE);
                }
                String imagePath = ii.getImageUrl();
                // The image path is resolved through urlConfig before loading, and the click
                // lambda captures this item.
                ImageInfo imageInfo = ImageUrlBuilder.buildPhotoImage(urlConfig, imagePath);
                AppLogger.debug("EmbedImage", "" + imageInfo.width);
                slideImage.loadImage(imageInfo, getRequestQueue().getImageLoader());
                slideContainer.setOnClickListener(v -> openSlideshow(ii, v));
            }
        }
    }

    /**
     * Loads a tweet into TwitterEmbedView from the item's name value, using the adapter's request
     * queue.
     */
    public class TwitterViewHolder extends StoryViewHolder {
        public final TwitterEmbedView twitterEmbedView;

        TwitterViewHolder(int resId, Context context, ViewGroup parent) {
            super(resId, context, parent);
            twitterEmbedView = (TwitterEmbedView) findView(R.id.twitterEmbedView);
        }

        @Override
        public void bind(BaseItem item) {
            if (item instanceof TwitterItem) {
                TwitterItem twitterItem = (TwitterItem) item;
                twitterEmbedView.loadTweet(twitterItem.getName(), getRequestQueue());
            }
        }
    }

    /**
     * Plays a video inline in the shared Slike player. bind resolves the stream from the item or
     * from cached metadata, then stores either a PlaybackConfig or the raw VideoItem on the click
     * view. onClick then starts inline playback, or falls back to the video screen or a metadata
     * fetch. The holder also receives player status callbacks and turns them into UI changes and
     * analytics events.
     */
    public class VideoViewHolder extends StoryViewHolder implements IMediaStatus, View.OnClickListener, MediaLifecycleListener {
        private final NPNetworkImageView thumbnail;
        private final View clickView;
        private final FrameLayout playerContainer;
        private PlaybackConfig playbackConfig;
        private final View playIcon;
        private PlayerView playerView;
        boolean controlsHidden = false;


        VideoViewHolder(int resId, Context context, ViewGroup parent) {
            super(resId, context, parent);
            RatioControlledRelativeLayout vContainer = (RatioControlledRelativeLayout) findView(R.id.relative_container);
            thumbnail = (NPNetworkImageView) findView(R.id.imageView);
            clickView = findView(R.id.clickVideoView);
            playIcon = findView(R.id.videoIconIndicator);
            playerContainer = (FrameLayout) findView(R.id.slikeFrameLayout);
            playerView = (PlayerView) findView(R.id.top_container);


            clickView.setOnClickListener(this);
            vContainer.setHeightRatio(0.75f);
            thumbnail.setHeightRatio(0.75f);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            // Starts on the thumbnail and registers for adapter lifecycle codes, each of which
            // resets it to the thumbnail.
            setPlayerVisibility(true);
            registerListener(this);
        }

        /**
         * Caches the first VideoStoryItem of the response under the video's summary URL, then
         * calls submitVideo again, which starts playback only when playAfterLoad is true. An empty
         * list or a null first item leaves the null placeholder in place, so later binds do not
         * request again.
         */
        private void submitVideoResult(VideoItem videoItem, boolean playAfterLoad, NetworkResponse response, VideoListResponse model) {
            try {
                if (model == null || model.getItems() == null) {
                    return;
                }
                if (model.getItems().size() > 0) {
                    VideoStoryItem item = model.getItems().get(0);
                    if (item != null) {
                        loadedMedia.put(videoItem.getSummary(), item);
                        submitVideo(videoItem, playAfterLoad);
                    }
                }
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }

        /**
         * Removing the placeholder lets the next bind or tap request the metadata again.
         */
        private void cacheVideoError(VideoItem item, VolleyError volleyError) {
            loadedMedia.remove(item.getSummary());
        }

        /**
         * Only a BaseActivity host can show the landscape fragment. attachPlayer is passed as the
         * callback that receives a PlayerView.
         */
        private void openLandscape() {
            final Context context = getContext2();
            if (context == null) {
                return;
            }
            if (context instanceof BaseActivity) {
                SlikeLandscapeFragment.showLandscape(((BaseActivity) context).getSupportFragmentManager(), playerView, this::attachPlayer);
            }
        }

        /**
         * Hands playback to the shared player. The thumbnail is hidden, anything already playing
         * is stopped, and the adapter's string is recorded as the current owner, which
         * stopPlayerIfCurrent compares against.
         */
        private void startPlayback(final Context context, PlaybackConfig config) {
            playbackConfig = config;
            // The page listener is told before playback starts.
            if (pageListener != null) {
                pageListener.onPageEnd();
            }
            setPlayerVisibility(false);
            SlikePlayer2.get().stop();
            // Ads are skipped when the config can play offline. Autoplay is forced on and prefetch
            // off for this start.
            ConfigLoader.get().getPolicyEnforceConfig().skipAds(config.canPlayOffline(getContext2()));
            ConfigLoader.get().getPlayerConfig().setAutoPlay(true);
            ConfigLoader.get().getPlayerConfig().shouldPrefetch(false);
            // The share button is hidden for configurations that do not show ads.
            if (!config.isShowAds()) playerView.getControl().hideShareButton();
            // The player renders into R.id.container through the adapter's FragmentManager.
            RenderingObjects ro = new RenderingObjects(R.id.container, fragmentManager);
            SlikePlayerController.getInstance(context).setCurrentUrl(NewsDetailStoryAdapter.this.toString());
            // This holder is passed as the status listener, so onStatus, onAdStatus and onError
            // receive this playback's events.
            SlikePlayer2.get().playMedia(config.getMediaConfig(), ro, new Pair<>(0, 0L), this);
        }

        /**
         * Maps player and ad status codes to analytics action names. Codes 1 and 4 also record an
         * "Embed-Videos" play event, and unlisted codes send nothing.
         */
        private void trackAdEvent(int status) {
            String[] actionNames = null;
            switch (status) {
                case 1:
                    actionNames = new String[]{"VideoContent"};
                    trackVideoPlay();
                    break;
                case 4:
                    trackVideoPlay();
                    actionNames = new String[]{"VideoView"};
                    break;
                case 9:
                    actionNames = new String[]{"VideoError"};
                    break;
                case 12:
                    actionNames = new String[]{"VideoComplete"};
                    break;
                case 13:
                    actionNames = new String[]{"VideoReplay"};
                    break;
                case 22:
                    actionNames = new String[]{"AdRequest"};
                    break;
                case 26:
                    actionNames = new String[]{"AdComplete"};
                    break;
                case 29:
                    actionNames = new String[]{"AdSkip"};
                    break;
                case 31:
                    actionNames = new String[]{"AdView"};
                    break;
                case 39:
                    actionNames = new String[]{"Ad Error"};
                    break;
                default:
                    break;
            }
            if (actionNames != null) {
                sendAnalytics(getContext2(), actionNames);
            }
        }

        @Override
        @SuppressLint("SwitchIntDef")
        public void onStatus(int id, Status status) {
            // Status id -10 is ignored entirely: no UI change and no analytics.
            if (id == -10) {
                return;
            }
            // Codes toggle the progress spinner or error view, open or close the landscape view,
            // or, for 20, set up the controls.
            switch (id) {
                case 5:
                    playerView.showProgress(false);
                    playerView.showHideErrorView(false);
                    break;
                case 6:
                case 7:
                case 48:
                case 51:
                    playerView.showProgress(false);
                    break;
                case 8:
                case 49:
                case 50:
                    playerView.showProgress(true);
                    break;
                case 18:
                    openLandscape();
                    break;
                case 19:
                    closeLandscape();
                    break;
                case 20:
                    playerView.showPlayerBackground(false);
                    playerView.hideCloseButton();
                    // Controls stay visible only when the player type is 6. Otherwise they are
                    // hidden, and later status and ad updates are not forwarded to the player
                    // view.
                    controlsHidden = SlikePlayer2.get().getPlayerType() != 6;
                    ((View) playerView.getControl()).setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
                    if (!controlsHidden) {
                        playerView.getLayoutContainer().setOnClickListener(this::toggleControls);
                        playerView.getControl().setControl(playbackConfig.getMediaConfig(), SlikePlayer2.get());
                    }
                    break;
                default:
                    break;
            }
            // Status reaches the player view only while its controls are shown; the analytics call
            // below runs either way.
            if (!controlsHidden) {
                playerView.onStatus(status);
            }
            trackAdEvent(id);
        }

        /**
         * Tapping the player's layout container shows or hides the controls.
         */
        private void toggleControls(View view) {
            playerView.getControl().toggleControlVisibility(true);
        }

        /**
         * Swaps in the given player view, reparents it into this holder's container, and refreshes
         * every row.
         */
        private void attachPlayer(PlayerView pv) {
            playerView = pv;
            playerContainer.removeAllViews();
            playerContainer.addView(pv);
            notifyDataSetChanged();
        }


        void trackVideoPlay() {
            AnalyticsTracker.trackEventWithCategory(getContext2(), "Embed-Videos", "Play", getTitleText());
        }

        /**
         * Shows either the thumbnail with its play icon or the player container, not both.
         */
        void setPlayerVisibility(boolean isThumb) {
            int thumbVisibility = isThumb ? View.VISIBLE : View.GONE;
            int playerVisibility = isThumb ? View.GONE : View.VISIBLE;
            thumbnail.setVisibility(thumbVisibility);
            playIcon.setVisibility(thumbVisibility);
            playerContainer.setVisibility(playerVisibility);
        }

        /**
         * Pauses the shared player whenever this row leaves the window, before the base class runs
         * its own detach steps.
         */
        @Override
        protected void onViewDetached() {
            pausePlayer();
            super.onViewDetached();
        }

        /**
         * Any lifecycle code returns this row to its thumbnail.
         */
        @Override
        public void onLifecycleChanged(int lifecycle) {
            setPlayerVisibility(true);
        }

        /**
         * Resets to the thumbnail, then derives a URL and a type. With a source URL, the type
         * stays 3. With no source but a summary URL, metadata is fetched if it is not cached.
         * Cached metadata gives a YouTube id with type 0, an event id with type -100, or a publish
         * URL whose type detectStreamType derives, defaulting to 3.
         */
        @Override
        public void bind(BaseItem item) {
            setPlayerVisibility(true);
            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                String url = videoItem.getSource();
                int type = 3;
                String title = "";

                if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(videoItem.getSummary())) {
                    // need to reload the video metadata
                    if (!loadedMedia.containsKey(videoItem.getSummary())) {
                        // no video item is loaded, lets load the video metadata
                        submitVideo(videoItem, false);
                    } else {
                        Object cacheData = loadedMedia.get(videoItem.getSummary());
                        if (cacheData instanceof VideoStoryItem) {
                            VideoStoryItem dataItem = (VideoStoryItem) cacheData;
                            // The title comes from the cached story's built content URL and is
                            // used only for the PlaybackConfig.
                            title = ContentUrlBuilder.buildUrlForContent(dataItem);
                            if (!TextUtils.isEmpty(dataItem.getYouTubeId())) {
                                url = dataItem.getYouTubeId();
                                type = 0;
                            } else if (!TextUtils.isEmpty(dataItem.getEventId())) {
                                url = dataItem.getEventId();
                                type = -100;
                            } else {
                                url = dataItem.getPublishUrl();
                                type = SlikePlayerController.detectStreamType(url, 3);
                            }
                        }
                    }
                }

                ImageInfo ii = videoItem.toRequest();
                thumbnail.setImage(ii, getRequestQueue().getImageLoader());
                thumbnail.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(getContext2()));
                // Three tags carry the bind result to onClick: the URL, the item's stored value
                // for updatePlayingPosition, and, set below, the object that decides how the tap
                // is handled.
                clickView.setTag(R.id.epaper_tag_type, url);
                clickView.setTag(R.id.epaper_tag_key, videoItem.getValue());

                // An empty url or type 0 keeps the raw VideoItem in the tag. The tap then goes
                // through openVideoItem instead of playing inline.
                if (TextUtils.isEmpty(url) || type == 0) {
                    clickView.setTag(R.id.epaper_tag_value, videoItem);
                } else {
                    // Builds the Slike media config. Event ids become a Slike id, type 1002 items
                    // are marked live, and others get the item's URL as the poster.
                    // createVideoConfig then returns the config that goes on the tag.
                    playbackConfig = new PlaybackConfig(new MediaConfig());
                    playbackConfig.setTitle(title);
                    if (type == -100) {
                        playbackConfig.getMediaConfig().setSlikeID(url);
                    } else if (videoItem.getType() == 1002) {
                        playbackConfig.getMediaConfig().setTPID(url, type);
                        playbackConfig.getMediaConfig().setLive(true);
                    } else {
                        playbackConfig.getMediaConfig().setTPID(url, type);
                        playbackConfig.getMediaConfig().setPoster(videoItem.getUrl());
                    }
                    playbackConfig = SlikePlayerController.createVideoConfig(playbackConfig);
                    clickView.setTag(R.id.epaper_tag_value, playbackConfig);
                }
            }
        }

        /**
         * Fetches video metadata from the item's summary URL unless an entry already exists. If
         * the entry holds a loaded VideoStoryItem and playAfterLoad is true, the row is rebound
         * and the click view is clicked so the player starts. A null entry means a request is
         * still in flight, and the call simply returns.
         */
        private void submitVideo(final VideoItem item, boolean playAfterLoad) {
            String url = item.getSummary();
            if (loadedMedia.containsKey(url)) {
                // already loaded or loading; play once the metadata is there
                if (loadedMedia.get(url) instanceof VideoStoryItem && playAfterLoad) {
                    bind(item);
                    clickView.performClick();
                }
                return;
            }
            // The null placeholder marks the request as in flight, so binds during the fetch do
            // not start another one.
            loadedMedia.put(url, null);
            JsonBodyModelRequest request = new JsonBodyModelRequest<VideoListResponse>(
                    VideoListResponse.class,
                    url,
                    (m, d) -> submitVideoResult(item, playAfterLoad, m, d),
                    error -> cacheVideoError(item, error)
            ) {
                // Stamps each response model this request creates with the screen path from
                // bindSectionInfo.
                @Override
                protected VideoListResponse newModelInstance()
                        throws IllegalAccessException, InstantiationException {
                    VideoListResponse responseModel = super.newModelInstance();
                    responseModel.setScreenPath(screenPath);
                    return responseModel;
                }
            };
            getRequestQueue().addWithRetryPolicy(request);
        }

        /**
         * Looks up the fragment by the "SlikeLandscapeFragment" tag and dismisses it if it is a
         * BaseFragment; other hosts are ignored.
         */
        private void closeLandscape() {
            Context context = getContext2();
            if (context instanceof BaseActivity) {
                Fragment fragment = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment");
                if (fragment instanceof BaseFragment) ((BaseFragment) fragment).dismiss();
            }
        }

        /**
         * A non-empty String tag opens the video content screen with the CTN slot config.
         * Otherwise the metadata is fetched and played once it arrives.
         */
        private void openVideoItem(Context context, VideoItem videoItem, Object urlTag) {
            String videoUrl = (urlTag instanceof String) ? (String) urlTag : null;
            if (!TextUtils.isEmpty(videoUrl)) {
                SlotConfig slotConfig = MasterFeedManager.getFeedSettings(getContext2()).getCtnSlotConfig();
                NavigationHelper.openVideoContent(context, urlConfig, sectionUrl, getTitleText(), videoUrl,
                        false, language, false, null, null, true, 0, slotConfig);
            } else {
                // no url yet, so load the video metadata and play
                submitVideo(videoItem, true);
            }
        }

        @Override
        public void onClick(View v) {
            // A hidden play icon means the player is already showing, so the tap is ignored.
            if (playIcon.getVisibility() != View.VISIBLE) {
                return;
            }
            Object urlTag = v.getTag(R.id.epaper_tag_type) ;
            Object tagValue = v.getTag(R.id.epaper_tag_value) ;
            Object key = v.getTag(R.id.epaper_tag_key);
            // update current playing position
            updatePlayingPosition(key);
            // A PlaybackConfig plays inline and a raw VideoItem goes to openVideoItem. Any other
            // tag does nothing, although the playing position has already been updated.
            if (tagValue instanceof PlaybackConfig) {
                startPlayback(v.getContext(), (PlaybackConfig) tagValue);
            } else if (tagValue instanceof VideoItem) {
                openVideoItem(v.getContext(), (VideoItem) tagValue, urlTag);
            }
        }

        /**
         * Forwards the error to the current player view and swallows any exception that call
         * throws.
         */
        @Override
        public void onError(SAException e) {
            try {
                PlayerView playerView = this.playerView;
                if (playerView != null) playerView.onError(e);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onMute(boolean newState) {
            playerView.getControl().updateMute(newState);
        }

        /**
         * This and the other IMediaStatus overrides that only call IMediaStatus.super keep the
         * interface's default behaviour.
         */
        @Override
        public void onVolumeChanged(float volume) {
            IMediaStatus.super.onVolumeChanged(volume);
        }

        /**
         * A null status is ignored. States 35 and 39 hide the spinner, and every state is also
         * passed to trackAdEvent.
         */
        @Override
        public void onAdStatus(AdsStatus adsStatus) {
            if (adsStatus == null) {
                return;
            }
            if (adsStatus.currentState == 35 || adsStatus.currentState == 39)
                playerView.showProgress(false);
            if (!controlsHidden) playerView.onAdStatus(adsStatus);
            trackAdEvent(adsStatus.currentState);
        }

        @Override
        public void onCues(Object o) {
            IMediaStatus.super.onCues(o);
        }

        /**
         * Hides the spinner and shows the player background while the prompt screen is displayed.
         */
        @Override
        public void onPromptScreenShow() {
            if (playerView != null) {
                playerView.showProgress(false);
                playerView.showPlayerBackground(true);
            }
        }

        @Override
        public void onPlayerReady(boolean b) {
            IMediaStatus.super.onPlayerReady(b);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            IMediaStatus.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }

        @Override
        public String getMsgForID(int statusConstant) {
            return IMediaStatus.super.getMsgForID(statusConstant);
        }

        @Override
        public AdObject onAdFor(MediaConfig config, int adType, long adId) {
            return IMediaStatus.super.onAdFor(config, adType, adId);
        }

        @Override
        public Pair getAuthToken(MediaConfig config) {
            return IMediaStatus.super.getAuthToken(config);
        }

        @Override
        public PolicyConfig onPolicyConfig(MediaConfig config) {
            return IMediaStatus.super.onPolicyConfig(config);
        }

        @Override
        public Pair onContainerRequired() {
            return IMediaStatus.super.onContainerRequired();
        }

        @Override
        public PendingIntent onPendingIntent(MediaConfig config) {
            return IMediaStatus.super.onPendingIntent(config);
        }
    }

    /**
     * Thumbnail-only row for type 1004 items. Tapping a bound YoutubeItem opens its link in the
     * video content screen instead of playing inline.
     */
    public class VideoThumbViewHolder extends StoryViewHolder implements View.OnClickListener {
        private final NPNetworkImageView thumbnailView;
        private final View clickArea;

        VideoThumbViewHolder(int resId, Context context, ViewGroup parent) {
            super(resId, context, parent);
            thumbnailView = (NPNetworkImageView) findView(R.id.imageView);
            clickArea = findView(R.id.clickVideoView);

            thumbnailView.setHeightRatio(0.75f);
            thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            clickArea.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Object item = v.getTag();

            if (item instanceof YoutubeItem) {
                YoutubeItem youtubeItem = (YoutubeItem) item;
                SlotConfig slotConfig = MasterFeedManager.getFeedSettings(getContext2()).getCtnSlotConfig();
                NavigationHelper.openVideoContent(v.getContext(), urlConfig, sectionUrl, getTitleText(),
                        youtubeItem.getLink(), false, language, false, null, null, true, 0, slotConfig);
            }
        }

        /**
         * Only YoutubeItem is bound. The item itself becomes the click area's tag, which onClick
         * reads back.
         */
        @Override
        public void bind(BaseItem item) {
            if (item instanceof YoutubeItem) {
                ContentItem youtubeItem = (YoutubeItem) item;

                ImageInfo ii = youtubeItem.toRequest();
                thumbnailView.setImage(ii, getRequestQueue().getImageLoader());
                thumbnailView.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(getContext2()));
                clickArea.setTag(youtubeItem);
            }
        }
    }

    /**
     * Shows a pull quote and its author in the publication's language.
     */
    public class QuoteViewHolder extends StoryViewHolder {
        private final LanguageFontTextView quoteText;
        private final LanguageFontTextView quoteAuthor;

        QuoteViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            quoteText = (LanguageFontTextView) findView(R.id.tv_quote);
            quoteAuthor = (LanguageFontTextView) findView(R.id.tv_quote_author);
            int lang = language.languageId;

            quoteText.setLanguage(lang);
            quoteAuthor.setLanguage(lang);

            applyQuoteStyle();
        }

        /**
         * Applies quote size and spacing dimensions to the quote text only, with 5 as each
         * fallback; the author line keeps its layout style.
         */
        private void applyQuoteStyle() {
            int[] styleRes = new int[]{
                    R.dimen.detail_quote_title,
                    R.dimen.detail_quote_spacing,
            };
            float[] defaultSize = new float[]{
                    5f,
                    5f
            };
            TextStyles.applyFontSettings(getContext2(), styleRes, defaultSize, quoteText);
        }

        @Override
        public void bind(BaseItem item) {
            if (item instanceof QuoteItem) {
                QuoteItem qItem = (QuoteItem) item;
                // Heading is the quote and subtitle is the author. The style is reapplied so font
                // changes reach recycled rows.
                quoteText.setText(qItem.getHeading());
                quoteAuthor.setText(qItem.getSubtitle());
                applyQuoteStyle();
            }
        }
    }

    /**
     * Static, so it is built with explicit dependencies rather than the adapter instance. bindPoll
     * loads the poll from the embed's first URL into the shared cache, and the PositionListener
     * callback then rebinds the row. renderPoll shows options, results or a login prompt,
     * depending on VotesManager and the signed-in user.
     */
    public static class PollViewHolder extends StoryViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final View pollsLayout;
        private final LanguageFontTextView questionText;
        private final LanguageFontTextView submitText;
        private final LinearLayout defaultLayout;
        private final LinearLayout submitContainer;
        private final LinearLayout optionsGroup;
        private final LinearLayout submittedLayout;
        private final LinearLayout loginLayout;
        private final LanguageFontTextView thanksText;
        private final LanguageFontTextView voteSubmittedText;
        private final LanguageFontTextView loginText;
        private final LanguageFontTextView morePollsText;
        private final LanguageFontTextView totalVotesText;
        private final HashMap<String, Object> pollCache;
        private final NetworkRequest requestQueue;
        private final ImageView moreArrow;
        private final String screenPath;
        /**
         * Position captured at construction; bind passes it on, so every PositionListener call
         * from this holder uses it.
         */
        private final int position;
        private final PositionListener positionListener;
        /**
         * The embed bound most recently. Its first value keys the cache and its second is the vote
         * URL template.
         */
        private PollEmbed pollItem;
        /**
         * Option number of the checked radio button, or null until one is checked.
         */
        private String selectedOption;
        /**
         * The radio button checked last. It is unchecked by hand when another is chosen, because
         * the rows sit in a LinearLayout rather than a RadioGroup.
         */
        private LanguageFontRadioButton selectedButton;
        protected PublicationId language;

        public PollViewHolder(int layoutId, Context context, ViewGroup parent, int position,
                              HashMap<String, Object> cache, NetworkRequest requestQueue,
                              String screenPath, PublicationId language, PositionListener listener) {
            super(layoutId, context, parent);
            pollsLayout = findView(R.id.ll_polls);
            defaultLayout = (LinearLayout) findView(R.id.ll_default);
            submittedLayout = (LinearLayout) findView(R.id.ll_submitted);
            loginLayout = (LinearLayout) findView(R.id.login_layout);

            questionText = (LanguageFontTextView) findView(R.id.pollQuestionText);
            loginText = (LanguageFontTextView) findView(R.id.tv_login);
            submitContainer = (LinearLayout) findView(R.id.pollsSubmitLinear);
            totalVotesText = (LanguageFontTextView) findView(R.id.totalVotes);
            morePollsText = (LanguageFontTextView) findView(R.id.morePollText);
            thanksText = (LanguageFontTextView) findView(R.id.txtThanks);
            voteSubmittedText = (LanguageFontTextView) findView(R.id.txtVoteSubmitted);
            optionsGroup = (LinearLayout) findView(R.id.rgOptions);
            submitText = (LanguageFontTextView) findView(R.id.tv_submit_question);
            moreArrow = (ImageView) findView(R.id.more_arrow);

            this.position = position;
            int lang = language.languageId;
            questionText.setLanguage(lang);
            totalVotesText.setLanguage(lang);
            morePollsText.setLanguage(lang);
            submitText.setLanguage(lang);

            pollCache = cache;
            this.requestQueue = requestQueue;
            positionListener = listener;
            this.screenPath = screenPath;
            this.language = language;
        }

        /**
         * Same setup as the other constructor, but it finds views in the given view rather than in
         * the holder's own item view, and it skips setting the language on the login and thanks
         * texts.
         */
        public PollViewHolder(View view, int layoutId, Context context, ViewGroup parent, int position,
                              HashMap<String, Object> cache, NetworkRequest requestQueue,
                              String screenPath, PublicationId language, PositionListener listener) {
            super(layoutId, context, parent);
            pollsLayout = view.findViewById(R.id.ll_polls);
            defaultLayout = (LinearLayout) view.findViewById(R.id.ll_default);
            submittedLayout = (LinearLayout) view.findViewById(R.id.ll_submitted);
            loginLayout = (LinearLayout) view.findViewById(R.id.login_layout);

            thanksText = (LanguageFontTextView) view.findViewById(R.id.txtThanks);
            loginText = (LanguageFontTextView) view.findViewById(R.id.tv_login);
            voteSubmittedText = (LanguageFontTextView) view.findViewById(R.id.txtVoteSubmitted);
            questionText = (LanguageFontTextView) view.findViewById(R.id.pollQuestionText);
            submitContainer = (LinearLayout) view.findViewById(R.id.pollsSubmitLinear);
            totalVotesText = (LanguageFontTextView) view.findViewById(R.id.totalVotes);
            morePollsText = (LanguageFontTextView) view.findViewById(R.id.morePollText);
            optionsGroup = (LinearLayout) view.findViewById(R.id.rgOptions);
            submitText = (LanguageFontTextView) view.findViewById(R.id.tv_submit_question);
            moreArrow = (ImageView) view.findViewById(R.id.more_arrow);

            this.position = position;
            int lang = language.languageId;
            questionText.setLanguage(lang);
            totalVotesText.setLanguage(lang);
            morePollsText.setLanguage(lang);
            submitText.setLanguage(lang);

            pollCache = cache;
            this.requestQueue = requestQueue;
            positionListener = listener;
            this.screenPath = screenPath;
            this.language = language;
        }

        /**
         * On a successful vote, logs an analytics tap with the poll title, records the poll id in
         * VotesManager, and asks for the row to be rebound.
         */
        private void submitVoteResult(Context context, PollQuestion pollQuestion, int position,
                                      NetworkResponse response, PollResponse success) {
            AnalyticsTracker.trackEventWithCategory(context, "Poll", "Tap-" + pollQuestion.getTitle(), screenPath);
            VotesManager.getInstance(context).recordVote(pollQuestion.getId());
            positionListener.onPositionChanged(position);
        }

        /**
         * Submits only once an option is checked; otherwise it shows the localized select-option
         * toast.
         */
        private void onVoteClicked(PollQuestion q, int position, View v) {
            if (!TextUtils.isEmpty(selectedOption)) {
                submitVote(submitText.getContext(), q, selectedOption, position);
            } else {
                LocalizedStrings localized = MasterFeedManager.getFeedState(v.getContext());
                AppUtils.showToastText(v.getContext(), localized.getLanguageToastSelectOption());
            }
        }

        /**
         * Opens the "sso_login" screen with the edition bundle and asks for the row to be rebound.
         */
        private void onLoginClicked(int position, View v) {
            Bundle bundle = BundleBuilder.putEdition(null, language);
            FragmentContentActivity.start(getContext2(), bundle, "sso_login", 0);
            positionListener.onPositionChanged(position);
        }

        /**
         * Opens a polls deep link, titled "Polls", built from the poll URL plus a fixed suffix.
         */
        private void onMorePollsClicked(Context context, View v) {
            String url = pollItem.getFirst() + "-$|$-showVote=true";
            AnalyticsTracker.trackEventWithCategory(context, "Poll", "Tap-MorePolls", screenPath);
            NavigationHelper.openDeeplinkWithTitle(context, url, "Polls");
        }

        /**
         * Fetches the poll without caching and with one retry. Errors are dropped, so the row
         * stays unrendered until a later bind tries again.
         */
        private void loadPoll(PollEmbed embed, int position) {
            String url = embed.getFirst();
            VolleyRequest request = new JsonBodyModelRequest<>(
                    PollResponse.class,
                    url,
                    (m, d) -> cacheVoteResult(url, position, m, d),
                    error -> {
                    }
            );
            request.setShouldCache(false);
            request.setMaxRetries(1);
            requestQueue.addWithRetryPolicy(request);
        }

        /**
         * The vote URL template comes from the bound embed's second value. An empty template shows
         * the network error toast without sending any request.
         */
        private void submitVote(Context context, PollQuestion pollItem, String selectedOption, int position) {
            String url = this.pollItem.getSecond();
            if (!TextUtils.isEmpty(url)) {
                // The "<PRadio>" placeholder is replaced with the selected option number. The
                // request is sent with an empty body, immediate priority, no cache and one retry.
                url = url.replace("<PRadio>", selectedOption);
                ByteBodyModelRequest request = new ByteBodyModelRequest<>(
                        PollResponse.class,
                        url,
                        1,
                        (m, d) -> submitVoteResult(context, pollItem, position, m, d),
                        error -> {
                            LocalizedStrings localized = MasterFeedManager.getFeedState(context);
                            AppUtils.showToastText(context, localized.getNetworkErrorToastMessage());
                        }
                );
                request.setMaxRetries(1);
                request.setPriority(VolleyRequest.Priority.IMMEDIATE);
                request.setShouldCache(false);
                request.setBody(new byte[0]);
                requestQueue.addWithRetryPolicy(request);
            } else {
                LocalizedStrings localized = MasterFeedManager.getFeedState(context);
                AppUtils.showToastText(context, localized.getNetworkErrorToastMessage());
            }
        }

        /**
         * Clears every option's selected flag, marks the one at checkPosition, and returns its
         * option number. Example: with three options and checkPosition 1, only option 1 ends up
         * selected and its number is returned. An out-of-range index leaves none selected and
         * returns null.
         */
        private String selectOption(ArrayList<PollOption> q, int checkPosition) {
            String selectedOption = null;
            for (int i = 0; i < q.size(); i++) {
                q.get(i).setSelected(false);
                if (checkPosition == i) {
                    q.get(checkPosition).setSelected(true);
                    selectedOption = q.get(checkPosition).getOptionNo();
                }
            }
            return selectedOption;
        }

        /**
         * Builds one radio row per option. If the question text is already tagged with this poll's
         * id, it returns early and keeps the existing rows and selection.
         */
        private void renderPollOptions(PollQuestion poll, int position) {
            if (questionText.getTag() != null) {
                String pollId = (String) questionText.getTag();
                if (poll.getId().equalsIgnoreCase(pollId)) {
                    return;
                }
            }
            int i;
            selectedButton = null;
            submitText.setText(MasterFeedManager.getFeedState(submitText.getContext()).getLanguagePollsVote());
            optionsGroup.removeAllViews();
            final ArrayList<PollOption> options = poll.getOptions();
            for (i = 0; i < options.size(); i++) {
                View row = View.inflate(optionsGroup.getContext(), R.layout.news_detail_poll_layout_row, null);
                final LanguageFontRadioButton ro = (LanguageFontRadioButton) row.findViewById(R.id.rb_poll_option);
                // The row index tag tells onCheckedChanged which option was picked.
                ro.setTag(i);
                ro.setChecked(options.get(i).isVoted());
                ro.setLanguage(language.languageId);
                ro.setText(options.get(i).getOptionDesc());
                optionsGroup.addView(row);
                // The listener is attached after setChecked, so restoring an earlier vote does not
                // trigger onCheckedChanged.
                ro.setOnCheckedChangeListener(this);
            }
            submitText.setOnClickListener(v -> onVoteClicked(poll, position, v));
        }

        /**
         * Fills the login prompt's localized texts, applies the theme's headline color, and wires
         * the login link.
         */
        private void renderLoginState(int position) {
            LocalizedStrings localized = MasterFeedManager.getFeedState(getContext2());
            voteSubmittedText.setText(localized.getLanguageToastVoteSuccess());
            thanksText.setText(localized.getLanguageThankYou());
            loginText.setText(localized.getLoginForResult());

            setHeadlineColor(getContext2(), voteSubmittedText);
            setHeadlineColor(getContext2(), thanksText);

            loginText.setOnClickListener(v -> onLoginClicked(position, v));
        }

        /**
         * There are three states. Voted and signed in shows the results. Voted but signed out
         * hides the question and shows the login prompt. Not voted shows the options.
         * renderSubmittedPoll runs first in every case, so the results view is ready.
         */
        private void renderPoll(PollQuestion poll, int position) {
            questionText.setText(poll.getTitle());
            renderSubmittedPoll(questionText.getContext(), poll);
            VotesManager vm = VotesManager.getInstance(getContext2());
            if (vm.hasVoted(poll.getId())) {
                if (isUserLoggedIn(getContext2())) {
                    submittedLayout.setVisibility(View.VISIBLE);
                    defaultLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    questionText.setVisibility(View.VISIBLE);
                } else {
                    submittedLayout.setVisibility(View.GONE);
                    defaultLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    questionText.setVisibility(View.GONE);
                    renderLoginState(position);
                }
            } else {
                renderPollOptions(poll, position);
                defaultLayout.setVisibility(View.VISIBLE);
                submittedLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
            }
            pollsLayout.setVisibility(View.VISIBLE);
            // The id tag is set last, so both render helpers rebuild only when a different poll
            // reaches this holder.
            questionText.setTag(poll.getId());
        }

        /**
         * Rebuilds the results view. The more-polls link is shown only when the embed has a first
         * URL, followed by a total votes line and one row per option with its percentage bar.
         */
        private void renderSubmittedPoll(Context context, PollQuestion pollItem) {
            if (questionText.getTag() != null) {
                String pollId = (String) questionText.getTag();
                if (pollItem.getId().equalsIgnoreCase(pollId)) {
                    return;
                }
            }
            LocalizedStrings localized = MasterFeedManager.getFeedState(context);
            if (TextUtils.isEmpty(this.pollItem.getFirst())) {
                morePollsText.setVisibility(View.GONE);
                moreArrow.setVisibility(View.GONE);
            } else {
                String morePollsValue = localized.getMorePolls();
                if (!TextUtils.isEmpty(morePollsValue)) {
                    morePollsText.setText(morePollsValue);
                }
                morePollsText.setVisibility(View.VISIBLE);
                moreArrow.setVisibility(View.VISIBLE);
                morePollsText.setOnClickListener(v -> onMorePollsClicked(context, v));
            }

            totalVotesText.setText(buildVoteSummary(pollItem, localized));
            submitContainer.removeAllViews();
            ArrayList<PollOption> options = pollItem.getOptions();
            for (int i = 0; i < options.size(); i++) {
                PollOption item = options.get(i);
                View itemView = View.inflate(context, R.layout.news_detail_polls_submit_row, null);

                LanguageFontTextView optionTitleView = (LanguageFontTextView) itemView.findViewById(R.id.optionDescription);
                TextView votesPercentText = (LanguageFontTextView) itemView.findViewById(R.id.percentVotes);
                ProgressBar optionProgress = (ProgressBar) itemView.findViewById(R.id.pollProgressBar);
                // The first four options get their own progress drawables, and later ones use the
                // default.
                int styleRes = R.drawable.poll_progress_bar_default;
                switch (i) {
                    case 0:
                        styleRes = R.drawable.poll_progress_bar_one;
                        break;
                    case 1:
                        styleRes = R.drawable.poll_progress_bar_two;
                        break;

                    case 2:
                        styleRes = R.drawable.poll_progress_bar_three;
                        break;
                    case 3:
                        styleRes = R.drawable.poll_progress_bar_four;
                        break;
                    default:
                        break;
                }
                optionTitleView.setLanguage(language.languageId);
                optionTitleView.setText(item.getOptionDesc());
                optionProgress.setProgress(item.getPercent());
                optionProgress.setProgressDrawable(context.getResources().getDrawable(styleRes));
                // Example: a percent of 42 sets the bar's progress to 42 and shows "42%".
                votesPercentText.setText(String.valueOf(item.getPercent()));
                votesPercentText.append("%");
                submitContainer.addView(itemView);
            }
        }

        /**
         * A getNetworkClass value of 1 selects the dark theme color; any other value selects the
         * default.
         */
        private void setHeadlineColor(Context context, TextView v) {
            int styleRes = R.color.list_item_headline_color_DefaultTheme;

            if (ThemeUtils.getNetworkClass(v.getContext()) == 1) {
                styleRes = R.color.list_item_headline_color_DarkTheme;
            }
            v.setTextColor(context.getResources().getColor(styleRes));
        }

        /**
         * Returns the localized total votes label followed by ": " and the poll's lang value. When
         * that value is empty it returns null, which leaves the text view empty.
         */
        private String buildVoteSummary(PollQuestion poll, LocalizedStrings localized) {
            if (!TextUtils.isEmpty(poll.getLang())) {
                String voteText = localized.getLanguagePollsTotalVotes();
                return voteText + ": " + poll.getLang();
            }
            return null;
        }

        /**
         * A user counts as signed in when SsoManager has a current user.
         */
        private boolean isUserLoggedIn(Context context) {
            return SsoManager.getInstance(context).getUser() != null;
        }

        /**
         * Only a response with an item is cached, under the poll URL, and followed by a rebind
         * request. Otherwise nothing is stored and the next bind requests again.
         */
        private void cacheVoteResult(String pollId, int position, NetworkResponse response, PollResponse success) {
            if (success.getItem() != null) {
                pollCache.put(pollId, success.getItem());
                positionListener.onPositionChanged(position);
            }
        }

        /**
         * Acts only once the poll is cached. Any checked change, including an uncheck, selects the
         * option at the button's index and unchecks the previous button.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object cacheData = pollCache.get(pollItem.getFirst());
            if (cacheData instanceof PollQuestion) {
                PollQuestion pollItem = (PollQuestion) cacheData;
                selectedOption = selectOption(pollItem.getOptions(), (Integer) buttonView.getTag());
                if (selectedButton != null) {
                    // The listener is detached while unchecking, so this method is not re-entered
                    // for the old button.
                    selectedButton.setOnCheckedChangeListener(null);
                    // unchecking the previously selected item
                    selectedButton.setChecked(false);
                    selectedButton.setOnCheckedChangeListener(this);
                }
                selectedButton = (LanguageFontRadioButton) buttonView;
            }
        }

        @Override
        public void bind(BaseItem item) {
            bindPoll(item, position);
        }

        /**
         * A missing cache entry starts a load and a cached PollQuestion is rendered; any other
         * cached value renders nothing.
         */
        public void bindPoll(BaseItem item, int position) {
            if (item instanceof PollEmbed) {
                PollEmbed ple = (PollEmbed) item;
                this.pollItem = ple;
                if (!pollCache.containsKey(ple.getFirst())) {
                    loadPoll(this.pollItem, position);
                } else {
                    Object cacheData = pollCache.get(pollItem.getFirst());
                    if (cacheData instanceof PollQuestion) {
                        renderPoll((PollQuestion) cacheData, position);
                    }
                }
            }
        }
    }

    /**
     * Shows a horizontal strip of story cards. A tap opens a detail pager over the strip's
     * stories, with ad entries inserted.
     */
    public class InlineStoriesViewHolder extends StoryViewHolder implements OnRecyclerItemClickListener {
        private final NewsCardAdapter innerAdapter;

        InlineStoriesViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            RecyclerView inlineList = (RecyclerView) findView(R.id.recyler_view);
            int width = AppUtils.getScreenWidth(context);
            innerAdapter = new NewsCardAdapter<>(R.layout.item_news_inline_stories, language, width);
            inlineList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            inlineList.setAdapter(innerAdapter);
            OnRecyclerItemClickListener.attach(inlineList, this);
        }

        /**
         * Marks the tapped story read, wraps the list in a single-section DetailSection, and
         * stores it with FloatingArgs; the content activity receives the returned id.
         */
        private void openInlineStory(Context context, NetworkRecyclerAdapter adapter, int position) {
            NewsItem2 rootItem = (NewsItem2) adapter.getItem(position);
            // A copy of the strip's item list is passed to insertInlineAds, which can add ad
            // entries to it in place.
            List<NewsItem2> items = new ArrayList<>(((NewsCardAdapter) adapter).getItems());
            ReadManager.getInstance(context).markRead(rootItem.getUID());

            // adUnitId fills both string slots of the page bundle.
            Bundle bundle = BundleBuilder.putEdition(BundleBuilder.pageBundle(position, adUnitId, adUnitId), language);
            List<List<NewsItem2>> sections = new ArrayList<>(1);
            // Ads are placed relative to the tapped position.
            insertInlineAds(context, items, position);
            sections.add(items);
            // The section is created by reflection. If that fails, the exception is logged and a
            // DetailSection with no section is used.
            SectionItem section = null;
            try {
                section = SectionItem.class.newInstance();
                LocalizedStrings localized = MasterFeedManager.getFeedState(context);
                section.setName(language.publicationName);
                section.setSectionNameEnglish(adPosition);
                section.setUid(rootItem.getUID());
            } catch (InstantiationException e) {
                AppLogger.printException(e);
            } catch (IllegalAccessException e) {
                AppLogger.printException(e);
            }

            DetailSection detailPageItem = section != null ? new DetailSection(section) : new DetailSection(null);
            detailPageItem.setItemLists(sections);
            AnalyticsTracker.trackEventWithCategory(context, "Embed-InlineArticle", "Tap", getTitleText());
            int floatingArgId = FloatingArgs.store(Arrays.asList(detailPageItem));
            bundle.putString("section_name_for_ads_webviews","webviewother" );
            FragmentContentActivity.start(context, bundle, "news_detail_content", floatingArgId);
        }

        /**
         * The recycler's adapter reports which inner adapter and position the tapped row belongs
         * to.
         */
        @Override
        public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView parent) {
            NetworkRecyclerAdapter.ItemSpec itemSpec = ((NetworkRecyclerAdapter) parent.getAdapter()).specAt(position);
            NetworkRecyclerAdapter innerAdapter = itemSpec.adapter;
            int itemPosition = itemSpec.startPosition;
            openInlineStory(view.getContext(), innerAdapter, itemPosition);
        }

        /**
         * Replaces the strip's items with the block's children on every bind.
         */
        @Override
        public void bind(BaseItem item) {
            if (item instanceof InlineStoriesItem) {
                innerAdapter.replaceAll(((InlineStoriesItem) item).getChildren());
                innerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a photo gallery teaser with the first photo, its title and the photo count; a tap
     * opens the full gallery.
     */
    public class PhotoGalleryViewHolder extends StoryViewHolder implements View.OnClickListener {

        private final NPNetworkImageView newsImage;
        private final LanguageFontTextView photoCountView;
        private final LanguageFontTextView newsTitleView;
        /**
         * Captured at creation and used to refresh this row when the gallery response arrives.
         */
        private final int position;
        private final View parentView;

        PhotoGalleryViewHolder(int layoutId, Context context, ViewGroup parent, int position) {
            super(layoutId, context, parent);
            parentView = findView(R.id.parentView);
            newsImage = (NPNetworkImageView) findView(R.id.newsImageView);
            photoCountView = (LanguageFontTextView) findView(R.id.photoCount);
            newsTitleView = (LanguageFontTextView) findView(R.id.newsTitle);

            newsImage.setHeightRatio(0.75f);
            newsTitleView.setLanguage(language.languageId);
            this.position = position;
        }

        /**
         * A null model is ignored. Otherwise the response is cached under the gallery URL and the
         * row is rebound, which then reaches bindPhotos.
         */
        private void cachePhotos(String galleryKey, int position, NetworkResponse response, FeedResponse model) {
            if (model != null) {
                loadedMedia.put(galleryKey, model);
                notifyItemChanged(position);
            }
        }

        /**
         * The gallery URL is read back from the tag. Without a cached response the tap does
         * nothing.
         */
        private void openGallery(Context context, View v) {
            String gKey = (String) v.getTag();
            Object cacheData = loadedMedia.get(gKey);
            if (cacheData instanceof FeedResponse) {
                ArrayList photoItems = new ArrayList<>();
                photoItems.addAll(((FeedResponse) cacheData).getItems());
                AnalyticsTracker.trackEventWithCategory(context, "Embed-Photos", "Tap", getTitleText());
                NavigationHelper.openPhotoDetail(context, getTitleText(), adPosition,
                        adUnitId, photoItems, 0, true, language, 7);
            }
        }

        /**
         * Stamps each response with urlConfig and a non-sticky flag. Errors are dropped, so
         * nothing is cached and the next bind requests again.
         */
        private void loadPhotos(SlideshowItem item, final int position) {
            String url = item.getContent();
            JsonBodyModelRequest request = new JsonBodyModelRequest<FeedResponse>(
                    FeedResponse.class, url, (m, d) -> {
                cachePhotos(url, position, m, d);
            }, error -> {
            }) {
                @Override
                protected FeedResponse newModelInstance()
                        throws IllegalAccessException, InstantiationException {
                    FeedResponse response = super.newModelInstance();
                    response.setSection(urlConfig);
                    response.setSticky(false);
                    return response;
                }
            };
            getRequestQueue().addWithRetryPolicy(request);
        }

        /**
         * An empty or missing item list leaves the row hidden, as bind left it.
         */
        private void bindPhotos(FeedResponse response, SlideshowItem item) {
            if (response == null || response.getItems() == null || response.getItems().isEmpty()) {
                return;
            }


            FeedItem firstItem = (FeedItem) response.getItems().get(0);
            String galleryKey = item != null ? item.getContent() : null;

            photoCountView.setText(String.valueOf(response.getItemCount()));
            newsTitleView.setText(firstItem.getTitle());
            newsImage.setImage(firstItem.getImage(), getRequestQueue().getImageLoader());

            // The tag holds the gallery URL that openGallery looks up.
            parentView.setTag(galleryKey);

            parentView.setOnClickListener(this);
            parentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            openGallery(v.getContext(), v);
        }

        /**
         * Hides the row first, so it stays hidden until cached photos are bound.
         */
        @Override
        public void bind(BaseItem item) {
            parentView.setVisibility(View.GONE);
            if (item instanceof SlideshowItem) {
                SlideshowItem s = (SlideshowItem) item;
                if (!loadedMedia.containsKey(s.getContent())) {
                    loadPhotos(s, this.position);
                } else {
                    Object cacheData = loadedMedia.get(s.getContent());
                    if (cacheData instanceof FeedResponse) {
                        bindPhotos((FeedResponse) cacheData, s);
                    }
                }
            }
        }
    }

    /**
     * Shows an embedded Instagram post from HTML and reloads it after a pause or detach; links
     * open in the browser.
     */
    public class InstagramViewHolder extends StoryViewHolder implements MediaLifecycleListener {
        private final WebView webView;
        private boolean contentLoaded;
        private String htmlContent;

        private InstagramViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            webView = (WebView) findView(R.id.web_view);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // Sets the story background once the page loads, using the dark color when the
                // theme class is 1.
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setVisibility(View.VISIBLE);
                    int theme = ThemeUtils.getNetworkClass(view.getContext());
                    int color = view.getContext().getResources().getColor(R.color.default_story_bg);
                    if (theme == 1) {
                        color = view.getContext().getResources().getColor(R.color.dark_story_bg);
                    }
                    view.setBackgroundColor(color);
                }

                // Returning true keeps the WebView from navigating; the link opens outside it
                // after an analytics event.
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    AnalyticsTracker.trackEventWithCategory(view.getContext(), "Embed-Instagram", "Tap", getTitleText());
                    AppUtils2.openUrlInBrowser(view.getContext(), url);
                    return true;
                }
            });

            registerListener(this);
        }

        /**
         * Does nothing without HTML, and hides the view when there is no network. contentLoaded
         * limits the HTML load to once between resets by pause and detach.
         */
        private void loadInstagram() {
            try {
                if (webView == null || TextUtils.isEmpty(htmlContent)) {
                    return;
                }
                if (!NetworkManager.getInstance().isReady()) {
                    webView.setVisibility(View.GONE);
                    return;
                }
                webView.setVisibility(View.VISIBLE);
                webView.onResume();
                webView.resumeTimers();
                if (!contentLoaded && !TextUtils.isEmpty(htmlContent)) {
                    webView.loadDataWithBaseURL("https://www.instagram.com", htmlContent, "text/html", "utf-8", "");
                }
                contentLoaded = true;
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }

        /**
         * Code 0 pauses and allows a reload next time; code 1 resumes and reloads if needed.
         */
        @Override
        public void onLifecycleChanged(int lifecycle) {
            if (webView == null) {
                return;
            }
            if (lifecycle == 0) {
                webView.onPause();
                contentLoaded = false;
            } else if (lifecycle == 1) {
                loadInstagram();
            }
        }

        /**
         * Reattaching loads the HTML again, because detach reset the flag.
         */
        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            loadInstagram();
        }

        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            contentLoaded = false;
        }

        /**
         * Keeps the previous HTML when the item is not an Instagram embed, then tries to load.
         */
        @Override
        public void bind(BaseItem item) {
            if (item instanceof InstagramEmbed) {
                InstagramEmbed instagramEmbed = (InstagramEmbed) item;
                htmlContent = instagramEmbed.getContent();
            }
            loadInstagram();
        }
    }

    /**
     * Shows a Facebook embed from HTML. It stays hidden while loading and is resized by the page
     * through a JavaScript bridge.
     */
    public class FacebookViewHolder extends StoryViewHolder {
        private final WebView webView;
        private boolean loaded;

        @SuppressLint("AddJavascriptInterface")
        private FacebookViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            webView = (WebView) findView(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Hidden until onPageFinished, so a half-rendered embed is not shown.
                    super.onPageStarted(view, url, favicon);
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setVisibility(View.VISIBLE);
                    int theme = ThemeUtils.getNetworkClass(view.getContext());
                    int color = view.getContext().getResources().getColor(R.color.default_story_bg);
                    if (theme == 1) {
                        color = view.getContext().getResources().getColor(R.color.dark_story_bg);
                    }
                    view.setBackgroundColor(color);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    AnalyticsTracker.trackEventWithCategory(view.getContext(), "Embed-Facebook", "Tap", getTitleText());
                    AppUtils2.openUrlInBrowser(view.getContext(), url);
                    return true;
                }
            });
            // Exposes the bridge to page scripts as "MyApp", so the page can call resize with a
            // height.
            webView.addJavascriptInterface(new FacebookBridge(), "MyApp");
        }

        /**
         * With no network the view is hidden. The HTML loads only while loaded is false, and
         * loaded is set after the first attempt, so later binds of this holder only make the view
         * visible. A positive count becomes the web view's height in pixels.
         */
        @Override
        public void bind(BaseItem item) {
            if (item instanceof FacebookEmbed) {
                if (!NetworkManager.getInstance().isReady()) {
                    webView.setVisibility(View.GONE);
                    return;
                }
                try {
                    FacebookEmbed embed = (FacebookEmbed) item;
                    String html = embed.getName();
                    String url = "https://m.facebook.com";
                    webView.setVisibility(View.VISIBLE);
                    if (!loaded && !TextUtils.isEmpty(html)) {
                        webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", "");
                        if (embed.getCount() > 0) {
                            webView.getLayoutParams().height = embed.getCount();
                            webView.requestLayout();
                        }
                    }
                    loaded = true;
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            }
        }

        private class FacebookBridge {

            /**
             * Scales the height by display density and applies it to the whole row. Example: 300
             * at density 2.0 sets the row to 600 pixels.
             */
            private void applyHeight(float height) {
                float fbDensity = height;
                float inDensity = webView.getResources().getDisplayMetrics().density;
                float px = fbDensity * inDensity;
                View itemView = getItemView();
                itemView.getLayoutParams().height = (int) px;
                webView.requestLayout();
            }

            /**
             * Bridge calls arrive off the main thread, so the resize is posted to the WebView's
             * thread.
             */
            @JavascriptInterface
            public void resize(final float height) {
                webView.post(() -> applyHeight(height));
            }
        }
    }

    /**
     * Loads an iframe URL into an EmbedWebView, sized from the item when the item is enabled.
     */
    public class IframeViewHolder extends StoryViewHolder implements MediaLifecycleListener {
        public final EmbedWebView webView;
        private int frameHeight;
        private String pageUrl;

        IframeViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            webView = (EmbedWebView) findView(R.id.web_view);
            registerListener(this);
        }

        /**
         * Converts the max length from dp. For example, 250 at density 2 gives 500 px. The layout
         * params are replaced only when the height changes.
         */
        private void applyFrameHeight(IframeItem item) {
            int height;
            if (item.isEnabled() && (height = AppUtils.dpToPx(getContext2(), item.getMaxLength())) != frameHeight) {
                frameHeight = height;
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, frameHeight);
                webView.setLayoutParams(params);
            }
        }

        /**
         * Resumes the web view before loading, undoing a pause from lifecycle code 0. resumeTimers
         * affects every WebView in the process.
         */
        private void loadPage() {
            webView.onResume();
            webView.resumeTimers();
            webView.loadUrl(pageUrl);
        }

        /**
         * Code 1 only hides the view when there is no network or no URL; it does not reload.
         */
        @Override
        public void onLifecycleChanged(int lifecycle) {
            if (webView == null) {
                return;
            }
            if (lifecycle == 0) {
                webView.onPause();
            } else if (lifecycle == 1) {
                if (!NetworkManager.getInstance().isReady() || TextUtils.isEmpty(pageUrl)) {
                    webView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Each bind with a ready network loads the URL again.
         */
        @Override
        public void bind(BaseItem item) {
            if (item instanceof IframeItem) {
                IframeItem iframeItem = (IframeItem) item;
                if (!NetworkManager.getInstance().isReady()) {
                    webView.setVisibility(View.GONE);
                    return;
                }
                applyFrameHeight(iframeItem);
                pageUrl = iframeItem.getText();
                loadPage();
            }
        }
    }

    /**
     * Loads HTML into an EmbedWebView on each bind while the network is ready.
     */
    public class EmbedWebViewHolder extends StoryViewHolder implements MediaLifecycleListener {
        private String htmlData;
        public final EmbedWebView webView;

        EmbedWebViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            webView = (EmbedWebView) findView(R.id.web_view);
            registerListener(this);
        }

        private void loadHtml() {
            webView.onResume();
            webView.resumeTimers();
            // The view is resumed first so a previously paused view renders the new data.
            webView.loadData(htmlData, "text/html", "utf-8");
        }

        @Override
        public void onLifecycleChanged(int lifecycle) {
            if (webView == null) {
                return;
            }
            if (lifecycle == 0) {
                webView.onPause();
            } else if (lifecycle == 1) {
                if (!NetworkManager.getInstance().isReady()) {
                    webView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void bind(BaseItem item) {
            if (item instanceof HtmlItem) {
                HtmlItem eiItem = (HtmlItem) item;
                if (!NetworkManager.getInstance().isReady()) {
                    webView.setVisibility(View.GONE);
                    return;
                }
                htmlData = eiItem.getText();
                loadHtml();
            }
        }
    }

    /**
     * Renders table pages as rows of text cells, with dividers between cells and rows.
     */
    public class TableStoryViewHolder extends StoryViewHolder {
        private final LinearLayout tableLayout;
        private final LayoutInflater inflater;
        private final int languageId;
        private final int tableWidth;

        TableStoryViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            tableLayout = (LinearLayout) findView(R.id.tableLayout);
            inflater = LayoutInflater.from(context);
            languageId = language.languageId;
            tableWidth = computeColumnWidth(context);
        }

        /**
         * Screen width minus the detail text margin on both sides.
         */
        private int computeColumnWidth(Context context) {
            float smallMargin = context.getResources().getDimension(R.dimen.detail_text_margin);
            return (int) (AppUtils2.getScreenWidth(context) - smallMargin * 2);
        }

        @Override
        public void bind(BaseItem item) {
            if (item instanceof TableItem) {
                TableItem tableItem = (TableItem) item;

                tableLayout.removeAllViews();

                // Example: a width of 1048 px and a page count of 4 give min(4, 3) = 3, so each
                // cell is 349 px wide.
                int max = tableItem.getPageCount();
                int maxCount = Math.min(max, 3);
                int columnWidth = tableWidth / maxCount;
                int last;
                for (Page tableRow : tableItem.getPages()) {
                    //create table row for each row
                    View rowView = inflater.inflate(R.layout.news_detail_story_table_row, tableLayout, false);
                    LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.rowLayout);
                    linearLayout.removeAllViews();
                    last = tableRow.getLines().size() - 1;
                    //create column for each cell and add it to the newly created tableRow
                    for (int cell = 0; cell <= last; cell++) {
                        View columnView = inflater.inflate(R.layout.news_detail_story_table_row_coloumn, linearLayout, false);
                        View borderView = columnView.findViewById(R.id.vw_border);
                        // Every cell except the last in its row shows its divider.
                        borderView.setVisibility(cell == last ? View.GONE : View.VISIBLE);
                        LanguageFontTextView tableCell = (LanguageFontTextView) columnView.findViewById(R.id.title);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tableCell.setLayoutParams(params);
                        tableCell.setLanguage(languageId);
                        tableCell.setText(tableRow.getLines().get(cell));
                        linearLayout.addView(columnView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    }
                    View bottomBorderView = rowView.findViewById(R.id.vw_btm_border);
                    // Rows flagged last skip the bottom border.
                    bottomBorderView.setVisibility(!tableRow.isLast() ? View.VISIBLE : View.GONE);
                    //add the newly added tableRow to the tableLayout
                    tableLayout.addView(rowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Shows a social blockquote embed with its base URL, reloading it after a pause or detach.
     */
    public class BlockquoteViewHolder extends StoryViewHolder implements MediaLifecycleListener {
        private final WebView webView;
        private boolean contentLoaded;
        private String htmlContent;
        private String baseUrl;


        private BlockquoteViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            webView = (WebView) findView(R.id.web_view);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setVisibility(View.VISIBLE);
                    int theme = ThemeUtils.getNetworkClass(view.getContext());
                    int color = view.getContext().getResources().getColor(R.color.default_story_bg);
                    if (theme == 1) {
                        color = view.getContext().getResources().getColor(R.color.dark_story_bg);
                    }
                    view.setBackgroundColor(color);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    AnalyticsTracker.trackEventWithCategory(view.getContext(), "Embed-Instagram", "Tap", getTitleText());
                    AppUtils2.openUrlInBrowser(view.getContext(), url);
                    return true; // the url is handled outside the WebView
                }
            });


            registerListener(this);
        }

        /**
         * Code 0 pauses and allows a reload; code 1 reloads.
         */
        @Override
        public void onLifecycleChanged(int lifecycle) {
            if (webView == null) {
                return;
            }
            if (lifecycle == 0) {
                webView.onPause();
                contentLoaded = false;
            } else if (lifecycle == 1) {
                loadHtml();
            }
        }

        /**
         * Same rules as the Instagram loader, but with the item's base URL.
         */
        private void loadHtml() {
            try {
                if (webView == null || TextUtils.isEmpty(htmlContent)) {
                    return;
                }
                if (!NetworkManager.getInstance().isReady()) {
                    webView.setVisibility(View.GONE);
                    return;
                }
                webView.setVisibility(View.VISIBLE);
                webView.onResume();
                webView.resumeTimers();

                if (!contentLoaded && !TextUtils.isEmpty(htmlContent)) {
                    webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8", "");
                }
                contentLoaded = true;
            } catch (Exception e) {
                AppLogger.printException(e);

            }

        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            loadHtml();
        }

        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            contentLoaded = false;
        }

        /**
         * First is the base URL and second is the HTML. Items of other types keep the earlier
         * values.
         */
        @Override
        public void bind(BaseItem item) {
            if (item instanceof SocialEmbedItem) {
                SocialEmbedItem socialEmbed = (SocialEmbedItem) item;
                baseUrl = socialEmbed.getFirst();
                htmlContent = socialEmbed.getSecond();
            }
            loadHtml();
        }
    }

}
