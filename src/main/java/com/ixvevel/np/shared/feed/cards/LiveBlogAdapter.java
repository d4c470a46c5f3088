/*
 * Binds a live blog feed into a RecyclerView, with a separate row layout and view holder for each
 * item type: text, image/video, Twitter, Facebook, Instagram, poll, cricket ball, cricket over-end
 * and ad rows. computeItemViewType picks a layout from the item's type, createHolder builds the
 * holder that matches, and bindItem casts the holder back and sends it to the binder for that
 * type. Video rows share one global Slike player. The adapter tracks which row is playing, and
 * every video holder it creates is registered as a lifecycle listener. Poll rows hand their work
 * to a poll delegate and share the pollStates map with it, and a change in login state rebinds the
 * poll row that last asked for it.
 */
package com.ixvevel.np.shared.feed.cards;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.baseutils.util.UrlUtils;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.RatioControlledRelativeLayout;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.article.ArticleType;
import com.ixvevel.np.data.model.article.LiveBlogData;
import com.ixvevel.np.data.model.article.LiveBlogItem;
import com.ixvevel.np.data.model.article3.FacebookEmbed;
import com.ixvevel.np.data.model.article3.InstagramEmbed;
import com.ixvevel.np.data.model.article3.PollEmbed;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.adcontrol.AdsPrefManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.slike.SlikeLandscapeFragment;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailStoryAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.web.TwitterEmbedView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils2;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.ssomodule.LoginState;
import com.ixvevel.ssomodule.SsoManager;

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

import java.util.HashMap;
import java.util.HashSet;

/**
 * Also listens for login-state changes and ad refreshes, and rebinds the affected rows in
 * response. It must be detached from its RecyclerView so that the login listener added in the
 * constructor is removed.
 */
public class LiveBlogAdapter extends ListAdapter<LiveBlogItem> implements SsoManager.LoginStateListener, com.ixvevel.np.shared.interstitial.AdController.AdRefreshListener {
    /**
     * Poll state shared by reference with every poll delegate. bindPoll shows a poll's layout only
     * when this map holds a key for that poll.
     */
    private final HashMap<String, Object> pollStates = new HashMap<String, Object>();
    private final PublicationId publicationId;
    private final com.ixvevel.np.shared.interstitial.AdController adLoader;
    private final String sectionName;
    private final FragmentManager fragmentManager;
    /**
     * Every VideoViewHolder adds itself here in its constructor, and notifyVideoListeners fans
     * lifecycle changes out to all of them. Being a HashSet, it holds each holder at most once.
     */
    private final HashSet<NewsDetailStoryAdapter.MediaLifecycleListener> videoListeners = new HashSet<NewsDetailStoryAdapter.MediaLifecycleListener>();
    private AdConfig adConfig;
    /**
     * Row of the poll that last reported a position through its listener, or -1 if none has.
     * onLoginStateChanged rebinds this row.
     */
    private int pendingPollPosition = -1;
    /**
     * Adapter position of the row currently playing video, or -1 when none is.
     * updatePlayingPosition keeps it current so the old row can be reset.
     */
    private int playingPosition = -1;

    /**
     * Text rows are the base layout. The ad controller is built at once because
     * computeItemViewType and createHolder read its context and slot type for ad rows.
     */
    public LiveBlogAdapter(Context context, FragmentManager fm, String sectionName, PublicationId publicationId, AdController adController) {
        super(R.layout.item_liveblog_text);
        adLoader = createAdAdapter(adController);
        this.sectionName = sectionName;
        this.publicationId = publicationId;
        fragmentManager = fm;
        // Registers with the SSO manager for login-state callbacks. The matching removal happens
        // in onRecyclerDetached, so an adapter that is never detached stays registered.
        SsoManager.getInstance(context).addStateListener(this);
    }

    private void bindAd(Context context, AdViewHolder holder, int position) {

        // Ad loading is left to the ad controller, which is passed the holder, the position and
        // the slot config from the latest setData call. adConfig is null until setData has run.
        adLoader.loadAd(context, holder, position, adConfig);

    }

    private void bindCricketBall(CricketBallViewHolder holder, LiveBlogItem item) {

        // The ball layout is set visible on every bind, because the row layout may not start out
        // showing it.
        holder.ballLayout.setVisibility(View.VISIBLE);

        // The same score string feeds the coloured label badge and the plain score text. An empty
        // score hides both views.
        bindLabel(item.getScore(), holder.ballScore);
        bindText(holder.scoreView, item.getScore());
        bindText(holder.overView, item.getOvers());
        bindCommon(holder, item);
    }

