/*
 * Abstract feed adapter that maps each item's numeric type to a layout id, builds a matching
 * holder for that id, and binds it. Ad slots (type 1), banner carousels, polls, a
 * push-notification card, an NPS survey, city lists, cards and embedded lists are handled here,
 * and every other type goes to the subclass through createOtherHolder and bindOtherItem. Ads go
 * through an AdController that attachAds must create before any type-1 item is laid out, because
 * resolveViewType, createHolder and bindItem use it without a null check. setItems first preloads
 * ad slots and copies a home mrec loaded under a synthetic position onto the list's real mrec1
 * slot. Headline colors are static and shared by all instances.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.ContentView;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.ads.AdDataConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.PromoConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsPrefManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.VotesManager;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.binding.NpsRatingBinding;
import com.ixvevel.np.shared.business.adapter.card.CardAdapter;
import com.ixvevel.np.shared.brief.data.CityListAdapter;
import com.ixvevel.np.shared.liveblog.home.LiveBlogHomeItem;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.widget.cricket.CricketWidget;
import com.ixvevel.np.shared.interstitial.AdController;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class FeedItemAdapter<T extends NewsItem2> extends ListAdapter<T> implements AdController.AdRefreshListener {
    /**
     * These layout ids double as view types: resolveViewType returns them and createHolder
     * compares the incoming viewType against them to choose a holder.
     */
    private final static int bannerPagerLayout = R.layout.item_list_banner_pager;
    private final static int ctnBannerPagerLayout = R.layout.ctn_item_list_banner_pager;
    private final static int newsNotificationLayout = R.layout.item_news_notification_list;
    private final static int npsRatingLayout = com.ixvevel.np.shared.R.layout.nps_rating;
    private final static int newsPollLayout = R.layout.item_news_poll;
    private final static int widgetListLayout = R.layout.widget_list_layout;
    private final static int cricketWidgetLayout = R.layout.cricket_widget_item;
    /**
     * Index 0 is the color for a read headline and index 1 for an unread one. The array is static,
     * so applyTheme changes it for every adapter, and both entries stay 0 until applyTheme is
     * first called.
     */
    private final static int[] headlineColors = new int[2];
    /**
     * -1 means no home mrec was preloaded. loadHomeMrec sets it to -1000, a position no list row
     * has, so the controller keeps that ad under its own key until refreshMrecAd copies it onto
     * the real slot.
     */
    private int mrecPosition = -1;
    protected PublicationId publicationId;
    private AdController adController;
    private ReadManager readManager;
    protected String sectionName;
    protected String sectionTag;

    /**
     * itemType goes to ListAdapter, and publicationId sets the language of text views and labels
     * the analytics events.
     */
    public FeedItemAdapter(int itemType, PublicationId publicationId) {
        super(itemType);
        this.publicationId = publicationId;
    }

    /**
     * holder is null when called from updateAdsForList, which asks the controller to start loading
     * for a row that has no view yet.
     */
    private void bindAdItem(ItemHolder holder, Context context, int position, NewsItem2 item) {
        adController.loadAd(context, holder, position, item);
    }

    /**
     * Sets up the carousel first, then hands only the first CmItem to both the banner adapter and
     * the ContentView. A null entity, an empty list or a null first item leaves the banner without
     * CM content.
     */
    private void bindCmEntity(ContentBannerHolder<?> holder, FeedItem feedItem) {
        bindBannerCarousel(holder, feedItem);
        CmEntity cmEntity = feedItem.getCmEntity();
        if (cmEntity != null && cmEntity.getCmItems() != null) {
            List<CmItem> items = cmEntity.getCmItems();
            if (items.size() > 0 && items.get(0) != null) {
                if (holder.getContentView() != null) {
                    CmItem cmItem = items.get(0);
                    holder.bannerAdapter.setCmItem(cmItem);
                    holder.getContentView().commitItem(cmItem);
                }
            }
        }
    }

    /**
     * Height is (screen width - 96) * 0.57, where 96 is the 48 px of padding on each side, e.g.
     * width 1080 gives 984 * 0.57 = 560.88, cast to 560. Params are rebuilt only when the width
     * changes from lastWidth. A null or empty banner list leaves the pager untouched.
     */
    private void bindBannerCarousel(BannerPagerHolder<?> holder, FeedItem item) {
        ArrayList<PromoConfig> list = item.getBannerItems();
        if (list != null && list.size() > 0) {
            final int width = AppUtils.getScreenWidth(holder.viewPager.getContext());
            if (width != holder.lastWidth) {
                holder.lastWidth = width;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ((width - 96) * 0.57));
                holder.parentLayout.setLayoutParams(params);
            }

            holder.bannerAdapter.setItems(list);
            holder.viewPager.setAdapter(holder.bannerAdapter);
            // Turning off clipping lets the 48 px padding reveal the edges of the neighbouring
            // pages.
            holder.viewPager.setClipToPadding(false);
            holder.viewPager.setPadding(48, 0, 48, 0);
            holder.viewPager.setPageMargin(20);
            // Page 5000 is the middle starting point that onPageSelected maps back to an index
            // into the banner list.
            holder.viewPager.setCurrentItem(5000);
        }
    }

    /**
     * The card shows only when notifications are off or no push tags are stored, and the
     * "notif_card_shown" flag is also true. In every other case it is hidden.
     */
    private void bindPushCard(Context context, final PushCardHolder<?> pushCardHolder) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        boolean notificationEnable = preferences.getBoolean("notificationEnabled", true);
        Set<String> selectedTags = preferences.getStringSet("notifcationPushTags", null);
        if (!notificationEnable || selectedTags == null || selectedTags.size() <= 0) {
            boolean notifCardShown = preferences.getBoolean("notif_card_shown", false);
            if (!notifCardShown) {
                pushCardHolder.hideCard();
            } else {
                LocalizedStrings localizedStrings=MasterFeedManager.getFeedState(context);
                pushCardHolder.titleText.setText(localizedStrings.getNewsNotificationCardText());
                pushCardHolder.configureText.setText(localizedStrings.getNewsNotificationCardConfigure());
                pushCardHolder.showCard();
            }
        } else {
            pushCardHolder.hideCard();
        }
    }

    /**
     * Results stay visible; the vote prompt is hidden once VotesManager records a vote for this
     * UID. Both clicks open the same deep link with a suffix that says whether to show the voting
     * view.
     */
    private void bindPollCard(PollHolder<?> holder, NewsItem2 item) {
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(holder.votesText.getContext());
        holder.pollHeader.setText(localizedStrings.getLanguagePolls());
        holder.pollQuestion.setText(item.getTitle());
        holder.votesText.setText(localizedStrings.getLanguagePollsVote());
        holder.resultText.setText(localizedStrings.getLanguagePollsResults());

        boolean hasVoted = VotesManager.getInstance(holder.votesText.getContext()).hasVoted(item.getUID());
        holder.resultText.setVisibility(View.VISIBLE);
        holder.votesText.setVisibility(hasVoted ? View.GONE : View.VISIBLE);

        holder.pollLayout.setOnClickListener(v -> {
            String ackUrl = item.getDeepLink() + "-$|$-showVote=true";
            NavigationHelper.openDeeplinkWithTitle(v.getContext(), ackUrl, "Polls");
        });

        holder.resultText.setOnClickListener(v -> {
            String ackUrl = item.getDeepLink() + "-$|$-showVote=false";
            NavigationHelper.openDeeplinkWithTitle(v.getContext(), ackUrl, "Polls");
        });
    }

    /**
     * NativeListHolder needs nothing per item because its adapter is bound once in its
     * constructor. A CtnCarouselHolder gets a URL and title only when the item is a FeedItem with
     * a non-empty link, and the title prefers the widget text over the item title.
     */
    private void bindCtnShare(RecyclerHolder<?> ctnHolder, NewsItem2 item) {
        if (ctnHolder instanceof FeedItemAdapter.NativeListHolder) {
            //nothing
        } else if (ctnHolder instanceof FeedItemAdapter.CtnCarouselHolder) {
            if (item instanceof FeedItem) {
                FeedItem feedItem = (FeedItem) item;
                String ctn_url = feedItem.getLink();
                if (!TextUtils.isEmpty(ctn_url)) {
                    String title = ContentUtils.firstNonEmpty(feedItem.getWidgetText(), feedItem.getTitle());
                    CtnCarouselHolder<?> carouselHolder = (CtnCarouselHolder<?>) ctnHolder;
                    // Returns the holder's single CricketWidget and unpauses it, so a rebind after
                    // recycling resumes it.
                    CricketWidget view = (CricketWidget) carouselHolder.createCtnView(publicationId);
                    view.setUrlAndTitle(ctn_url, title);
                }
            }
        }
    }

    /**
     * Uses getAdLayoutId so subclasses can change the ad layout, and passes this adapter as the
     * AdRefreshListener so finished requests come back to onRequestComplete.
     */
    private AdController createAdController(com.ixvevel.np.shared.ui.ads.AdController requestManager) {
        AdController controller = new AdController(requestManager, getAdLayoutId(), this);
        controller.configure(0, true);
        return controller;
    }

    /**
     * Does nothing for a null context or a null or empty list. The preload loop runs only when the
     * master feed's preload switch is on, but the mrec copy runs either way. Each index passed is
     * the row's position in the new list.
     */
    private void updateAdsForList(Context context, List<? extends T> items) {
        if (context != null && items != null && items.size() > 0) {
            AppConfig config = MasterFeedManager.getMasterFeed(context);
            final boolean canShowAds = config.getPubSpecific().getAdsPreloadSwitch();
            if (canShowAds) {
                // Bind every ad slot up front so its ad starts loading with the list.
               for (int i = 0; i < items.size(); i++) {
                    NewsItem2 item = items.get(i);
                    if (item.getType() == 1) {
                        bindAdItem(null, context, i, item);
                    }
                }
            }
            refreshMrecAd(items);
        }
    }

    /**
     * Finds the first type-1 item whose ad code is "mrec1", turns its slot into the primary ad
     * code, and asks the controller to copy the entry stored at mrecPosition to that row if the
     * row has none. E.g. a home mrec preloaded at -1000 and mrec1 at index 4 gives
     * copyEntryIfAbsent(-1000, 4, primaryCode). No match or an empty primary code copies nothing.
     */
    private void refreshMrecAd(List<? extends T> items) {
        boolean refresh = (mrecPosition != -1 && adController != null && items != null && items.size() > 0);
        if (!refresh) {
            return;
        }
        int indexOfMrec = -1;
        String adCode = null;
        for (int i = 0; i < items.size(); i++) {
            NewsItem2 tempItem = items.get(i);
            if (tempItem != null) {
                int type = tempItem.getType();
                if (type == 1) {
                    adCode = tempItem.getAdCode();
                    if (!TextUtils.isEmpty(adCode)) {
                        if (adCode.equals("mrec1")) {
                            indexOfMrec = i;
                            AdConfig adConfig = adController.resolveSlot(tempItem);
                            adCode = adConfig != null ? adConfig.getPrimaryAdCode() : null;
                            break;
                        }
                    }

                }
            }
        }
        if (indexOfMrec != -1 && !TextUtils.isEmpty(adCode)) adController.copyEntryIfAbsent(mrecPosition, indexOfMrec, adCode);
    }

    /**
     * Theme 1 selects the dark colors and any other value the default ones. Only rows bound after
     * this call pick up the new colors.
     */
    public static void applyTheme(final int theme, final Context context) {
        if (theme == 1) {
            headlineColors[0] = WidgetDrawables.getColor(context, R.color.black_news_item_read);
            headlineColors[1] = WidgetDrawables.getColor(context, R.color.list_item_headline_color_DarkTheme);
        } else {
            headlineColors[0] = WidgetDrawables.getColor(context, R.color.news_item_read);
            headlineColors[1] = WidgetDrawables.getColor(context, R.color.list_item_headline_color_DefaultTheme);
        }
    }

    protected com.ixvevel.np.shared.ui.ads.AdController getAdCallback() {
        return adController.getRequestManager();
    }

    protected int getAdLayoutId() {
        return R.layout.dfp_ad_listview;
    }

    /**
     * Returns layout ids as view types. Type 23 picks the CTN banner layout only for a FeedItem
     * carrying a CmEntity, types 41 and 42 share the card type, and unknown or null items fall
     * back to the base class.
     */
    @Override
    protected int resolveViewType(int position, T item) {
        if (item == null) return super.resolveViewType(position, null);
        int itemType = item.getType();
        // type 1 marks an ad slot
        switch (itemType) {
            case 1:
                return adController.getLayoutFor(position, item);
            case 15:
                return newsNotificationLayout;
            case 33:
                return CityListAdapter.LAYOUT_ID;
            case 19:
                return newsPollLayout;
            case 32:
                return npsRatingLayout;
            case 23:
                return item instanceof FeedItem && ((FeedItem) item).getCmEntity() != null ? ctnBannerPagerLayout : bannerPagerLayout;
            case 36:
                return widgetListLayout;
            case 37:
                return cricketWidgetLayout;
            case 41:
            case 42:
                return CardAdapter.VIEW_TYPE;
            default:
                return super.resolveViewType(position, item);
        }
    }

    /**
     * Clears the ad request cache when the list leaves its RecyclerView, before the base class
     * detaches.
     */
    @Override
    protected void onRecyclerDetached(RecyclerView rv) {
        if (adController != null) {
            adController.getRequestManager().clearCache();
        }
        super.onRecyclerDetached(rv);
    }

    /**
     * ReadManager is fetched once, on first use, from the view's context. A read link gets
     * headlineColors[0] and an unread one headlineColors[1].
     */
    protected void applyHeadlineColor(TextView view, String link) {
        if (view == null) return;
        if (readManager == null) {
            readManager = ReadManager.getInstance(view.getContext());
        }
        view.setTextColor(readManager.isRead(link) ? headlineColors[0] : headlineColors[1]);
    }

    /**
     * Ad rows are picked by item type, before any holder check. ContentBannerHolder is tested
     * before BannerPagerHolder because it extends it. The RecyclerHolder branch covers both
     * NativeListHolder and CtnCarouselHolder. Anything unmatched goes to the subclass.
     */
    @Override
    public void bindItem(ItemHolder itemHolder, final int position, T item) {
        int itemViewType = item.getType();
        if (itemViewType == 1) {
            final Context context = itemHolder.getContext2();
            bindAdItem(itemHolder, context, position, item);
        } else if (itemHolder instanceof PushCardHolder) {
            final Context context = itemHolder.getContext2();
            bindPushCard(context, ((PushCardHolder) itemHolder));
        } else if (itemHolder instanceof CityListAdapter.CityViewHolder) {
            CityListAdapter.bindCityView((CityListAdapter.CityViewHolder) itemHolder, getRequestQueue(), false, true);
        } else if (itemHolder instanceof PollHolder) {
            bindPollCard((PollHolder<?>) itemHolder, item);
        } else if (item instanceof FeedItem && itemHolder instanceof ContentBannerHolder) {
            FeedItem feedItem = (FeedItem) item;
            bindCmEntity((ContentBannerHolder) itemHolder, feedItem);
        } else if (item instanceof FeedItem && itemHolder instanceof BannerPagerHolder) {
            FeedItem feedItem = (FeedItem) item;
            bindBannerCarousel((BannerPagerHolder) itemHolder, feedItem);
        } else if (itemHolder instanceof RecyclerHolder) {
            bindCtnShare((RecyclerHolder) itemHolder, item);
        } else if (itemHolder instanceof CardAdapter.CardHolder) {
            boolean instanceOfFeedItem = item instanceof FeedItem;
            // Items that are not FeedItem are passed a fixed rating of 0.34.
            float ratingID = !instanceOfFeedItem ? (float) 0.34 : ((FeedItem) item).getRating();
            CardAdapter.bindCard((CardAdapter.CardHolder) itemHolder, item.getImageId(), item.getType(), ratingID, getRecyclerView(), getRequestQueue());
        } else {
            bindOtherItem(itemHolder, position, item);
        }
    }

    /**
     * Binds every row that none of the branches in bindItem matched.
     */
    public abstract void bindOtherItem(ItemHolder itemHolder, int position, T item);

    @Override
    public void onAdReceived(Object obj) {

    }

    /**
     * Preloads the home "mrec1" slot under the synthetic position -1000 when the preload flag and
     * the slot checks pass, so that refreshMrecAd can later place it on the list's mrec1 row. Does
     * nothing before attachAds or without a context.
     */
    public void loadHomeMrec(Context context) {
        if (adController != null && context != null) {
            AdDataConfig adsConfig = MasterFeedManager.getAdsConfig(context);
            if (!adsConfig.isPreloadMrec1()) return;
            AdConfig adConfig = adsConfig.getSectionSlot("home", "mrec1");
            if (adConfig != null) {
                if (AdsPrefManager.getInstance(context).isMrecDisabled()) {
                    mrecPosition = -1000;
                    adController.loadAd(context, null, mrecPosition, adConfig);
                }
            }
        }
    }

    /**
     * Replaces any earlier controller. Call this before items with type 1 are laid out.
     */
    public void attachAds(com.ixvevel.np.shared.ui.ads.AdController requestManager, String name) {
        this.adController = createAdController(requestManager);
        this.sectionName = name;
    }

    /**
     * Does nothing for a null view.
     */
    protected void applyLanguage(LanguageFontTextView view) {
        if (view != null) {
            view.setLanguage(publicationId.languageId);
        }
    }

    public void setSectionTag(String sectionTag) {
        this.sectionTag = sectionTag;
    }

    /**
     * Sets both values together; attachAds also overwrites sectionName.
     */
    public void setSectionInfo(String sectionTag, String sectionName) {
        this.sectionTag = sectionTag;
        this.sectionName = sectionName;
    }

    /**
     * Null or empty text hides the view instead of showing an empty line.
     */
    protected void showTextOrHide(TextView tv, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * When the finished request is the preloaded home mrec, its entry is copied onto the real
     * mrec1 row first, so that row has content to show when it is redrawn.
     */
    @Override
    public void onRequestComplete(int position) {
        if (position == mrecPosition) {
            refreshMrecAd(getItems());
        }
        notifyItemChanged(position);
    }

    /**
     * pt is the adapter position, read to decide the ad holder from that row's slot config. A
     * disabled slot gets an empty holder, and a slot whose primary is not CTN gets an mrec holder
     * built with the controller's slot type. The MrecPlus variant is used only when the view type
     * is its placeholder layout, and every other ad is created by the controller.
     */
    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int pt) {
        NewsItem2 item = getItem(pt);
        if (item.getType() == 1) {
            AdConfig adConfig = adController.resolveSlot(item);
            if (!adController.isAdEnabled(adConfig)) return new AdController.EmptyAdViewHolder(viewType, context, parent);

            if (adConfig != null && !adConfig.isCtnPrimary()) {
                int finalViewType = adController.getSlotType();
                if (viewType == MrecPlusLayout.placeholderLayout) {
                    return new MrecPlusHolder<>(finalViewType, context, parent);
                } else {
                    return new MrecHolder<>(finalViewType, context, parent);
                }
            }
            return adController.createViewHolder2(context, parent, viewType, pt, item);
        }

        if (viewType == newsNotificationLayout) {
            return new PushCardHolder<>(viewType, context, parent, publicationId);
        } else if (viewType == CityListAdapter.LAYOUT_ID) {
            // The section name is passed twice, in two argument positions.
            String sectionName = this.sectionName;
            return CityListAdapter.createViewHolder(viewType, context, parent, publicationId, null, sectionName, sectionName, false);
        } else if (viewType == newsPollLayout) {
            return new PollHolder<>(viewType, context, parent);
        } else if (viewType == npsRatingLayout) {
            return new NpsHolder(NpsRatingBinding.inflate(LayoutInflater.from(context), parent, false), this.publicationId, this.getRequestQueue());
        } else if (viewType == bannerPagerLayout) {
            return new BannerPagerHolder<>(viewType, context, parent);
        } else if (viewType == ctnBannerPagerLayout) {
            return new ContentBannerHolder<>(viewType, context, parent);
        } else if (viewType == widgetListLayout) {
            return new NativeListHolder(viewType, context, parent, publicationId, getRequestQueue());
        } else if (viewType == cricketWidgetLayout) {
            return new CtnCarouselHolder(viewType, context, parent, publicationId, getRequestQueue());
        } else if (viewType == CardAdapter.VIEW_TYPE) {
            return CardAdapter.createHolder(context, parent, viewType);
        }
        return createOtherHolder(context, parent, viewType, pt);
    }

    /**
     * Creates holders for every view type not listed in createHolder.
     */
    public abstract ItemHolder createOtherHolder(Context context, ViewGroup parent, int viewType, int position);

    @Override
    public void setItems(Context context, List<? extends T> items) {
        // Runs before the new items are handed to the base class. The preload loop and the mrec
        // search both read the new list.
        updateAdsForList(context, items);
        super.setItems(context, items);
    }

    /**
     * Each row takes the full span it is given.
     */
    @Override
    protected int computeSpanSize(int position, int finalSpanSize) {
        return finalSpanSize;
    }

    /**
     * Holder for a horizontally swiping banner carousel. lastPosition is -1 until a page is
     * selected after attach, and lastWidth lets bindBannerCarousel skip re-laying out while the
     * screen width is unchanged.
     */
    private static class BannerPagerHolder<T> extends ItemHolder {
        public final BannerCarouselAdapter bannerAdapter;
        private final ViewPager viewPager;
        private final FrameLayout parentLayout;
        private int lastPosition = -1;
        private int lastWidth;


        BannerPagerHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            viewPager = (ViewPager) findView(R.id.multi_item_pager);
            parentLayout = (FrameLayout) findView(R.id.ll_parent);
            lastWidth = AppUtils.getScreenWidth(viewPager.getContext());
            // Same height formula as bindBannerCarousel: (width - 96) * 0.57.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ((lastWidth - 96) * 0.57));
            parentLayout.setLayoutParams(params);
            // Each carousel holder gets its own image request for its BannerCarouselAdapter.
            NetworkRequest networkRequest = NetworkComponent.getNetworkManager(getContext2()).newRequest("imageBannerManager");
            bannerAdapter = new BannerCarouselAdapter(networkRequest);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int i, float v, int position2) {

                }

                @Override
                public void onPageSelected(int position) {
                    // the pager starts at page 5000 so it can be swiped both ways
                    position = position - 5000;
                    // Maps the offset page back into the list, correcting a negative remainder.
                    // E.g. with 3 banners, page 4998 gives -2, -2 % 3 = -2, and adding 3 gives
                    // index 1; page 5004 gives 4 % 3 = 1.
                    int mapPosition = position % bannerAdapter.getItems().size();
                    if (mapPosition < 0) {
                        mapPosition = mapPosition + bannerAdapter.getItems().size();
                    }
                    PromoConfig config = bannerAdapter.getItems().get(mapPosition);
                    String action = "Swipe -Position " + mapPosition;
                    String language = AppUtils.getSelectedLanguageNames(context);
                    String label = language + "-" + config.getTitle();
                    // The first selection after attach is not tracked, so only selections after it
                    // are logged as swipes.
                    if (lastPosition != -1)
                        AnalyticsTracker.trackEventWithCategory(context, "BannerCarousel", action, label);
                    lastPosition = position;
                }
            });
        }

        /**
         * Resetting means the first page selected after re-attach is again not logged.
         */
        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            lastPosition = -1;
        }
    }

    /**
     * Carousel holder whose layout also holds a ContentView, used for type-23 items carrying CM
     * content. Its layout must still have the pager and parent ids the base constructor looks up.
     */
    private static class ContentBannerHolder<T> extends BannerPagerHolder {
        private final ContentView contentView;

        ContentBannerHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            contentView = (ContentView) findView(R.id.ctn_parent_view);
        }

        public ContentView getContentView() {
            return contentView;
        }
    }

    /**
     * Embedded vertical list backed by a LiveBlogHomeItem adapter, built and attached once when
     * the holder is created.
     */
    private static class NativeListHolder<T> extends RecyclerHolder {
        private LiveBlogHomeItem nativeAdapter;

        public NativeListHolder(int viewType, Context context, ViewGroup parent, PublicationId publicationId, NetworkRequest networkRequest) {
            super(viewType, context, parent);
            SingleTypeAdapter<?> adapter = createNativeAdapter(context, publicationId);
            if (adapter != null) bindRecycler(adapter, networkRequest);
        }

        /**
         * Returns the cached adapter if present, otherwise builds one from the player URL config.
         */
        private SingleTypeAdapter<?> createNativeAdapter(Context context, PublicationId publicationId) {
            if (nativeAdapter != null) {
                return nativeAdapter;
            }
            UrlConfig urlConfig = MasterFeedManager.getPlayerConfig(context);
            nativeAdapter = new LiveBlogHomeItem(urlConfig, publicationId);
            return nativeAdapter;
        }
    }

    /**
     * Base for holders that host a nested RecyclerView. bindRecycler hands the network request to
     * the adapter, then gives the list a vertical LinearLayoutManager and the adapter.
     */
    private static class RecyclerHolder<T> extends ItemHolder {
        private final RecyclerView recyclerView;

        public RecyclerHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            recyclerView = (RecyclerView) findView(R.id.recyclerView);
        }

        public void bindRecycler(SingleTypeAdapter<?> topicsAdapter, NetworkRequest request) {
            topicsAdapter.setRequestQueue(request);
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(topicsAdapter);
        }
    }

    /**
     * Holds one CricketWidget adapter for its lifetime, shown in the nested list.
     */
    private static class CtnCarouselHolder<T> extends RecyclerHolder {
        private CricketWidget ctnView;

        public CtnCarouselHolder(int viewType, Context context, ViewGroup parent, PublicationId publicationId, NetworkRequest request) {
            super(viewType, context, parent);
            SingleTypeAdapter<?> adapter = createCtnView(publicationId);
            bindRecycler(adapter, request);
        }

        /**
         * Pauses the widget when the holder is recycled. The next bind calls createCtnView, which
         * unpauses it.
         */
        @Override
        protected void onViewRecycled2() {
            if (ctnView != null) {
                ctnView.setPaused(true);
            }
            super.onViewRecycled2();
        }

        /**
         * Creates the cricket widget once per holder and unpauses it on every call. onDestroy
         * pauses it again.
         */
        public SingleTypeAdapter<?> createCtnView(PublicationId publicationId) {
            if (ctnView == null) {
                ctnView = new CricketWidget(publicationId);
            }
            ctnView.setPaused(false);
            return ctnView;
        }
    }

    /**
     * Views of the poll card, filled in by bindPollCard.
     */
    private static class PollHolder<T> extends ItemHolder {
        private final RelativeLayout pollLayout;
        private final LanguageFontTextView pollHeader, pollQuestion, votesText, resultText;

        protected PollHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            pollLayout = (RelativeLayout) findView(R.id.rl_parent);
            pollHeader = (LanguageFontTextView) findView(R.id.tv_poll_header);
            pollQuestion = (LanguageFontTextView) findView(R.id.tv_poll_question);
            votesText = (LanguageFontTextView) findView(R.id.tv_votes);
            resultText = (LanguageFontTextView) findView(R.id.tv_result);
        }
    }

    /**
     * Holder for mrec ad slots. The ad250 view and DFP image act as placeholders when no ad is
     * available, and the container holds the loaded ad. Only one of the two groups is visible at a
     * time.
     */
    private static class MrecHolder<T> extends ItemHolder implements AdController.AdView2 {
        private final View ad250View;
        private final View dfpImageView;
        private final ViewGroup mrecContainer;


        protected MrecHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            ad250View = findView(R.id.ad250);
            dfpImageView = findView(R.id.dfp_ad_image);
            mrecContainer = (ViewGroup) findView(R.id.ll_parent);
        }

        @Override
        public void onAdUnavailable() {
            ad250View.setVisibility(View.VISIBLE);
            dfpImageView.setVisibility(View.VISIBLE);
            mrecContainer.setVisibility(View.GONE);
        }

        /**
         * A loaded ad can be a View, attached into the container, or an AdItem, bound by AdBinder.
         * Any other object only switches the container to visible.
         */
        @Override
        public void onAdLoaded(com.ixvevel.np.shared.ui.ads.AdController controller, Object view) {
            showContainer();
            if (view instanceof View) {
                AdViewHelper.attachAdView((View) view, mrecContainer);
            } else if (view instanceof AdItem) {
                AdBinder.bindAdToGroup(mrecContainer, controller, (AdItem) view);
            }
        }

        /**
         * Removes item spacing while the container is hidden, so a slot with no loaded ad adds no
         * gap.
         */
        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager state, int position, int itemCount) {
            super.computeOffsets(outRect, state, position, itemCount);
            if (mrecContainer == null || mrecContainer.getVisibility() != View.VISIBLE) {
                outRect.set(0, 0, 0, 0);
            }
        }

        public View getImageView() {
            return dfpImageView;
        }

        public void showContainer() {
            ad250View.setVisibility(View.GONE);
            dfpImageView.setVisibility(View.GONE);
            mrecContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mrec holder for the MrecPlus placeholder layout. It tags its image view and, while the
     * MrecPlus session flag is 1, reports on attach and detach whether that view is shown.
     */
    private class MrecPlusHolder<T> extends MrecHolder {

        protected MrecPlusHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            MrecPlusLayout.setTagForMrecPlus(getImageView());
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            if (MrecPlusLayout.getSessionEnabled() == 1) {
                MrecPlusLayout.updateActivityVisibility(getImageView(), true);
            }
        }

        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            if (MrecPlusLayout.getSessionEnabled() == 1) {
                MrecPlusLayout.updateActivityVisibility(getImageView(), false);
            }
        }
    }

    /**
     * Inner class so the click handler can read the adapter's publicationId. Any tap on the row
     * opens the notification settings screen.
     */
    private class PushCardHolder<T> extends ItemHolder implements View.OnClickListener {
        private final View cardGroup;
        private final LanguageFontTextView configureText, titleText;

        PushCardHolder(int viewType, Context context, ViewGroup parent, PublicationId publicationId) {
            super(viewType, context, parent);
            cardGroup = findView(R.id.groupView);
            titleText = (LanguageFontTextView) findView(R.id.title);
            configureText = (LanguageFontTextView) findView(R.id.tv_configure);
            titleText.setLanguage(publicationId.languageId);
            configureText.setLanguage(publicationId.languageId);
        }

        private void openNotificationSettings(Context context) {
            // Logs the tap with the publication name, then starts the "manage_notification" screen
            // with the edition in the bundle.
            AnalyticsTracker.trackEventWithCategory(context, "EnablePushCard", "Tap", FeedItemAdapter.this.publicationId.publicationName);
            Bundle bundle = BundleBuilder.putEdition(null, FeedItemAdapter.this.publicationId);
            bundle.putBoolean("send_ga_event", true);
            FragmentContentActivity.start(context, bundle, "manage_notification", 0);
        }

        @Override
        public void onClick(View v) {
            openNotificationSettings(v.getContext());
        }

        /**
         * The click listener is set on every attach, onto the whole item view.
         */
        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            this.getItemView().setOnClickListener(this);
        }

        public void hideCard(){
            cardGroup.setVisibility(View.GONE);
        }

        public void showCard(){
            cardGroup.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holder for the NPS survey. Eleven score views, tv0 to tv9 and tv1_0, are tagged 0 to 10 and
     * share one click handler. The texts come from the master feed translations, with the unlike
     * view showing the "unlikely" string and the like view the "likely" one.
     */
    private class NpsHolder extends ItemHolder implements View.OnClickListener {
        protected NpsHolder(NpsRatingBinding binding, PublicationId publicationId, NetworkRequest request) {
            super(binding);
            final List<TextView> tvArray = new ArrayList<TextView>(10);
            tvArray.add(binding.tv0);
            tvArray.add(binding.tv1);
            tvArray.add(binding.tv2);
            tvArray.add(binding.tv3);
            tvArray.add(binding.tv4);
            tvArray.add(binding.tv5);
            tvArray.add(binding.tv6);
            tvArray.add(binding.tv7);
            tvArray.add(binding.tv8);
            tvArray.add(binding.tv9);
            tvArray.add(binding.tv1_0);

            binding.title.setLanguage(publicationId.languageId);
            binding.unlike.setLanguage(publicationId.languageId);
            binding.like.setLanguage(publicationId.languageId);

            AppConfig langConfig= MasterFeedManager.getMasterFeed(binding.getRoot().getContext());
            String title = langConfig.getTranslation().getLanguageNpsTitle();
            String like = langConfig.getTranslation().getLanguageUnlikely();
            String dislike = langConfig.getTranslation().getLanguageLikely();

            binding.title.setText(title);
            binding.unlike.setText(like);
            binding.like.setText(dislike);
            for (int i = 0; i < tvArray.size(); i++) {
                TextView v = tvArray.get(i);
                v.setTag(i);
                v.setOnClickListener(this);
            }
            binding.imageView.setImageUrl(langConfig.getUrls().getNpsImageUrl(),request.getImageLoader());
        }

        /**
         * Reads the adapter position when it runs, not when the click happened.
         */
        private void notifyThisItemChanged() {
            FeedItemAdapter.this.notifyItemChanged(this.getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            AppConfig appConfig = MasterFeedManager.getMasterFeed(v.getContext());
            NpsRatingBinding binding = getSurveyBinding();
            int tag = (int) v.getTag();
            String title = appConfig.getTranslation().getLanguageThankYou();
            binding.title.setText(title);
            binding.bottomItem.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(appConfig.getUrls().getNpsServerUrl())) {
                AppUtils.uploadSurvey(v.getContext(),tag, appConfig.getUrls().getNpsServerUrl(),appConfig.getPubSpecific().getSurveyColumnRating(),appConfig.getPubSpecific().getSurveyId());
            }
            PrefsHelper.getPreferences(v.getContext()).edit().putBoolean("key_nps_survey_done", true).putInt("key_nps_survey_value", tag).apply();
            getItemView().postDelayed(() -> notifyThisItemChanged(), 5000L);
        }

        public NpsRatingBinding getSurveyBinding() {
            return (NpsRatingBinding) super.getBinding();
        }
    }
}
