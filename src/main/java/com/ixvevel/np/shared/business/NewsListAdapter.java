/*
 * Shows at most one FeedItem as a full-width row, with a media overlay chosen by item type plus
 * title, icon, category, image and an optional rating line. Tapping the row's gradient target runs
 * an async database query for an existing bookmark, stores the answer in bookmarked, then opens a
 * popup offering bookmark or share. Choosing bookmark either deletes the saved row or fetches the
 * article link and saves its body. The article, the bookmarked flag and the open popup are shared
 * across these steps, so the query must finish before the popup reads bookmarked.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.toolbox.StringRequest;
import com.ixvevel.np.core.database.DatabaseHelper;
import com.ixvevel.np.core.widget.RatioControlledRelativeLayout;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.binding.PopupMenuNewsListItemBinding;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.BookmarkValues;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareContent;
import com.ixvevel.np.shared.utils.ShareHelper;

public class NewsListAdapter extends SingleItemAdapter {
    /**
     * The one item this adapter shows; it is set through setArticle, and most bind helpers read it
     * directly.
     */
    private FeedItem article;
    private final boolean showIndex;
    private final boolean showSeparator;
    private final String source;
    private final PublicationId publicationId;
    private final String pageName;
    /**
     * The open popup, if any; cleared on dismiss so dismissPopup skips a window that is already
     * gone.
     */
    private PopupWindow bookmarkPopup;
    /**
     * Result of the latest bookmark query; it decides the popup's icon and text, and whether
     * toggleBookmark removes or adds.
     */
    private boolean bookmarked;

    private class NewsItemHolder extends NewsVerticalListAdapter.NewsItemHolder implements View.OnClickListener {
        private final View gradientBg;
        private final View threeDotIcon;
        /**
         * Negative 100 dp in pixels, e.g. -200 at density 2.0; bindItem stores it as the video
         * view's tag when showIndex is set.
         */
        private final int offset;
        private final View videoDataView;
        private final LanguageFontTextView videoDuration;

        // The top offset is stored as the tag of the video data view.
        private int getTagOffset() {
            Object tag = videoDataView.getTag();
            if (tag instanceof Integer)
                return (Integer) tag;

            // No Integer tag means no upward shift.
            return 0;
        }

        @Override
        public void computeOffsets(Rect rect, RecyclerView.LayoutManager layoutManager, int layoutMode, int position) {
            super.computeOffsets(rect, layoutManager, layoutMode, position);
            // Left and right become 0 and the top becomes the tag offset; the bottom is kept from
            // the base class.
            rect.set(0, getTagOffset(), 0, rect.bottom);
        }

        @Override
        public void onClick(View v) {
            // Only gradientBg gets this listener in the constructor, and bindItem sets its tag to
            // the bound article.
            if (v == gradientBg || v == threeDotIcon) {
                FeedItem item = (FeedItem) v.getTag();
                // The three-dot icon is preferred as the popup anchor when the layout has one.
                checkBookmark((threeDotIcon != null ? threeDotIcon : v), item);
            }

        }

        private NewsItemHolder(int viewType, Context context, ViewGroup viewGroup) {
            super(viewType, context, viewGroup);
            RatioControlledRelativeLayout sourceImage = (RatioControlledRelativeLayout) findView(R.id.parentView);
            gradientBg = findView(R.id.gradientBg);
            threeDotIcon = findView(R.id.threeDotIcon);
            videoDataView = findView(R.id.videoDataView);
            videoDuration = (LanguageFontTextView) findView(R.id.tw__video_duration);
            // Rounds before negating: density 1.5 gives 150, so the offset is -150.
            offset = -Math.round(getContext2().getResources().getDisplayMetrics().density * 100f);
            imageView.setHeightRatio(0.6f);
            // imageView comes from the base holder; parentView may be absent from the layout,
            // hence the null check.
            if (sourceImage != null) {
                sourceImage.setHeightRatio(0.6f);
            }
            // gradientBg may be missing from the layout; when it is, the popup cannot be opened
            // from this row.
            if (gradientBg != null) {
                gradientBg.setOnClickListener(this);
            }
        }


    }

    public NewsListAdapter(PublicationId publicationId, boolean showSeparator, boolean showIndex, String pageName, String source) {
        super(R.layout.item_news_list_full_width);
        this.publicationId = publicationId;
        this.showSeparator = showSeparator;
        this.showIndex = showIndex;
        this.pageName = pageName;
        this.source = source;

    }

    /**
     * Picks the overlay. Video-like items (isVideoLike) always get the video icon. Otherwise types
     * 4, 34 and 17 get the video icon, types 6, 8, 16 and 18 get the gallery icon, and any other
     * type hides the overlay. A non-video item of type 25 still gets the video icon through
     * isVideoLike.
     */
    private void bindMediaIcon(NewsItemHolder newsItemHolder) {
        if (isVideoLike()) {
            bindVideoIcon(newsItemHolder);
        } else {
            switch (article.getType()) {
                case 4:
                case 34:
                    bindVideoIcon(newsItemHolder);
                    return;
                case 6:
                case 8:
                    bindGalleryIcon(newsItemHolder);
                    return;
                default:
                    switch (article.getType()) {
                        case 16:
                        case 18:
                            bindGalleryIcon(newsItemHolder);
                            return;
                        case 17:
                            bindVideoIcon(newsItemHolder);
                            return;
                        default:
                            // Hides videoDataView when the layout has it, else iconIndicator; only
                            // one of the two is hidden.
                            if (newsItemHolder.videoDataView != null)
                                newsItemHolder.videoDataView.setVisibility(View.GONE);
                            else if (newsItemHolder.iconIndicator != null)
                                newsItemHolder.iconIndicator.setVisibility(View.GONE);
                            return;
                    }
            }
        }
    }

    /**
     * This is the same test that sets gradientBg's visibility, so the bookmark row appears only
     * for items whose tap target is shown.
     */
    private boolean hasMedia(FeedItem item) {
        return NavigationHelper.isSpecialSectionType(item);
    }

    private boolean isVideoLike() {
        return article.isVideo() || article.getType() == 4 || article.getType() == 25;
    }

    /**
     * Gallery items show no duration, so the text is cleared for holders that RecyclerView reuses.
     */
    private void bindGalleryIcon(NewsItemHolder newsItemHolder) {
        newsItemHolder.videoDataView.setVisibility(View.VISIBLE);
        newsItemHolder.iconIndicator.setImageResource(R.drawable.gallery_icon_red);
        newsItemHolder.videoDuration.setText("");
    }

    private void bindVideoIcon(NewsItemHolder newsItemHolder) {
        newsItemHolder.videoDataView.setVisibility(View.VISIBLE);
        newsItemHolder.iconIndicator.setImageResource(R.drawable.video_play_red);
        newsItemHolder.videoDuration.setText(article.getDataUrl());
    }

    private void queueBookmarkRequest(Context context, FeedItem item) {
        // The fetched body becomes the stored bookmark content, and a failed
        // request only leaves the article unbookmarked.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, item.getLink(),
                (response, parsedResponse) -> onBookmarkResponse(context, item, response, parsedResponse),
                error -> {
                });
        getRequestQueue().addWithRetryPolicy(request);

    }

    /**
     * The network response itself is unused; only the parsed body is stored.
     */
    private void onBookmarkResponse(Context context, FeedItem item, NetworkResponse response, String parsedResponse) {
        addBookmark(context, parsedResponse, item);
    }

    private void showBookmarkPopup(View view, FeedItem item) {
        showBookmarkMenu(view, item);
    }

    /**
     * Runs as the queryAsync callback. bookmarked is reset first, so a different code or a null
     * cursor shows the item as not bookmarked. The cursor is closed once it has been counted.
     */
    private void onBookmarkQueried(View anchorView, FeedItem item, int queryCode, Cursor result) {
        bookmarked = false;
        if (queryCode == 1001) {
            if (result != null) {
                bookmarked = result.getCount() > 0;
                result.close();
            }
        }
        // new Handler() binds to the Looper of the thread running this callback, so the popup
        // opens on a later pass of that loop rather than inside the query callback.
        new Handler().post(() -> showBookmarkPopup(anchorView, item));
    }

    private void onPopupDismissed() {
        bookmarkPopup = null;
    }

    /**
     * Uses bookmarked from the last query: a stored item is deleted, otherwise the link is fetched
     * and the body is stored on success. The popup closes at once, before either finishes.
     */
    private void toggleBookmark(View view, FeedItem item, View callingView) {
        if (bookmarked) {
            removeBookmark(view.getContext(), item);
        } else {
            queueBookmarkRequest(view.getContext(), item);
        }
        dismissPopup();
    }

    private void onShareClicked(View view, FeedItem item, View callingView) {
        shareArticle(view.getContext(), item);
    }

    private void removeBookmark(final Context context, FeedItem item) {
        // Without a context, a publication or a plid, nothing is deleted and no toast is shown.
        if (context != null && publicationId != null && !TextUtils.isEmpty(publicationId.plid)) {
            BookmarkDatabase bookmarkDatabase = BookmarkDatabase.getInstance(context);
            bookmarkDatabase.deleteBookmark(item.getUID(), publicationId.plid, new DatabaseHelper.DbTransaction.TransactionListener() {
                @Override
                public void onSuccess(DatabaseHelper.DbTransaction dbTransaction, int i) {
                    AppUtils.showToastText(context, MasterFeedManager.getFeedState(context).getBookmarkRemoved());
                    // The analytics label is "Home/" + pageName + "/" + title, e.g.
                    // Home/Top/Headline.
                    AnalyticsTracker.trackEventWithCategory(context, "Bookmark-Remove", "Tap", "Home/" + pageName + "/" + item.getTitle());
                }

                @Override
                public void onError(DatabaseHelper.DbTransaction dbTransaction, Exception exc) {

                }
            });
        }
    }

    private void addBookmark(Context context, String parsedResponse, FeedItem item) {
        if (context != null) {
            BookmarkDatabase bookmarkDatabase = BookmarkDatabase.getInstance(context);
            // This dereferences publicationId without a null check, unlike removeBookmark.
            String plid = publicationId.plid;
            if (!TextUtils.isEmpty(plid)) {
                // Items without an image object are stored with an empty image URL.
                String imageUrl = item.getImageObject() != null ? item.getImageObject().url : "";
                // The stored row keys on the item's UID and the plid, with the fetched body as its
                // content.
                bookmarkDatabase.insertBookmark(BookmarkValues.buildWebBookmarkValues
                        (item.getUID(), parsedResponse, getBookmarkType(item), plid, item.getLink(), imageUrl, getDisplayType(item)), new DatabaseHelper.DbTransaction.TransactionListener() {
                    @Override
                    public void onSuccess(DatabaseHelper.DbTransaction transaction, int flags) {
                        AppUtils.showToastText(context, MasterFeedManager.getFeedState(context).getSuccessfullyBookmarked());
                        AnalyticsTracker.trackEventWithCategory(context, "Bookmark", "Tap", "Home/"
                                + pageName + "/" + item.getTitle());

                    }

                    @Override
                    public void onError(DatabaseHelper.DbTransaction transaction, Exception e) {

                    }
                });
            }
        }
    }

    /**
     * Icon id 0 means no icon, so the view is hidden; a null view or item leaves it untouched.
     */
    private void bindIcon(ImageView iconIndicator, final FeedItem item) {
        if (iconIndicator != null && item != null) {
            int iconRes = AppUtils.getIconForItem(item);
            if (iconRes == 0) {
                iconIndicator.setVisibility(View.GONE);

            } else {
                iconIndicator.setVisibility(View.VISIBLE);
                iconIndicator.setImageResource(iconRes);
            }
        }
    }

    private void bindTitle(TextView textView, CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            textView.setVisibility(View.VISIBLE);
            // The leading icon is added only for type 13 items that have an icon; other types show
            // plain text.
            int iconRes = AppUtils.getIconForItem(article);
            if (iconRes != 0 && article.getType() == 13) {
                textView.setText(AppUtils.withLeadingIcon(textView.getContext(), iconRes, title));
            } else {
                textView.setText(title);
            }

        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void shareArticle(Context context, FeedItem item) {
        if (context != null) {
            // String.valueOf turns a null title into the text "null" instead of throwing.
            final String title = String.valueOf(item.getTitle());
            ShareHelper.shareLinkFallback(context, new ShareContent.Builder()
                    .setTitle(title).setSource("a").setBaseUrl(item.getWebUrl())
                    .setCategory("ArticleShare-Listing").setLabel(title)
                    .setImageUrl(source)
                    .setItem(publicationId));
            dismissPopup();
        }
    }

    /**
     * Matches the item's UID exactly, the publication name anywhere in app_name ignoring case, and
     * the language id. Both strings go through sqlEscapeString, which quotes them and escapes any
     * quotes inside; name abc becomes the pattern '%abc%'. Query code 1001 is the one
     * onBookmarkQueried checks.
     */
    private void checkBookmark(final View anchorView, final FeedItem item) {
        String table = publicationId.publicationName;
        int languageId = publicationId.languageId;
        String query = "SELECT * FROM bookmark_table WHERE bookmark_uid_2 = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getUID()))
                + " AND app_name LIKE " + DatabaseUtils.sqlEscapeString("%" + table + "%") + " COLLATE NOCASE AND language_code=" + languageId;
        BookmarkDatabase.getInstance(anchorView.getContext()).queryAsync(1001, query, (queryCode, result) -> {
            onBookmarkQueried(anchorView, item, queryCode, result);
        });
    }

    private void showBookmarkMenu(View view, FeedItem item) {
        // Any failure while building or showing the popup is logged, and the popup is skipped.
        try {
            LocalizedStrings strings = MasterFeedManager.getFeedState(view.getContext());
            PopupMenuNewsListItemBinding binding = PopupMenuNewsListItemBinding.inflate(LayoutInflater.from(view.getContext()));
            if (hasMedia(item)) {
                binding.bookmarkView.setVisibility(View.VISIBLE);
                binding.borderView.setVisibility(View.VISIBLE);
            } else {
                binding.bookmarkView.setVisibility(View.GONE);
                binding.borderView.setVisibility(View.GONE);
            }
            binding.bookmarkText.setLanguage(publicationId.languageId);
            binding.shareText.setLanguage(publicationId.languageId);
            binding.bookmarkIcon.setImageResource(getBookmarkIcon(view.getContext(), bookmarked));
            binding.bookmarkText.setText(bookmarked ? strings.getUnBookmarkItemText() : strings.getBookmarkItemText());
            binding.shareText.setText(strings.getTitleSharepost());
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int screenHeight = AppUtils.getScreenHeight(view.getContext());
            // Anchors in the top 65% of the screen open the popup below the anchor. Lower ones
            // place it 400 px above, at gravity START, so it stays on screen.
            int y = (screenHeight * 65) / 100;
            // Wrap-content window; the true argument makes it focusable.
            bookmarkPopup = new PopupWindow(
                    binding.getRoot(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            bookmarkPopup.setBackgroundDrawable(new ColorDrawable());
            bookmarkPopup.setOutsideTouchable(true);
            bookmarkPopup.setTouchable(true);
            bookmarkPopup.setFocusable(true);
            bookmarkPopup.setOnDismissListener(() -> {
                onPopupDismissed();
            });
            // With screen height 2000, y is 1300. An anchor at 1400 shows the popup at 1000, at
            // the anchor's x, while an anchor at 600 drops it below the anchor, raised 20 px.
            if (location[1] < y) {
                bookmarkPopup.showAsDropDown(view, 0, -20);
            } else
                bookmarkPopup.showAtLocation(view, Gravity.START, location[0], location[1] - 400);
            // Both clicks pass the anchor view, not the tapped row, and the anchor supplies the
            // context.
            binding.bookmarkView.setOnClickListener(view1 -> {
                toggleBookmark(view, item, view1);
            });
            binding.shareView.setOnClickListener(view1 -> {
                onShareClicked(view, item, view1);
            });
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Nulling after dismiss makes repeat calls do nothing; the dismiss listener clears the field
     * as well.
     */
    private void dismissPopup() {
        if (bookmarkPopup != null) {
            bookmarkPopup.dismiss();
            bookmarkPopup = null;
        }
    }

    /**
     * Only type 12 items get a subtitle. The two leading spaces leave room for the icon: the
     * ImageSpan covers the first one, leaving one space before the rating label. With icon 0 the
     * view is not touched.
     */
    private void bindSubtitle(LanguageFontTextView languageFontTextView) {
        if (article.getType() == 12 && languageFontTextView != null) {
            languageFontTextView.setLanguage(this.publicationId.languageId);
            int iconForItem = AppUtils.getIconForItem(article);
            String ratingLabelForItem = AppUtils.getRatingLabelForItem(languageFontTextView.getContext(), article);
            SpannableString spannableString = new SpannableString("  " + ratingLabelForItem);
            if (iconForItem != 0) {
                spannableString.setSpan(new ImageSpan(languageFontTextView.getContext(), iconForItem), 0, 1, 0);
                languageFontTextView.setText(spannableString);
                languageFontTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Theme selection 1 picks the dark-named drawables; the flag picks the bookmark or unbookmark
     * variant.
     */
    private int getBookmarkIcon(Context context, boolean bookmarked) {
        if (com.ixvevel.np.shared.utils.AppUtils.getThemeSelection(context) == 1) {
            if (bookmarked) {
                return R.drawable.gallery_bookmark_dark;
            }
            return R.drawable.gallery_unbookmark_dark;
        } else if (bookmarked) {
            return R.drawable.gallery_bookmark_default;
        } else {
            return R.drawable.gallery_unbookmark_default;
        }
    }

    private int getDisplayType(FeedItem item) {
        return NavigationHelper.getSectionDisplayType(item);
    }

    private int getBookmarkType(FeedItem item) {
        return NavigationHelper.normalizeSectionType(item);
    }

    private void bindItem(NewsItemHolder newsItemHolder) {
        // This tag is what computeOffsets reads; it is 0 when showIndex is false.
        newsItemHolder.videoDataView.setTag(showIndex ? newsItemHolder.offset : 0);
        bindMediaIcon(newsItemHolder);
        if (newsItemHolder.gradientBg != null) {
            // The tap target is shown only for special section types, and INVISIBLE keeps its
            // space in the layout.
            newsItemHolder.gradientBg.setVisibility(NavigationHelper.isSpecialSectionType(article) ? View.VISIBLE : View.INVISIBLE);
            newsItemHolder.gradientBg.setTag(article);
        }
        View view = newsItemHolder.borderView;
        if (view != null) {
            view.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        }
        bindViews(newsItemHolder);
    }

    /**
     * Takes the base holder type, so only views declared on the base holder are bound here.
     */
    private void bindViews(NewsVerticalListAdapter.NewsItemHolder newsItemHolder) {
        applyLanguage(newsItemHolder.titleView);
        applyLanguage(newsItemHolder.categoryText);
        bindTitle(newsItemHolder.titleView, article.getTitle());
        bindIcon(newsItemHolder.smileyIcon, article);
        ThemeResolver.bindArticle(newsItemHolder.categoryText, article);
        // The image loader comes from the adapter's request queue.
        newsItemHolder.imageView.bindImage(article.getImageObject(), getRequestQueue().getImageLoader());
        bindSubtitle(newsItemHolder.jokesRating);

    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder baseViewHolder, int position) {
        super.onBindItem(baseViewHolder, position);
        // Other holder types get only the base binding.
        if (baseViewHolder instanceof NewsListAdapter.NewsItemHolder) {
            bindItem((NewsListAdapter.NewsItemHolder) baseViewHolder);
        }
    }

    protected void applyLanguage(LanguageFontTextView languageFontTextView) {
        if (languageFontTextView != null) {
            languageFontTextView.setLanguage(this.publicationId.languageId);
        }
    }

    /**
     * Replacing the article switches the count between 0 and 1; null empties the adapter.
     */
    public void setArticle(FeedItem article) {
        this.article = article;
        updateEmptyState();
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup viewGroup, int viewType, int spanSize) {
        return new NewsItemHolder(viewType, context, viewGroup);
    }

    @Override
    protected int computeItemCount() {
        return article == null ? 0 : 1;
    }

    @Override
    public FeedItem getItem(int i) {
        // The index is ignored; the single article is returned for any position.
        return article;
    }

    public FeedItem getArticle() {
        return article;
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // The row always spans every column.
        return spanCount;
    }
}