    private void bindInstagram(InstagramViewHolder holder, LiveBlogItem item) {
        try {
            if (holder.webView == null) {
                return;
            }
            if (!(item.getEmbed() instanceof InstagramEmbed)) {
                return;
            }
            // The embed's content is loaded as raw HTML. An early return here, or on a null
            // WebView or an embed of the wrong type, leaves the method before bindCommon runs,
            // whereas a caught exception still reaches bindCommon.
            String insta_html = ((InstagramEmbed) item.getEmbed()).getContent();

            if (TextUtils.isEmpty(insta_html)) {
                return;
            }
            // When the network manager is not ready, the WebView is hidden instead of loaded, so
            // an offline row shows only its common text fields.
            if (NetworkManager.getInstance().isReady()) {
                holder.webView.setVisibility(View.VISIBLE);
                // The WebView is resumed before loading. resumeTimers is a global WebView call, so
                // it restarts JavaScript timers in every WebView in the process, not just this
                // one.
                holder.webView.onResume();
                holder.webView.resumeTimers();
                // The Instagram base URL gives the embed HTML an origin, so its relative links and
                // scripts resolve against that site.
                holder.webView.loadDataWithBaseURL("https://www.instagram.com", insta_html, "text/html", "utf-8", "");
            } else {
                holder.webView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        // The common fields are bound after the embed, so a load failure that is logged above
        // still leaves the time, title, author and description filled.
        bindCommon(holder, item);
    }

    private void bindImage(LiveBlogAdapter.VideoViewHolder holder, LiveBlogItem item, int position) {
        bindCommon(holder, item);
        loadImage(holder.imageView, item.getUrl());
        // Resets the holder to thumbnail mode with the player frame hidden. A recycled holder that
        // was playing therefore goes back to its image.
        holder.setVideoMode(true);
        // The play button is hidden only for IMAGE items, so VIDEO and YOUTUBE items both show it.
        holder.playButton.setVisibility(item.getType() == ArticleType.IMAGE ? View.GONE : View.VISIBLE);
        // The position and item are stored as tags on the play button, and VideoViewHolder.onClick
        // reads them back to start playback. Both tags must be set together, because onClick
        // checks both types.
        holder.playButton.setTag(R.id.epaper_tag_key, position);
        holder.playButton.setTag(R.id.epaper_tag_value, item);

    }

    private void bindOverEnd(CricketOverEndViewHolder holder, LiveBlogItem item) {
        bindText(holder.overEndTitle, item.getTitle());
        bindText(holder.overEndSubTitle, item.getSubtitle());

        holder.overEndLayout.setVisibility(View.VISIBLE);

    }

    private void bindPoll(PollViewHolder holder, LiveBlogItem item, int position) {

        try {
            if (!(item.getEmbed() instanceof PollEmbed)) {
                return;
            }
            PollEmbed pollItem = (PollEmbed) item.getEmbed();
            holder.pollController.bindPoll(pollItem, position);
            // A poll's layout is made visible only when pollStates already holds the poll's first
            // key. Otherwise this method leaves the layout's visibility as it was.
            if (pollStates.containsKey(pollItem.getFirst())) {
                holder.pollLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

        bindCommon(holder, item);
        // The title is hidden after bindCommon has run, because bindCommon would otherwise make a
        // non-empty title visible again.
        holder.titleView.setVisibility(View.GONE);

    }

    private void bindCommon(LiveBlogBaseViewHolder holder, LiveBlogItem item) {
        holder.timeView.setText(item.getFormattedDate());

        // A valid URL makes the title both clickable and hyperlink-coloured. Without one, the
        // title is disabled, so taps never reach onClick.
        boolean hasUrl = UrlUtils.isValidUrl(item.getUrl());
        applyTextColor(holder.getContext2(), holder.titleView, hasUrl);

        holder.titleView.setClickable(hasUrl);
        holder.titleView.setEnabled(hasUrl);
        // The key tag holds the section name and the value tag holds the URL.
        // LiveBlogBaseViewHolder.onClick opens a custom tab only when both are Strings, so a null
        // section name or a null URL sends the tap on to onExtraClick instead.
        holder.titleView.setTag(R.id.epaper_tag_key, sectionName);
        holder.titleView.setTag(R.id.epaper_tag_value, item.getUrl());

        bindText(holder.titleView, item.getTitle());
        LanguageFontTextView title = holder.titleView;
        // The style is derived from the view's current typeface, and QUOTE items get bold-italic.
        // Every other type resets to NORMAL, which clears a quote style left over on a recycled
        // view.
        title.setTypeface(Typeface.create(title.getTypeface(), item.getType() == ArticleType.QUOTE ? Typeface.BOLD_ITALIC : Typeface.NORMAL));

        bindText(holder.authorView, item.getAuthor());
        bindText(holder.descriptionView, item.getSmallDesc());
    }

    private void bindTwitter(TwitterViewHolder holder, LiveBlogItem item) {
        bindCommon(holder, item);
        // The tweet is loaded by id through the adapter's request queue after the common fields
        // are bound.
        holder.twitterEmbedView.loadTweet(item.getTweetId(), getRequestQueue());
    }

    /**
     * The ad controller refreshes rows through onAdRefresh on this adapter. configure(5, true) and
     * the empty layout are set before first use.
     */
    private com.ixvevel.np.shared.interstitial.AdController createAdAdapter(AdController adController) {
        com.ixvevel.np.shared.interstitial.AdController controller = new com.ixvevel.np.shared.interstitial.AdController(adController, R.layout.item_liveblog_ad, this);
        controller.configure(5, true);
        controller.setEmptyLayout(R.layout.ad_empty_detail);
        return controller;
    }


    private String getSectionName() {
        return sectionName;
    }

    /**
     * Anything that is not an Integer counts as -1, meaning nothing is playing.
     */
    private void updatePlayingPosition(Object p) {
        int position;
        if (p instanceof Integer) {
            position = (Integer) p;
        } else {
            position = -1;
        }
        // The previously playing row is rebound only when it differs from the new one. For
        // example, with playingPosition 3 and a new position of 7, row 3 is notified, goes through
        // bindImage again and returns to its thumbnail, and then playingPosition becomes 7.
        if (playingPosition >= 0 && playingPosition != position) {
            notifyItemChanged(playingPosition);
        }
        playingPosition = position;
    }


    /**
     * Called through the poll holder's position listener. It records the row so a later login
     * change can rebind it, and rebinds it now.
     */
    private void setPendingPollPosition(int position) {
        pendingPollPosition = position;
        notifyItemChanged(position);
    }

    private void addVideoListener(NewsDetailStoryAdapter.MediaLifecycleListener listener) {
        if (listener != null)
            videoListeners.add(listener);
    }

    /**
     * Sends one analytics event for each action given, all sharing the same category and label.
     */
    private void sendVideoEvents(Context c, String... actions) {
        // The category gains the section name only when one is set. For example, section "Sports"
        // gives "user-initiated/Live_Blog/Sports", and an empty or null section gives
        // "user-initiated/Live_Blog".
        String category = TextUtils.isEmpty(sectionName) ? "user-initiated/" + "Live_Blog" : "user-initiated/" + "Live_Blog" + "/" + sectionName;
        for (String action : actions) {
            AnalyticsTracker.trackEventWithCategory(c, action, category, "Embed-Video/Slike");
        }

    }

    /**
     * An empty label hides the badge. Any other value is shown, with its background tinted by a
     * fixed table of colours.
     */
    private void bindLabel(String item, LanguageFontTextView v) {

        if (TextUtils.isEmpty(item)) {
            v.setVisibility(View.GONE);
            return;
        }
        int color;
        // The matches ignore case, so "WD" takes the same colour as "wd". Any value not in the
        // table falls back to black.
        if ("w".equalsIgnoreCase(item)) {
            color = Color.RED;
        } else if ("lb".equalsIgnoreCase(item)) {
            color = Color.parseColor("#f18500");
        } else if ("nb".equalsIgnoreCase(item)) {
            color = Color.parseColor("#f5a623");
        } else if ("4".equalsIgnoreCase(item)) {
            color = Color.parseColor("#3291e0");
        } else if ("6".equalsIgnoreCase(item)) {
            color = Color.parseColor("#66c300");
        } else if ("wd".equalsIgnoreCase(item)) {
            color = Color.parseColor("#7400da");
        } else {
            color = Color.BLACK;
        }

        // The tint is applied only when the background is a GradientDrawable. Any other background
        // keeps its own colour, and the text is set anyway.
        Drawable drawable = v.getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        }
        v.setVisibility(View.VISIBLE);
        v.setText(item);
    }

    /**
     * Loads the image URL into the view and makes the view visible straight away, before the load
     * completes.
     */
    private void loadImage(ImageView imageView, String imageUrl) {


        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .priority(com.bumptech.glide.Priority.IMMEDIATE);
        // Glide is tied to the application context, so the request follows the application's
        // lifecycle rather than that of an activity. DiskCacheStrategy.ALL caches both the source
        // data and the transformed result.
        com.bumptech.glide.Glide.with(imageView.getContext().getApplicationContext()).load(imageUrl).apply(options).into(imageView);

        imageView.setVisibility(View.VISIBLE);

    }

    /**
     * Empty text, or the literal string "Null" in any case (for example "NULL"), hides the view
     * instead of showing it.
     */
    private void bindText(TextView tv, CharSequence text) {
        if (TextUtils.isEmpty(text) || text.toString().equalsIgnoreCase("Null")) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * The theme is read from the TextView's context, while the colour resource is resolved through
     * the context that is passed in. A theme selection of 1 chooses the DarkTheme headline colour,
     * and any other value chooses the DefaultTheme colour. Rows with a URL use the hyperlink
     * colour in both themes.
     */
    private void applyTextColor(Context context, TextView tv, boolean hasUrl) {
        int colorId;
        int themeMode = AppUtils.getThemeSelection(tv.getContext());
        if (themeMode != 1) {
            colorId = hasUrl ? R.color.live_blog_hyperlink : R.color.list_item_headline_color_DefaultTheme;
        } else {
            colorId = hasUrl ? R.color.live_blog_hyperlink : R.color.list_item_headline_color_DarkTheme;
        }
        tv.setTextColor(context.getResources().getColor(colorId));
    }


    /**
     * Pauses the single shared player instance, whichever row started it.
     */
    private void pauseSlikePlayer() {
        SlikePlayer2.get().pause();
    }

    @Override
    public void onLoginStateChanged(LoginState state) {
        // A value of -1 means no poll has reported a position, so a login change triggers no
        // rebind.
        if (pendingPollPosition == -1) {
            return;
        }
        notifyItemChanged(pendingPollPosition);
    }

    /**
     * The embed's name field carries the HTML to render. When it is empty, the Facebook layout is
     * hidden.
     */
    public void bindFacebook(LiveBlogAdapter.FacebookViewHolder holder, LiveBlogItem item) {

        if (NetworkManager.getInstance().isReady()) {
            try {
                if (!(item.getEmbed() instanceof FacebookEmbed)) {
                    return;
                }
                FacebookEmbed embed = (FacebookEmbed) item.getEmbed();

                String fb_html = embed.getName();

                if (TextUtils.isEmpty(fb_html)) {
                    holder.fbLayout.setVisibility(View.GONE);
                    return;
                }
                holder.fbLayout.setVisibility(View.VISIBLE);
                // The Facebook mobile base URL is the origin for the embed HTML.
                holder.webView.loadDataWithBaseURL("https://m.facebook.com", fb_html, "text/html", "utf-8", "");

                // A positive count is applied as the WebView's layout height in pixels, and
                // requestLayout makes the new height take effect. Zero or a negative count keeps
                // the layout's own height.
                if (embed.getCount() > 0) {
                    holder.webView.getLayoutParams().height = embed.getCount();
                    holder.webView.requestLayout();
                }
            } catch (Exception e) {
                AppLogger.printException(e);
            }

        } else {
            holder.fbLayout.setVisibility(View.GONE);
        }
        // bindCommon runs in both the offline and the online branch, except when the embed-type
        // check returns early.
        bindCommon(holder, item);
    }

    @Override
    protected void onRecyclerDetached(RecyclerView view) {
        // Removes the login listener added in the constructor, before the base class handles the
        // detach.
        SsoManager.getInstance(view.getContext()).removeStateListener(this);
        super.onRecyclerDetached(view);
    }

    /**
     * Each case casts the holder to the class that createHolder built for that type.
     * computeItemViewType, createHolder and this switch must keep the same type groupings, or the
     * cast throws ClassCastException.
     */
    @Override
    public void bindItem(ItemHolder holder, int position, LiveBlogItem item) {
        super.bindItem(holder, position, item);
        // The row view is forced visible on each bind, so a view that was hidden earlier does not
        // stay hidden after recycling.
        holder.getItemView().setVisibility(View.VISIBLE);
        switch (item.getType()) {
            case IMAGE:
            case VIDEO:
            case YOUTUBE:
                bindImage((VideoViewHolder) holder, item, position);
                break;
            case TWITTER:
                bindTwitter((TwitterViewHolder) holder, item);
                break;
            case FACEBOOK:
                bindFacebook((FacebookViewHolder) holder, item);
                break;
            case POLLS:
                bindPoll((PollViewHolder) holder, item, position);
                break;
            case INSTAGRAM:
                bindInstagram((InstagramViewHolder) holder, item);
                break;
            case CRICKET_OVER_END:
                bindOverEnd((CricketOverEndViewHolder) holder, item);
                break;
            case CRICKET_BALL_BY_BALL:
                bindCricketBall((CricketBallViewHolder) holder, item);
                break;
            case AD:
                bindAd(holder.getContext2(), (AdViewHolder) holder, position);
                break;
            default:
                // Any type not listed, text included, gets only the common fields.
                bindCommon((LiveBlogBaseViewHolder) holder, item);
                break;
        }
    }

    @Override
    public void onRequestComplete(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onAdReceived(Object adData) {

    }

    /**
     * The holder is chosen from the item at the given position, and its layout is the viewType
     * produced by computeItemViewType for that same item.
     */
    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int position) {
        LiveBlogItem lbi = getItem(position);
        switch (lbi.getType()) {
            case IMAGE:
            case VIDEO:
            case YOUTUBE:
                return new VideoViewHolder(viewType, context, parent, publicationId.languageId);
            case TWITTER:
                return new TwitterViewHolder(viewType, context, parent, publicationId.languageId);
            case FACEBOOK:
                return new FacebookViewHolder(viewType, context, parent, publicationId.languageId);
            case POLLS:
                // The poll's position listener sends reported positions to setPendingPollPosition
                // on this adapter.
                return new PollViewHolder(viewType, context, parent, position, publicationId.languageId, pos -> setPendingPollPosition(pos));
            case INSTAGRAM:
                return new InstagramViewHolder(viewType, context, parent, publicationId.languageId);
            case CRICKET_OVER_END:
                return new CricketOverEndViewHolder(viewType, context, parent, publicationId.languageId);
            case CRICKET_BALL_BY_BALL:
                return new CricketBallViewHolder(viewType, context, parent, publicationId.languageId);
            case AD:
                // When isMrecDisabled returns false, the row gets the controller's empty holder,
                // which matches the ad_disabled view type from computeItemViewType. Otherwise the
                // holder's layout comes from the controller's slot type.
                if (!AdsPrefManager.getInstance(adLoader.getContext()).isMrecDisabled()) {
                    return new com.ixvevel.np.shared.interstitial.AdController.EmptyAdViewHolder(viewType, context, parent);
                }
                int layoutId = adLoader.getSlotType();
                // The MREC-plus holder is created only when the view type equals the placeholder
                // layout id. Any other view type gets a plain AdViewHolder.
                if (viewType == MrecPlusLayout.placeholderLayout) {
                    return new MrecPlusAdViewHolder(layoutId, context, parent);
                }
                return new AdViewHolder(layoutId, context, parent);
            default:
                return new LiveBlogBaseViewHolder(viewType, context, parent, publicationId.languageId);
        }

    }

    /**
     * Position 0 also pauses the shared player. Every registered video holder then receives the
     * position, and each one responds by going back to thumbnail mode.
     */
    public void notifyVideoListeners(int position) {
        if (position == 0) {
            pauseSlikePlayer();
        }

        for (NewsDetailStoryAdapter.MediaLifecycleListener changedListener : videoListeners) {
            changedListener.onLifecycleChanged(position);
        }
    }

    /**
     * The ad slots are stored before the list is replaced, so any ad row bound after replaceAll
     * reads the new config.
     */
    public void setData(LiveBlogData data) {
        this.adConfig = data.getAdSlots();
        replaceAll(data.getFeedList());
    }

    /**
     * The view type is a layout resource id, so createHolder can inflate it directly. IMAGE, VIDEO
     * and YOUTUBE share one type, because their holders are the same class.
     */
    @Override
    protected int computeItemViewType(int position) {
        LiveBlogItem lbi = getItem(position);
        switch (lbi.getType()) {
            case IMAGE:
            case VIDEO:
            case YOUTUBE:
                return R.layout.item_liveblog_image;
            case TWITTER:
                return R.layout.item_liveblog_twitter;
            case FACEBOOK:
                return R.layout.item_liveblog_fb;
            case POLLS:
                return R.layout.item_liveblog_polls;
            case INSTAGRAM:
                return R.layout.item_liveblog_insta;
            case CRICKET_OVER_END:
                return R.layout.item_liveblog_overend_layout;
            case CRICKET_BALL_BY_BALL:
                return R.layout.item_liveblog_ball;
            case AD:
                // This isMrecDisabled check must stay the same as the one in createHolder, so that
                // the view type and the holder class agree.
                if (!AdsPrefManager.getInstance(adLoader.getContext()).isMrecDisabled()) {
                    return R.layout.ad_disabled;
                }
                return adLoader.getSlotType();
            default:
                return R.layout.item_liveblog_text;
        }
    }

    /**
     * Holds the over-end title and subtitle. Both use the publication's language font, and the
     * container is set visible on every bind.
     */
    public static class CricketOverEndViewHolder extends ItemHolder {

        public final ViewGroup overEndLayout;
        public final LanguageFontTextView overEndTitle;
        public final LanguageFontTextView overEndSubTitle;

        public CricketOverEndViewHolder(int layoutId, Context context, ViewGroup root, int languageId) {
            super(layoutId, context, root);

            overEndLayout = (ViewGroup) findView(R.id.overEndLayout);
            overEndTitle = (LanguageFontTextView) findView(R.id.txtOverEndTitle);
            overEndTitle.setLanguage(languageId);
            overEndSubTitle = (LanguageFontTextView) findView(R.id.txtOverEndSubTitle);
            overEndSubTitle.setLanguage(languageId);
        }

    }

    /**
     * Switches between three views: the outer ad parent, the container the ad is rendered into,
     * and a fallback parent that is shown when no ad is available.
     */
    public static class AdViewHolder extends ItemHolder implements com.ixvevel.np.shared.interstitial.AdController.AdView2 {
        private final View totalAdParent;
        private final ViewGroup adContainer;
        private final View dfpAdParent;

        private AdViewHolder(int layoutId, Context context, ViewGroup root) {
            super(layoutId, context, root);
            totalAdParent = findView(R.id.totalAdParent);
            adContainer = (ViewGroup) findView(R.id.ll_parent);
            dfpAdParent = findView(R.id.dfpAdParent);
        }

        @Override
        public void onAdUnavailable() {
            // With no ad, the outer parent and the ad container are hidden and only the fallback
            // parent is left visible.
            totalAdParent.setVisibility(View.GONE);
            dfpAdParent.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(AdController controller, Object ad) {
            // The ad views are made visible first. The ad object is then either bound as an AdItem
            // or attached as a ready-made View. Any other type leaves only the visibility change.
            showAdView();
            if (ad instanceof AdItem) {
                AdBinder.bindAdToGroup(adContainer, controller, (AdItem) ad);
            } else if (ad instanceof View) {
                adContainer.setVisibility(View.VISIBLE);
                AdViewHelper.attachAdView((View) ad, adContainer);
            }
        }

        public View getAdView() {
            return dfpAdParent;
        }

        public void showAdView() {
            totalAdParent.setVisibility(View.VISIBLE);
            dfpAdParent.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Tags its fallback view for MREC-plus handling once, at construction, and reports attach and
     * detach to MrecPlusLayout.
     */
    private class MrecPlusAdViewHolder extends AdViewHolder {

        protected MrecPlusAdViewHolder(int layoutId, Context context, ViewGroup root) {
            super(layoutId, context, root);
            MrecPlusLayout.setTagForMrecPlus(getAdView());
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            // Visibility changes are reported only while the adapter's isLayoutBusy returns true.
            // Attach reports visible and detach reports not visible.
            if (LiveBlogAdapter.this.isLayoutBusy()) {
                MrecPlusLayout.updateActivityVisibility(getAdView(), true);
            }
        }

        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            if (LiveBlogAdapter.this.isLayoutBusy()) {
                MrecPlusLayout.updateActivityVisibility(getAdView(), false);
            }
        }
    }

    /**
     * An inner class, so its poll delegate can share the adapter's pollStates map, request queue
     * and publication id.
     */
    public class PollViewHolder extends LiveBlogBaseViewHolder {

        public final View pollLayout;
        private final NewsDetailStoryAdapter.PollViewHolder pollController;

        public PollViewHolder(int layoutId, Context context, ViewGroup root, int position, int languageId, NewsDetailStoryAdapter.PositionListener listener) {
            super(layoutId, context, root, languageId);
            pollLayout = findView(R.id.poll_layout);
            // The delegate receives the poll layout, the shared state map, the "Live-Blog-Poll"
            // tag and the position listener. bindPoll later calls the delegate's bindPoll with
            // each new item.
            pollController = new NewsDetailStoryAdapter.PollViewHolder(pollLayout, layoutId, getContext2(), root, position, pollStates, LiveBlogAdapter.this.getRequestQueue(), "Live-Blog-Poll", publicationId, listener);

        }
    }

    public static class InstagramViewHolder extends LiveBlogBaseViewHolder {

        private final WebView webView;

        public InstagramViewHolder(int layoutId, Context context, ViewGroup root, int languageId) {
            super(layoutId, context, root, languageId);
            webView = (WebView) findView(R.id.insta_web_view);
            // Starts with a white background until the page finishes, when the theme background
            // replaces it.
            webView.setBackgroundColor(Color.parseColor("#ffffff"));
            // JavaScript is enabled so the embed HTML can run its scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setVisibility(View.VISIBLE);
                    // Once the page finishes, the WebView is shown and given the dark or default
                    // story background, depending on whether the theme selection is 1.
                    int bgid = (AppUtils.getThemeSelection(view.getContext()) == 1) ? R.color.dark_story_bg : R.color.default_story_bg;
                    view.setBackgroundColor(view.getContext().getResources().getColor(bgid));

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A tapped link is tracked and then opened in the external browser. Returning
                    // true stops the WebView from navigating away from the embed.
                    AnalyticsTracker.trackEventWithCategory(view.getContext(), "Embed-Instagram", "Tap", "Live-Blog_Insta");
                    AppUtils2.openUrlInBrowser(view.getContext(), url);
                    return true;
                }

            });

        }
    }

    public static class TwitterViewHolder extends LiveBlogBaseViewHolder {

        public final TwitterEmbedView twitterEmbedView;

        public TwitterViewHolder(int layoutId, Context context, ViewGroup root, int languageId) {
            super(layoutId, context, root, languageId);
            twitterEmbedView = (TwitterEmbedView) findView(R.id.twitterEmbedView);
        }

    }

    public static class FacebookViewHolder extends LiveBlogBaseViewHolder {

        /**
         * The container that bindFacebook shows or hides as a whole.
         */
        public final View fbLayout;
        private final WebView webView;

        public FacebookViewHolder(int layoutId, Context context, ViewGroup root, int languageId) {
            super(layoutId, context, root, languageId);
            fbLayout = findView(R.id.fb_layout);
            webView = (WebView) findView(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setVisibility(View.VISIBLE);
                    int bgid = (AppUtils.getThemeSelection(view.getContext()) == 1) ? R.color.dark_story_bg : R.color.default_story_bg;
                    view.setBackgroundColor(view.getContext().getResources().getColor(bgid));

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Unlike the Instagram client, this one hides the WebView while a page loads
                    // and shows it again in onPageFinished.
                    view.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Link taps inside the embed are tracked and handed to the browser, and
                    // returning true keeps the embed page in place.
                    AnalyticsTracker.trackEventWithCategory(view.getContext(), "Embed-Facebook", "Tap", "Live Blog");
                    AppUtils2.openUrlInBrowser(view.getContext(), url);
                    return true;
                }

            });
        }

    }

    /**
     * Holds the badge, score and over text for a ball-by-ball row. The badge keeps its default
     * font, because setLanguage is not called on it.
     */
    public static class CricketBallViewHolder extends LiveBlogBaseViewHolder {

        public final View ballLayout;
        public final LanguageFontTextView ballScore;
        public final LanguageFontTextView scoreView;
        public final LanguageFontTextView overView;

        public CricketBallViewHolder(int layoutId, Context context, ViewGroup root, int languageId) {
            super(layoutId, context, root, languageId);

            ballLayout = findView(R.id.ballLayout);
            ballScore = (LanguageFontTextView) findView(R.id.txtBallScore);
            scoreView = (LanguageFontTextView) findView(R.id.tv_score);
            scoreView.setLanguage(languageId);
            overView = (LanguageFontTextView) findView(R.id.tv_over);
            overView.setLanguage(languageId);

        }

    }

    /**
     * Shows a thumbnail with a play button until playback starts, and then swaps in an inline
     * player frame. It receives the shared player's status and ad callbacks, and its constructor
     * registers it for adapter-wide lifecycle events.
     */
    public class VideoViewHolder extends LiveBlogBaseViewHolder implements IMediaStatus, NewsDetailStoryAdapter.MediaLifecycleListener {

        public final ImageView imageView, playButton;
        public final View mediaLayout;
        private final RatioControlledRelativeLayout playerFrame;
        /**
         * Set by each playVideo call. Status 20 reads its media config when this view's own
         * controls are wired up.
         */
        PlaybackConfig playbackConfig;
        /**
         * When true, the player manages its own UI, so status and ad updates are not forwarded to
         * playerView, and this view's control bar is hidden.
         */
        boolean playerControlled = false;
        /**
         * Not final, because a returning landscape fragment can hand back a new PlayerView through
         * attachPlayerView.
         */
        private PlayerView playerView;

        public VideoViewHolder(int layoutId, Context context, ViewGroup root, int languageId) {
            super(layoutId, context, root, languageId);
            imageView = (ImageView) findView(R.id.imageView);
            mediaLayout = findView(R.id.mediaLayout);

            playButton = (ImageView) findView(R.id.img_play_ro);
            playerFrame = (RatioControlledRelativeLayout) findView(R.id.slikeFrameLayout);
            playerView = (PlayerView) findView(R.id.top_container);

            // Play-button taps come to this holder's onClick, which reads the position and item
            // tags set by bindImage.
            playButton.setOnClickListener(this);
            playerFrame.setHeightRatio(.75f);
            setVideoMode(true);

            // Registers with the adapter, so notifyVideoListeners can reset this holder to
            // thumbnail mode.
            addVideoListener(this);

        }

        /**
         * Opens the landscape fragment only when a player instance exists and the context is a
         * BaseActivity. When it closes, the fragment's PlayerView is reattached here through the
         * callback.
         */
        private void showFullscreenPlayer() {
            Context context = getContext2();
            if (SlikePlayer2.get() != null && context != null && context instanceof BaseActivity) {
                SlikeLandscapeFragment.showLandscape(((BaseActivity) context).getSupportFragmentManager(), playerView, p -> attachPlayerView(p));
            }
        }

        // Maps player and ad status codes to analytics actions.
        private void trackPlayerEvent(int status) {
            // A status code without a case leaves action null, and nothing is sent. Codes 1 and 4
            // also log a separate play event. For example, status 4 calls trackVideoPlay and then
            // sends "VideoView" under the live blog video category.
            String[] action = null;

            switch (status) {
                case 1:
                    action = new String[]{"VideoContent"};
                    trackVideoPlay();
                    break;
                case 4:
                    trackVideoPlay();
                    action = new String[]{"VideoView"};
                    break;
                case 9:
                    action = new String[]{"VideoError"};
                    break;
                case 12:
                    action = new String[]{"VideoComplete"};
                    break;
                case 13:
                    action = new String[]{"VideoReplay"};
                    break;
                case 22:
                    action = new String[]{"AdRequest"};
                    break;
                case 26:
                    action = new String[]{"AdComplete"};
                    break;
                case 29:
                    action = new String[]{"AdSkip"};
                    break;
                case 31:
                    action = new String[]{"AdView"};
                    break;
                case 39:
                    action = new String[]{"Ad Error"};
                    break;
            }
            if (action != null)
                LiveBlogAdapter.this.sendVideoEvents(getContext2(), action);
        }

        /**
         * Thumbnail mode does not touch the play button, so bindImage sets it afterwards. Player
         * mode hides the play button together with the image.
         */
        private void setVideoMode(boolean isVideo) {
            mediaLayout.setVisibility(View.VISIBLE);
            if (isVideo) {
                imageView.setVisibility(View.VISIBLE);
                playerFrame.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                playerFrame.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }

        private void dismissLandscapeFragment() {
            Context context = getContext2();
            if (context instanceof BaseActivity) {
                // Looks up the landscape fragment by its tag, and dismisses it only when it is a
                // BaseFragment.
                Fragment fragment = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment");
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).dismiss();
                }
            }
        }

        private void playVideo(LiveBlogItem liveBlogItem, int position) {
            // A non-empty YouTube detail opens the YouTube screen and skips the inline player
            // altogether.
            if (!TextUtils.isEmpty(liveBlogItem.getYoutubeDetail())) {
                NavigationHelper.openYoutubeVideo(null, getContext2(), liveBlogItem.getYoutubeDetail(), liveBlogItem.getTitle().toString(), getSectionName(), publicationId, false, null);
                return;
            }

            playbackConfig = SlikePlayerController.createLiveBlogConfig(liveBlogItem);
            // Inline playback needs both a config built from the item and an existing player
            // instance. Without either, the tap does nothing.
            if (playbackConfig != null && SlikePlayer2.get() != null) {
                // The playing position is updated before the player stops, so the row that was
                // playing before is rebound to its thumbnail.
                updatePlayingPosition(position);
                SlikePlayer2.get().stop();
                setVideoMode(false);
                // Autoplay and prefetch are set on the player's global config before playMedia, so
                // the new media starts as soon as it loads.
                ConfigLoader.get().getPlayerConfig().setAutoPlay(true);
                ConfigLoader.get().getPlayerConfig().shouldPrefetch(false);
                if (!playbackConfig.isShowAds()) {
                    // The share button is hidden when the config disables ads.
                    playerView.getControl().hideShareButton();
                }
                // The player renders into R.id.container through the adapter's fragment manager.
                // This holder is passed as the status listener, so it receives onStatus and
                // onAdStatus.
                RenderingObjects renderingObjects = new RenderingObjects(R.id.container, fragmentManager);

                // Playback starts with a pair of zeros built from Integer 0 and Long 0L.
                SlikePlayer2.get().playMedia(playbackConfig.getMediaConfig(), renderingObjects, new Pair<Integer, Long>(Integer.valueOf(0), Long.valueOf(0L)), this);

            }

        }

        private void toggleControls(View v) {
            // Used as the click handler on the player's layout container when this view's own
            // controls are active.
            playerView.getControl().toggleControlVisibility(true);
        }

        /**
         * Swaps in the given PlayerView, replacing whatever the frame held before. Later status
         * and ad callbacks go to this new view.
         */
        private void attachPlayerView(PlayerView playerView) {
            this.playerView = playerView;
            this.playerFrame.removeAllViews();
            this.playerFrame.addView(playerView);
        }

        void trackVideoPlay() {
            AnalyticsTracker.trackEventWithCategory(getContext2(), "Embed-Videos", "Play", getSectionName());
        }

        @Override
        public void onLifecycleChanged(int state) {
            // Any lifecycle change, whatever the state value, returns this holder to thumbnail
            // mode.
            setVideoMode(true);
        }

        @Override
        public void onAdStatus(AdsStatus adsStatus) {
            if (adsStatus == null) {
                return;
            }
            // Ad states 35 and 39 stop the progress indicator. The ad state is then passed to
            // trackPlayerEvent, which shares its codes with player status, so state 39 sends "Ad
            // Error".
            if (adsStatus.currentState == 35 || adsStatus.currentState == 39) {
                playerView.showProgress(false);
            }
            if (!playerControlled)
                playerView.onAdStatus(adsStatus);
            trackPlayerEvent(adsStatus.currentState);
        }

        @Override
        public void onClick(View v) {
            Object position = v.getTag(R.id.epaper_tag_key);
            Object item = v.getTag(R.id.epaper_tag_value);
            // A tap on the play button carries an Integer position and a LiveBlogItem tag and
            // starts playback. A tap on the title carries String tags and is handled by the base
            // class.
            if (position instanceof Integer && item instanceof LiveBlogItem) {
                playVideo((LiveBlogItem) item, ((int) position));
                return;
            }
            super.onClick(v);
        }

        @Override
        public Pair getAuthToken(MediaConfig mediaConfig) {
            return IMediaStatus.super.getAuthToken(mediaConfig);
        }

        @Override
        public String getMsgForID(int msgId) {
            return IMediaStatus.super.getMsgForID(msgId);
        }

        @Override
        public AdObject onAdFor(MediaConfig mediaConfig, int adPosition, long adGap) {
            return IMediaStatus.super.onAdFor(mediaConfig, adPosition, adGap);
        }

        @Override
        public Pair onContainerRequired() {
            return IMediaStatus.super.onContainerRequired();
        }

        @Override
        public void onCues(Object cueGroup) {
            IMediaStatus.super.onCues(cueGroup);
        }

        @Override
        public void onError(SAException e) {
            try {
                if (playerView != null)
                    playerView.onError(e);
            } catch (Exception e2) {
            }
        }

        @Override
        public PendingIntent onPendingIntent(MediaConfig mediaConfig) {
            return IMediaStatus.super.onPendingIntent(mediaConfig);
        }

        @Override
        public void onPlayerReady(boolean b) {
            IMediaStatus.super.onPlayerReady(b);
        }

        @Override
        public PolicyConfig onPolicyConfig(MediaConfig mediaConfig) {
            return IMediaStatus.super.onPolicyConfig(mediaConfig);
        }

        @Override
        public void onStatus(int status, Status state) {
            // Status -10 is ignored completely, with no UI update and no analytics.
            if (status == -10) {
                return;
            }
            // Cases 5 through 51 only switch the progress and error views, 18 and 19 open and
            // close the landscape player, and 20 sets up the controls once the player is ready.
            switch (status) {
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
                    showFullscreenPlayer();
                    break;
                case 19:
                    dismissLandscapeFragment();
                    break;
                case 20:
                    playerView.showPlayerBackground(false);
                    playerView.hideCloseButton();
                    // Player type 6 keeps the custom controls of this view
                    playerControlled = (SlikePlayer2.get().getPlayerType() != 6);
                    ((View) playerView.getControl()).setVisibility(playerControlled ? View.GONE : View.VISIBLE);
                    if (!playerControlled) {
                        playerView.getLayoutContainer().setOnClickListener(v -> toggleControls(v));
                        playerView.getControl().setControl(playbackConfig.getMediaConfig(), SlikePlayer2.get());
                    }
                    break;
            }
            // The state goes to playerView only while this view's controls are in use. Analytics
            // is recorded either way.
            if (!playerControlled)
                playerView.onStatus(state);
            trackPlayerEvent(status);
        }

        @Override
        protected void onViewDetached() {
            // Any video row that detaches pauses the shared player, whether or not that row is the
            // one playing.
            pauseSlikePlayer();
            super.onViewDetached();
        }

        /**
         * A fallback for clicks that reach the base handler without String tags. It plays only
         * when the tags are an Integer position and a LiveBlogItem.
         */
        @Override
        protected void onExtraClick(Object position, Object item, View v) {
            if (position instanceof Integer && item instanceof LiveBlogItem) {
                playVideo((LiveBlogItem) item, ((int) position));
            }
        }

        @Override
        public void onMute(boolean isMute) {

            playerView.getControl().updateMute(isMute);
        }

        @Override
        public void onVolumeChanged(float vol) {
            IMediaStatus.super.onVolumeChanged(vol);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            IMediaStatus.super.onVideoSizeChanged(width, height, unAppliedRotationDegrees, pixelWidthHeightRatio);
        }

        @Override
        public void onPromptScreenShow() {
            // Stops the progress indicator and shows the player background while the prompt screen
            // is on, if a player view exists.
            if (playerView != null) {
                playerView.showProgress(false);
                playerView.showPlayerBackground(true);
            }
        }

    }

