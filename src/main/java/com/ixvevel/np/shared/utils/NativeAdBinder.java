/*
 * Fills Colombia ad layouts with an ad item's data and hands each filled child view to the ad
 * container's setters before the item is committed. getAdLayoutId maps the item type, carousel
 * flag, ad type code and big/backfill flags to a layout resource. The bind methods look up views
 * by id in that layout, set text, images, visibility and sizes, and pass the views on through the
 * apply helpers or the container's own setters. They call commitItem or commit only when the
 * AdItem asks for it. The parallax, survey and carousel binders, and the video binder when its
 * video view is missing, inflate the layout themselves through inflateAdLayout, replacing every
 * child of the parent; the other binders expect it to be in place already. shouldShowAd and
 * getAdTimeout read personalization state for a slot configuration.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixvevel.colombia.android.service.AdView;
import com.ixvevel.colombia.android.service.BannerAdView;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaCarouselAdView;
import com.ixvevel.colombia.android.service.ColombiaNativeVideoAdView;
import com.ixvevel.colombia.android.service.ColombiaVideoView;
import com.ixvevel.colombia.android.service.FbAdView;
import com.ixvevel.colombia.android.service.GoogleAdView;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.colombia.android.service.ParallaxAdView;
import com.ixvevel.colombia.android.service.SurveyAdView;
import com.ixvevel.np.baseutils.util.AppUtils;
import com.ixvevel.np.core.widget.CustomImageView;
import com.ixvevel.np.core.widget.RatioControlledRelativeLayout;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Utility class to bind colombia AdView to the UI Layout
 */

public class NativeAdBinder {