    /**
     * The base holder for every row with a time, author, title and description. Each text view
     * uses the publication's language font, and title taps go to onClick.
     */
    public static class LiveBlogBaseViewHolder extends ItemHolder implements View.OnClickListener {

        public final LanguageFontTextView timeView;
        public final LanguageFontTextView authorView;
        public final LanguageFontTextView titleView;
        public final LanguageFontTextView descriptionView;
        public final View verticalLine;

        public LiveBlogBaseViewHolder(int layoutId, Context context, ViewGroup root, int languageId) {
            super(layoutId, context, root);
            timeView = (LanguageFontTextView) findView(R.id.tv_time);
            authorView = (LanguageFontTextView) findView(R.id.tv_author);
            verticalLine = findView(R.id.verticalLine);
            titleView = (LanguageFontTextView) findView(R.id.tv_title);
            titleView.setLanguage(languageId);
            descriptionView = (LanguageFontTextView) findView(R.id.tv_description);
            descriptionView.setLanguage(languageId);

            timeView.setLanguage(languageId);
            authorView.setLanguage(languageId);
            titleView.setOnClickListener(this);
        }

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager lp, int wSpec, int hSpec) {
            super.computeOffsets(outRect, lp, wSpec, hSpec);
            // Keeps the horizontal offsets from the base class and zeroes the top and bottom, so
            // rows sit flush against each other vertically.
            outRect.set(outRect.left, 0, outRect.right, 0);
        }

        @Override
        public void onClick(View v) {
            Object position = v.getTag(R.id.epaper_tag_key);
            Object item = v.getTag(R.id.epaper_tag_value);
            // String tags, set by bindCommon as the section name and the URL, open the URL in a
            // custom tab under that section. Any other tag combination is passed on to
            // onExtraClick.
            if (position instanceof String && item instanceof String) {
                NavigationHelper.openCustomTab(v.getContext(), (String) item, (String) position);
                return;
            }
            onExtraClick(position, item, v);

        }

        /**
         * Does nothing by default. VideoViewHolder overrides it to start playback.
         */
        protected void onExtraClick(Object position, Object item, View v) {

        }
    }
}