    /**
     * Sets the visibility of a view if it exists
     */
    private static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Each apply helper hands a bound child view to the container only when both are non-null and
     * the container is an AdView; any exception from the setter is logged and swallowed, so one
     * failed hand-over does not stop the rest of the binding.
     */
    private static void applyBrandView(ViewGroup container, View brandView) {
        try {
            if (container != null && brandView != null) {
                if (container instanceof AdView) {
                    ((AdView) container).setBrandView(brandView);
                }
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    private static void applyCallToActionView(ViewGroup container, View callToActionView) {
        try {
            if (container != null && callToActionView != null) {
                if (container instanceof AdView) {
                    ((AdView) container).setCallToActionView(callToActionView);
                }
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    private static void applyImageView(ViewGroup container, View imageView) {
        try {
            if (container != null && imageView != null) {
                if (container instanceof AdView) {
                    ((AdView) container).setImageView(imageView);
                }
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    private static void applyPriceView(ViewGroup container, View priceView) {
        try {
            if (container != null && priceView != null) {
                if (container instanceof AdView) {
                    ((AdView) container).setPriceView(priceView);
                }
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    private static void applyRatingView(ViewGroup container, View ratingView) {
        try {
            if (container != null && ratingView != null) {
                if (container instanceof AdView) {
                    ((AdView) container).setRating(ratingView);
                }
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    private static void applyTitleView(ViewGroup container, View titleView) {
        try {
            if (container != null && titleView != null) {
                if (container instanceof AdView) {
                    ((AdView) container).setTitleView(titleView);
                }
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    /**
     * Check if colombia Ad should be displayed depending on app configuration settings
     */
    public static boolean shouldShowAd(Context context, boolean nonPersonalized, SlotConfig slotConfig) {
        // With no context the personalization checks cannot run, so the caller's flag is returned
        // unchanged.
        if (context == null) {
            return nonPersonalized;
        }

        PersonalizedFeedManager personalizedFeedManager = PersonalizedFeedManager.getInstance(context);
        // This check comes first, so a non-personalized AB or EU slot returns false even when
        // nonPersonalized is true.
        if (personalizedFeedManager.isNonPersonalizedAbOrEu(false, slotConfig)) {
            return false;
        }

        // Otherwise the ad shows if the user is personalized or the caller allows non-personalized
        // ads; when neither holds the result is false.
        if (personalizedFeedManager.isPersonalized(false, slotConfig) || nonPersonalized) {
            return true;
        }

        return false;
    }

    /**
     * Returns the slot value chosen by article type, 1 for article and 2 for video, from the
     * cold-start getters while in cold start and from the regular getters otherwise; a null
     * context or config, any other type, or a non-personalized AB or EU slot outside cold start
     * gives -1.
     */
    public static long getAdTimeout(Context context, int articleType, SlotConfig slotConfig) {
        if (context == null) {
            return -1;
        }
        if (slotConfig == null) {
            return -1;
        }
        PersonalizedFeedManager personalizedFeedManager = PersonalizedFeedManager.getInstance(context);
        // Cold start is checked before the non-personalized check, so a cold-start slot returns
        // its cold-start value even if that later check would give -1; both checks are passed true
        // here, while shouldShowAd passes false.
        if (personalizedFeedManager.isColdStart(true, slotConfig)) {
            switch (articleType) {
                case 1:
                    return slotConfig.getColdStartArticleSlotId();

                case 2:
                    return slotConfig.getColdStartVideoSlotId();
            }
            return -1;
        }

        if (personalizedFeedManager.isNonPersonalizedAbOrEu(true, slotConfig)) {
            return -1;
        }

        switch (articleType) {
            case 1:
                return slotConfig.getArticleSlotId();

            case 2:
                return slotConfig.getVideoSlotId();
        }
        return -1;
    }

    public static int getDetailLayout(int articleType) {
        // Any code other than 3 to 6, including 1 and 2, keeps the list layout; 3 and 5 share the
        // middle detail layout.
        int layoutId = R.layout.colomobia_ad_list;
        switch (articleType) {
            case 3:
            case 5:
                layoutId = R.layout.colomobia_ad_detail_middle;
                break;
            case 4:
                layoutId = R.layout.colomobia_ad_detail_middle_slideshow;
                break;
            case 6:
                layoutId = R.layout.colomobia_ad_horizontal_list;
                break;
        }
        return layoutId;
    }

    public static int getAdLayoutId(AdItem cmAd) {
        ColombiaAdManager.ITEM_TYPE type =
                cmAd.getItem().getItemType();
        boolean big = cmAd.isBig();
        int adType = cmAd.getAdType();

        // If an carousal ad is returned
        if (cmAd.getItemResponse().isCarousel()) {
            if (adType == 3) {
                return R.layout.interstitial_ctn_ad_carousal;
            }
            return R.layout.colomobia_ad_carousel;
        }

        if (type == ColombiaAdManager.ITEM_TYPE.ADX_UNIFIED) {
            // Ad type codes are read the same way in every branch: 1 selects the brief big layout,
            // 2 the bottom backfill layout and 3 the interstitial layout, while other codes fall
            // to the default.
            switch (adType) {
                case 1:
                    return R.layout.colomobia_ad_google_brief_big;
                case 2:
                    return R.layout.colomobia_ad_google_bottom_backfill;
                case 3:
                    return R.layout.interstitial_ctn_ad_google;
                default:
                    return R.layout.colomobia_ad_google;
            }
        } else if (type == ColombiaAdManager.ITEM_TYPE.FB_NATIVE
                || type == ColombiaAdManager.ITEM_TYPE.FB_NATIVE_BANNER) {
            switch (adType) {
                case 2:
                    return R.layout.colomobia_ad_facebook_bottom_backfill;
                case 3:
                    return R.layout.interstitial_ctn_ad_facebook;
                case 1:
                    return R.layout.colomobia_ad_facebook_brief_big;
                default:
                    // A big Facebook item gets the big layout whether or not it is backfill; a
                    // small one gets the standard Facebook layout.
                    if (big) {
                        if (cmAd.isBackfill()) {
                            return R.layout.colomobia_ad_facebook_big;
                        } else {
                            return R.layout.colomobia_ad_facebook_big;
                        }
                    } else {
                        return R.layout.colomobia_ad_facebook;
                    }
            }
        } else if (type == ColombiaAdManager.ITEM_TYPE.PARALLAX) {
            return R.layout.colomobia_ad_parallex;
        } else if (type == ColombiaAdManager.ITEM_TYPE.SURVEY) {
            return R.layout.colomobia_ad_survey;
        } else if (type == ColombiaAdManager.ITEM_TYPE.VIDEO) {
            if (adType == 3) {
                return R.layout.interstitial_ctn_ad_video;
            }
            return R.layout.colomobia_ad_video;
        } else if (type == ColombiaAdManager.ITEM_TYPE.BANNER) {
            // Banners use the interstitial layout for ad type 7 as well as 3.
            if (adType == 3 || adType == 7) {
                return R.layout.interstitial_ctn_ad_banner;
            }
            return R.layout.colomobia_ad_banner;
        } else {
            // Every item type not handled above, APP included, uses the content layouts.
            switch (adType) {
                case 1:
                    return R.layout.colomobia_ad_content_brief_big;
                case 3:
                    return R.layout.interstitial_ctn_ad_content;
                case 2:
                    return R.layout.colomobia_ad_content_bottom_backfill;
                case 7:
                    return R.layout.colombia_ad_full_page_content_big;
                default:
                    // big is tested before ad type 6, so a big item with ad type 6 gets a big
                    // content layout; only a non-big item with ad type 6 gets the horizontal list
                    // layout.
                    if (big) {
                        if (cmAd.isBackfill()) {
                            return R.layout.colomobia_ad_content_big_backfill;
                        }
                        return R.layout.colomobia_ad_content_big;
                    }
                    if (adType == 6) {
                        return R.layout.ad_item_horizontal_list;
                    }
                    return R.layout.colomobia_ad_content;
            }
        }
    }

    private static float getStarRatingValue(Item item) {
        try {
            // Any exception, such as floatValue on a null rating, is logged and becomes 0, which
            // the binders treat as no rating because they need a value above 0.
            return item.getStarRating().floatValue();
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
        return 0f;
    }

    public static boolean hasItems(ItemResponse ad) {
        if (ad == null)
            return false;
        // True when either the paid or the organic list has at least one entry; a null response or
        // null or empty lists give false.
        if (ad.getPaidItems() != null && ad.getPaidItems().size() > 0) {
            return true;
        }
        if (ad.getOrganicItems() != null && ad.getOrganicItems().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Binds colombia AdItem to the view
     */
    public static AdView bindContentAd(final AdItem cmAd, ViewGroup root, boolean applyBackgroundColor) {

        // cmAd and its item must be non-null. The same binder also runs for Facebook and Google
        // containers with ad type 1 or 2.
        final Item item = cmAd.getItem();

        // root
        AdView ll_ctn_content = root.findViewById(R.id.ll_ctn_content);

        RelativeLayout ad_image_rel = root.findViewById(R.id.ad_image_rel);
        View iv_ad_img = root.findViewById(R.id.ad_icon);
        TextView tv_install = root.findViewById(R.id.tv_install);
        LanguageFontTextView tv_ad_title = root.findViewById(R.id.tv_ad_title);
        LanguageFontTextView tv_ad_syn_caption = root.findViewById(R.id.tv_ad_syn_caption);
        RatingBar app_ratingbar = root.findViewById(R.id.app_ratingbar);
        TextView tv_ad_rating = root.findViewById(R.id.tv_ad_rating);
        TextView tv_price = root.findViewById(R.id.tv_price);
        TextView tv_sponserdBy = root.findViewById(R.id.tv_sponserdBy);
        ImageView rcmd_img = root.findViewById(R.id.rcmd_img);

        // Views that generally do not exist in Fb and Google Ads
        setViewVisibility(tv_install, View.GONE);
        setViewVisibility(app_ratingbar, View.GONE);
        setViewVisibility(tv_ad_rating, View.GONE);
        setViewVisibility(tv_price, View.GONE);

        // The font path is read from the master feed under the publication's language id and
        // applied to both the title and the caption.
        String fontPath = MasterFeedManager.getMasterManager(root.getContext())
                .getString(PublicationId.fromContext(root.getContext()).languageId);

        // Title of the Ad in Header
        if (tv_ad_title != null) {
            tv_ad_title.setVisibility(View.VISIBLE);
            tv_ad_title.setFont(fontPath);
            tv_ad_title.setText(item.getTitle());
            applyTitleView(ll_ctn_content, tv_ad_title);
        }

        // Text of the ad
        if (tv_ad_syn_caption != null) {
            final LanguageFontTextView viewToBeBound = tv_ad_syn_caption;
            // Apply font
            viewToBeBound.setFont(fontPath);
            if (!TextUtils.isEmpty(item.getDescription())) {
                // The description is set inside a global layout listener because line count,
                // height and Layout exist only after a layout pass.
                final ViewTreeObserver vto = viewToBeBound.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                viewToBeBound.setText(item.getDescription());
                                int lineCount = viewToBeBound.getLineCount();
                                int height = viewToBeBound.getHeight();
                                int scrollY = viewToBeBound.getScrollY();
                                Layout layout = viewToBeBound.getLayout();
                                // If no Layout exists yet the listener stays registered and tries
                                // again on the next layout pass.
                                if (layout == null) {
                                    return;
                                }
                                viewToBeBound.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // scrollY + height is the bottom visible pixel, so this is the
                                // index of the line that contains it.
                                int line_end_index = layout.getLineForVertical(
                                        scrollY + height);

                                // Long descriptions are cut at the last line that fits into the view
                                if (lineCount < 7) {

                                } else {
                                    // Only text of seven or more lines is trimmed: with 9 lines
                                    // and the view's bottom on line index 5, max lines becomes 5
                                    // and the rest is cut.
                                    if (!(line_end_index == lineCount)) {
                                        viewToBeBound.setMaxLines(line_end_index);
                                    }
                                }

                                // The caption goes to the container through setTitleView, the same
                                // setter used for the title, and only on a later layout pass, not
                                // during this call.
                                applyTitleView(ll_ctn_content, viewToBeBound);
                            }
                        });

            }


        }

        // Image of the Ad
        if (ad_image_rel != null) {
            // The image block's height is 60% of the screen width, so 1080 px wide gives 648 px
            // tall; these LinearLayout params assume a LinearLayout parent.
            int screenWidth = com.ixvevel.np.shared.utils.AppUtils.getScreenWidth(ad_image_rel.getContext());
            float imageAspectRatio = 0.6f;
            int hWidth = (int) (screenWidth * imageAspectRatio);
            ad_image_rel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hWidth));
        }


        if (iv_ad_img instanceof CustomImageView) {
            // The image loads only while the view's activity is still alive, with the placeholder
            // drawable also used on error; Glide failures are logged.
            if (AppUtils.isActivityAlive(iv_ad_img.getContext())) {
                try {
                    CustomImageView customImageView = (CustomImageView) iv_ad_img;
                    if (cmAd.isBig()) {
                        customImageView.setHeightRatio(0.6f);
                    }
                    final int colorId = WidgetDrawables.getImagePlaceholderIcon(
                            iv_ad_img.getContext());
                    RequestOptions options = new RequestOptions().placeholder(colorId).error(colorId);

                    Glide.with(customImageView.getContext()).load(item.getImageUrl()).apply(options).into(
                            customImageView);
                } catch (Exception ex) {
                    AppLogger.printException(ex);
                }
            }

        }
        // The image view is handed to the container even when it was not loaded or is not a
        // CustomImageView.
        applyImageView(ll_ctn_content, iv_ad_img);

        ColombiaAdManager.ITEM_TYPE type = item.getItemType();


        if (tv_install != null) {
            String cta = item.getCtaText();
            // An empty CTA becomes "View More" only for big ads; for small ones it stays empty and
            // the install view keeps the GONE set above.
            if (TextUtils.isEmpty(cta)) {
                if (cmAd.isBig()) {
                    cta = "View More";
                }
            }
            if (!TextUtils.isEmpty(cta)) {
                tv_install.setVisibility(View.VISIBLE);
                tv_install.setText(cta);
                applyCallToActionView(ll_ctn_content, tv_install);

            }
        }

        // Show rating and price for app ads
        if (type == ColombiaAdManager.ITEM_TYPE.APP) {
            // Rating and price show only for APP items, and only when all three views exist in the
            // layout.
            if (tv_ad_rating != null && app_ratingbar != null && tv_price != null) {
                float rating = getStarRatingValue(item);
                if (rating > 0f) {
                    app_ratingbar.setRating(rating);
                    // A review count of 12 shows as "(12)"; a null or zero count makes the label
                    // INVISIBLE, so it keeps its space beside the bar.
                    if (item.getReviewsCount() != null && item.getReviewsCount() > 0) {
                        tv_ad_rating.setText("(" + item.getReviewsCount() + ")");
                        tv_ad_rating.setVisibility(View.VISIBLE);
                    } else {
                        tv_ad_rating.setVisibility(View.INVISIBLE);
                    }

                    app_ratingbar.setVisibility(View.VISIBLE);
                    applyRatingView(ll_ctn_content, app_ratingbar);
                }
                if (!TextUtils.isEmpty(item.getPrice())) {
                    tv_price.setText(item.getPrice());
                    tv_price.setVisibility(View.VISIBLE);
                    applyPriceView(ll_ctn_content, tv_price);
                }
            }
        }

        if (tv_sponserdBy != null) {
            tv_sponserdBy.setText(item.getBrand());
            applyBrandView(ll_ctn_content, tv_sponserdBy);
        }

        if (rcmd_img != null) {
            // The Facebook and Google paths pass true here, so the icon is visible for them and
            // hidden but still given to the container otherwise.
            rcmd_img.setVisibility(applyBackgroundColor ? View.VISIBLE : View.INVISIBLE);
            ll_ctn_content.setColombiaView(rcmd_img);
        }
        // Commit comes last so that every view above has been handed over first.
        if (cmAd.shouldCommit()) {
            ll_ctn_content.commitItem(item);
        }

        return ll_ctn_content;
    }

    public static BannerAdView bindBannerAd(AdController mAdController, AdItem cmAd, ViewGroup v) {

        final Item item = cmAd.getItem();


        BannerAdView ll_ctn_banner = v.findViewById(R.id.ll_ctn_banner);
        // The banner's parent takes the ad's height to width ratio; ll_ctn_banner must exist
        // because its parent is read without a check.
        applyAspectRatio((ViewGroup) ll_ctn_banner.getParent(), item);
        if (cmAd.shouldCommit()) {
            ll_ctn_banner.commitItem(item);
        }
        return ll_ctn_banner;
    }

    public static ColombiaCarouselAdView bindCarouselAd(AdItem cmAd, ViewGroup v) {
        // A carousel view held by the response is preferred, and the layout's own view is used
        // only when the response has none.
        ColombiaCarouselAdView ll_ctn_carousal = cmAd.getItemResponse().getCarouselAdview();
        if (ll_ctn_carousal == null) {
            ll_ctn_carousal = v.findViewById(R.id.ll_ctn_carousel);
        }

        // When either lookup finds a view, the parent is cleared and refilled, and the view is
        // looked up again in the fresh layout, so the returned view is the newly inflated one;
        // when neither finds one, null is returned and nothing is inflated.
        if (ll_ctn_carousal != null) {
            v.removeAllViews();
            // Inflate content layout
            inflateAdLayout(v.getContext(), cmAd, v);
            ll_ctn_carousal = v.findViewById(R.id.ll_ctn_carousel);
            // The response must be set on the carousel before commit.
            ll_ctn_carousal.setAdResponse(cmAd.getItemResponse());
            if (cmAd.shouldCommit()) {
                ll_ctn_carousal.commit();
            }

        }
        return ll_ctn_carousal;
    }

    private static void inflateAdLayout(Context context, AdItem adItem, ViewGroup parent) {

        // A null parent or item leaves the parent untouched, and the caller's next findViewById
        // runs against the old children.
        if (parent == null || adItem == null) {
            return;
        }
        int layoutRes = getAdLayoutId(adItem);
        // Inflated with no root, so the XML root's layout params are dropped and addView gives the
        // view the parent's default params.
        View view = View.inflate(context, layoutRes, null);
        parent.removeAllViews();
        parent.addView(view);
    }

    /**
     * Bind a facebook Ad
     */
    public static FbAdView bindFacebookAd(AdItem cmAd, ViewGroup v) {
        final Item item = cmAd.getItem();
        int adType = cmAd.getAdType();
        FbAdView ll_ctn_fb = v.findViewById(R.id.ll_ctn_fb);
        // Ad types 1 and 2 reuse the content binder inside the Facebook container; every other
        // type binds the native Facebook fields.
        if (adType == 1 || adType == 2) {
            bindContentAd(cmAd, ll_ctn_fb, true);
        } else {
            bindFacebookNativeFields(cmAd, ll_ctn_fb);
        }
        if (cmAd.shouldCommit()) {
            ll_ctn_fb.commitItem(item);
        }
        return ll_ctn_fb;
    }

    private static void bindFacebookNativeFields(AdItem cmAd, FbAdView fbAdView) {
        final Item item = cmAd.getItem();
        // The title, brand and CTA views are used without null checks, so every Facebook layout
        // reaching this path must contain them.
        MediaView ll_ctn_fb_img = fbAdView.findViewById(R.id.native_ad_icon);
        LanguageFontTextView tv_install = fbAdView.findViewById(R.id.tv_install);
        LanguageFontTextView native_ad_title = fbAdView.findViewById(R.id.native_ad_title);
        RatingBar app_ratingbar = fbAdView.findViewById(R.id.app_ratingbar);
        LanguageFontTextView tv_ad_rating = fbAdView.findViewById(R.id.tv_ad_rating);
        LanguageFontTextView tv_price = fbAdView.findViewById(R.id.tv_price);
        LanguageFontTextView tv_sponserdBy = fbAdView.findViewById(R.id.tv_sponserdBy);
        MediaView mediaView = fbAdView.findViewById(R.id.facebook_media_view);

        // Views that generally do not exist in Fb and Google Ads
        setViewVisibility(app_ratingbar, View.GONE);
        setViewVisibility(tv_ad_rating, View.GONE);
        setViewVisibility(tv_price, View.GONE);

        // Title of the Ad in Header

        int language = PublicationId.fromContext(
                fbAdView.getContext()).languageId;
        // These views get the language id through setLanguage, while the content binder applies a
        // font path instead.
        native_ad_title.setLanguage(language);
        native_ad_title.setText(item.getTitle());


        tv_sponserdBy.setLanguage(language);
        tv_sponserdBy.setText(item.getBrand());

        // Text of the ad
        String cta = item.getCtaText();
        // Unlike the content binder, an empty CTA here is hidden, with no "View More" fallback.
        if (!TextUtils.isEmpty(cta)) {
            tv_install.setText(item.getCtaText());
            tv_install.setVisibility(View.VISIBLE);
        } else {
            tv_install.setVisibility(View.GONE);
        }


        if (mediaView != null) {
            // Only FB_NATIVE items show the media view and hand it to the container;
            // FB_NATIVE_BANNER hides it.
            if (cmAd.getItem().getItemType() == ColombiaAdManager.ITEM_TYPE.FB_NATIVE) {
                mediaView.setVisibility(View.VISIBLE);
                fbAdView.setMediaView(mediaView);
            } else {
                mediaView.setVisibility(View.GONE);

            }

        }

        // Icon, CTA, title and brand views are handed over whether or not they hold text.
        fbAdView.setIconView(ll_ctn_fb_img);
        fbAdView.setCallToActionView(tv_install);
        fbAdView.setTitleView(native_ad_title);
        fbAdView.setBrandView(tv_sponserdBy);

        { // Show rating and price for app ads
            // Same rule as in the content binder: rating and price only for APP items with all
            // three views present.
            if (item.getItemType() == ColombiaAdManager.ITEM_TYPE.APP) {
                if (tv_ad_rating != null && app_ratingbar != null && tv_price != null) {
                    float rating = getStarRatingValue(item);
                    if (rating > 0f) {
                        app_ratingbar.setRating(rating);
                        if (item.getReviewsCount() != null && item.getReviewsCount() > 0) {
                            tv_ad_rating.setText("(" + item.getReviewsCount() + ")");
                            tv_ad_rating.setVisibility(View.VISIBLE);
                        } else {
                            tv_ad_rating.setVisibility(View.INVISIBLE);
                        }

                        app_ratingbar.setVisibility(View.VISIBLE);
                        applyRatingView(fbAdView, app_ratingbar);
                    }
                    if (!TextUtils.isEmpty(item.getPrice())) {
                        tv_price.setText(item.getPrice());
                        tv_price.setVisibility(View.VISIBLE);
                        applyPriceView(fbAdView, tv_price);
                    }
                }
            }


        }


    }

    public static GoogleAdView bindGoogleAd(final AdItem cmAd, ViewGroup v) {
        //ad type check
        int adType = cmAd.getAdType();


        // The inner NativeAdView is set as the Google view before any binding, and for ad types 1
        // and 2 the content binder fills that inner view.
        GoogleAdView googleAdView = v.findViewById(R.id.ll_ctn_google_app);
        NativeAdView nativeAdView = googleAdView.findViewById(R.id.gView);
        googleAdView.setGoogleView(nativeAdView);
        if (adType == 1 || adType == 2) {
            bindContentAd(cmAd, nativeAdView, true);
        } else {
            bindGoogleNativeFields(cmAd, googleAdView);
        }
        if (cmAd.shouldCommit()) {
            googleAdView.commitItem(cmAd.getItem());
        }
        return googleAdView;
    }

    private static void bindGoogleNativeFields(AdItem cmAd, GoogleAdView googleAdView) {
        final Item cmItem = cmAd.getItem();


        com.google.android.gms.ads.nativead.MediaView mainImage = googleAdView.findViewById(R.id.native_ad_media);
        LanguageFontTextView headline = googleAdView.findViewById(R.id.native_ad_title);
        LanguageFontTextView description = googleAdView.findViewById(R.id.native_tv_description);
        LanguageFontTextView button = googleAdView.findViewById(R.id.native_tv_install);

        // The headline shows the item's brand, not its title; all four views are used without null
        // checks.
        headline.setLanguage(PublicationId.fromContext(googleAdView.getContext()).languageId);

        googleAdView.setTitleView(headline);
        googleAdView.setDescriptionView(description);
        googleAdView.setCallToActionView(button);
        googleAdView.setMediaView(mainImage);
        headline.setText(cmItem.getBrand());
        description.setText(cmItem.getDescription());
        button.setText(cmItem.getCtaText());


    }


    /**
     * Binds the Parallax Ads
     */
    public static ParallaxAdView bindParallaxAd(AdController ctrl, AdItem cmAd, ViewGroup parent) {
        // Inflate content layout
        inflateAdLayout(parent.getContext(), cmAd, parent);

        final Item item = cmAd.getItem();

        // adSizes needs at least three entries: [0] and [1] bound the parallax and [2] is the
        // height for MID items.
        int[] adSizes = AdsManager.getInstance(parent.getContext()).getAdSizes();
        ParallaxAdView ll_ctn_parallex = parent.findViewById(R.id.ll_ctn_parallex);
        if (cmAd.isParallax()) {
            ll_ctn_parallex.setParallaxBound(adSizes[0], adSizes[1]);
        }

        // Apply sizes
        LinearLayout.LayoutParams params = null;
        if (item.getViewType() == ColombiaAdManager.VIEW_TYPE.FULLSCREEN) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (item.getViewType() == ColombiaAdManager.VIEW_TYPE.MID) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adSizes[2]);
        }
        // For view types other than FULLSCREEN and MID, params stays null and the layout's own
        // params are kept.
        if (params != null) {
            ll_ctn_parallex.setLayoutParams(params);
        }
        if (cmAd.shouldCommit()) {
            ll_ctn_parallex.commitItem(item);
        }
        return ll_ctn_parallex;
    }

    /**
     * Bind a survey AdItem
     */
    public static SurveyAdView bindSurveyAd(AdController ctrl, AdItem cmAd, ViewGroup parent) {
        // Inflate content layout
        inflateAdLayout(parent.getContext(), cmAd, parent);

        final Item item = cmAd.getItem();

        // The survey view fills its parent both ways and is centred; LinearLayout params assume a
        // LinearLayout parent.
        SurveyAdView ll_ctn_survey = parent.findViewById(R.id.ll_ctn_survey);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        ll_ctn_survey.setLayoutParams(params);
        if (cmAd.shouldCommit()) {
            ll_ctn_survey.commitItem(item);
        }
        return ll_ctn_survey;
    }

    public static ColombiaNativeVideoAdView bindVideoAd(AdController ctrl, AdItem cmAD, ViewGroup parent) {

        // Reuse the video ad view already created for this item, if any
        ColombiaNativeVideoAdView videoAdView = ctrl.getAdManager().getColombiaNativeVideoAdView(
                cmAD.getItem().getUID());
        // Falls back to the view in the current layout; if neither exists, null is returned and
        // nothing is bound.
        if (videoAdView == null) {
            videoAdView = parent.findViewById(R.id.ll_ctn_video);
        }
        if (videoAdView != null) {
            ColombiaVideoView comVideoView = videoAdView.findViewById(R.id.combiaVideoView);
            // A reused view without a video view causes the parent to be cleared and re-inflated,
            // and both views are looked up again in the new layout.
            if (comVideoView == null) {
                parent.removeAllViews();
                // Inflate content layout
                inflateAdLayout(parent.getContext(), cmAD, parent);
                videoAdView = parent.findViewById(R.id.ll_ctn_video);
                comVideoView = videoAdView.findViewById(R.id.combiaVideoView);
            }
            ImageView rcmd_img = videoAdView.findViewById(R.id.rcmd_img);
            if (rcmd_img != null) {
                videoAdView.setColombiaView(rcmd_img);
            }
            // The video view and the item are set before the optional commit, so a view that is
            // not committed still holds its item.
            videoAdView.setVideoView(comVideoView);
            videoAdView.setItem(cmAD.getItem());
            if (cmAD.shouldCommit()) {
                videoAdView.commitItem(cmAD.getItem());
            }
        }


        return videoAdView;
    }

    /**
     * Applies the ad's height to width ratio to the parent if it is a RatioControlledRelativeLayout
     */
    private static void applyAspectRatio(ViewGroup parent, Item item) {
        // 0.3 is kept only when the getters throw; otherwise, for example, 250 high by 300 wide
        // gives 0.833, and the division is a float one, so it never throws.
        float aspectRatio = 0.3f;
        try {
            int h = item.getAdHeight();
            int w = item.getAdWidth();
            aspectRatio = (float) h / w;
        } catch (Exception ex) {

        }
        // Parents of any other type keep their size unchanged.
        if (parent instanceof RatioControlledRelativeLayout) {
            ((RatioControlledRelativeLayout) parent).setHeightRatio(aspectRatio);
        }
    }

}
