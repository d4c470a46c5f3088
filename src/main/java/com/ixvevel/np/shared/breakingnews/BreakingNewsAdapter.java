/*
 * Fetches a breaking-news feed from a URL and shows the items as one recycler row that holds a
 * swipeable pager with a dot indicator. isResponseHandled rebuilds the item list from each
 * response and drops any item whose headline is in the static FeatureSettings.featureSet.
 * computeItemCount then reports one row or none. Binding builds a fresh pager adapter whose
 * listener sends dismiss taps to dismissItem and open taps to openItem. Dismissing adds the
 * headline to that shared set, removes the item and stores its position as the page to show on the
 * next bind. Opening uses a deep link, a web URL or a local dialog, in that order.
 */
package com.ixvevel.np.shared.breakingnews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.dottedline.BreakingNewsItem;
import com.ixvevel.np.data.model.dottedline.BreakingNewsResponse;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.settings.FeatureSettings;
import com.ixvevel.np.shared.ui.fragment.gallery.views.custom.IndicatingGalleryViewPager;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.DeeplinkUrls;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BreakingNewsAdapter extends SingleItemAdapter {

    /**
     * Page the pager jumps to on each bind. It starts at 0 and is overwritten with the position of
     * the most recently dismissed item.
     */
    private int selectedIndex = 0;

    private final PublicationId publicationId;
    /**
     * Stays null until the first BreakingNewsResponse arrives. After that the same list object is
     * cleared and refilled, and it is handed to every pager adapter built in bindPager.
     */
    private List<BreakingNewsItem> items;

    public BreakingNewsAdapter(PublicationId config) {
        super(R.layout.item_breaking_news_pager);
        publicationId = config;

    }

    /**
     * A null or empty URL does nothing. Otherwise this adapter is passed as both callback
     * arguments of the request before it is queued with a retry policy.
     */
    public void loadBreakingNews(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        JsonBodyModelRequest request = new JsonBodyModelRequest<>(BreakingNewsResponse.class, url, this, this);
        getRequestQueue().addWithRetryPolicy(request);
    }

    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        // Errors get no breaking-news handling; the base adapter decides.
        return super.isErrorHandled(request, error);
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object data) {

        // Only BreakingNewsResponse payloads are handled here. Any other payload falls through to
        // the base adapter.
        if (data instanceof BreakingNewsResponse) {

            List<BreakingNewsItem> breakingNewsItems = ((BreakingNewsResponse) data).getItems();

            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }

            // getItems() must be non-null because size() is called on it. Example: three items
            // arrive and one headline was dismissed earlier, so items ends up holding two.
            if (breakingNewsItems.size() > 0) {
                for (BreakingNewsItem item : breakingNewsItems) {
                    if (!isDismissed(item)) {
                        items.add(item);
                    }
                }
            }
            // Runs even when every item was filtered out, so an all-dismissed response leaves an
            // empty list.
            updateEmptyState();
            return true;
        }
        return super.isResponseHandled(request, response, data);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // Binding is skipped for other holder types and before the first response has set items.
        if (holder instanceof BreakingNewsHolder) {
            if (items != null) {
                bindPager(holder.getContext2(), (BreakingNewsHolder) holder);
            }
        }
    }

    /**
     * Builds a new pager adapter on every bind. The listener captures the binding context, so
     * opens launch from the context of the row that was tapped.
     */
    private void bindPager(Context context, BreakingNewsHolder holder) {
        BreakingNewsPagerAdapter adapter = new BreakingNewsPagerAdapter(publicationId.languageId, items, new BreakingNewsListener() {
            @Override
            public void onDismiss(int position, BreakingNewsItem item) {
                dismissItem(position, item);
            }

            @Override
            public void onOpen(int position, BreakingNewsItem item) {
                openItem(context, item);
            }
        });
        // The item count is read before the adapter is attached and is used for both pagination
        // arguments below.
        int num_items = items.size();
        holder.pager.setAdapter(adapter);
        // Both radii below are read from the same dimension resource.
        int circleRadius = (int) holder.getContext2().getResources().getDimension(R.dimen.gallery_indicator_radius_unselected);
        int rawRadius = (int) holder.getContext2().getResources().getDimension(R.dimen.gallery_indicator_radius_unselected);
        int marginDots = (int) context.getResources().getDimension(R.dimen.widget_sub_padding_top);


        // Index 0 is the highlight color and index 1 is the theme-dependent non-highlight color;
        // see getIndicatorColors.
        int[] colors = getIndicatorColors(context);
        holder.indicator.setCircleMargin(marginDots);
        holder.indicator.setRadii(circleRadius, rawRadius);
        holder.indicator.setNonHighLightColor(colors[1]);
        holder.indicator.setHighLightColor(colors[0]);

        holder.indicator.setPagination(num_items, num_items);
        // Returns to the page recorded by the last dismissal, or to 0 if nothing has been
        // dismissed.
        holder.pager.setCurrentItem(selectedIndex);
    }

    // [0] highlight color, [1] theme dependent non-highlight color
    private int[] getIndicatorColors(Context context) {
        int[] colors = new int[2];
        colors[0] = Color.parseColor("#df2027");

        // Theme selection 0 gives light grey and 1 gives dark grey. Any other value gives white.
        switch (AppUtils.getThemeSelection(context)) {
            case 0:
                colors[1] = Color.parseColor(("#bfbfbf"));
                break;
            case 1:
                colors[1] = Color.parseColor(("#696969"));
                break;
            default:
                colors[1] = Color.WHITE;
                break;
        }
        return colors;
    }

    /**
     * Items without a headline are ignored, because the headline is also used for tracking and for
     * the dialog text.
     */
    private void openItem(Context context, BreakingNewsItem item) {
        if (item == null || TextUtils.isEmpty(item.getHeadline())) {
            return;
        }
        String uid = item.getUID();
        String scope = item.getTitle();
        String deepLink = item.getDeepLink();
        // When no deep link exists but both UID and title do, a link is built from them and stored
        // back on the item. Later taps on the same item then reuse that link.
        if (TextUtils.isEmpty(deepLink) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(scope)) {
            deepLink = DeeplinkUrls.buildTypeDomainIdUrl(context, scope, "t", uid);
            item.setDeepLink(deepLink);
        }

        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
        String url = item.getWebUrl();
        // Only when there is neither a deep link nor a web URL is the headline shown in a local
        // dialog instead of navigating.
        if (TextUtils.isEmpty(deepLink) && TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(deepLink)) {
                AnalyticsTracker.trackEventWithCategory(context, "Breaking News", "Tap", "Expand");
            } else {
                AnalyticsTracker.trackEventWithCategory(context, "Breaking News", "Tap", "DL-" + item.getHeadline());

            }

            showDetailDialog(context, item, localizedStrings);

        } else {
            // Links are tracked as "DL-" followed by the headline. openDeepLink then prefers the
            // deep link; for example, an empty deep link with a set web URL opens the URL as HTML
            // content.
            AnalyticsTracker.trackEventWithCategory(context, "Breaking News", "Tap", "DL-" + item.getHeadline());

            openDeepLink(context, deepLink, url, localizedStrings.getStringBreakingNews());

        }

    }


    /**
     * The static set is created on first use. Because the headline is the key, any later item with
     * the same headline is filtered out of future responses too.
     */
    private void dismissItem(int position, BreakingNewsItem item) {
        if (FeatureSettings.featureSet == null) {
            FeatureSettings.featureSet = new HashSet<>();
        }
        FeatureSettings.featureSet.add(item.getHeadline());


        // Removal happens only when position is inside the list; the headline is recorded either
        // way.
        if (items != null && items.size() > position) {
            items.remove(position);
        }
        updateEmptyState();
        // After the removal, this index points at the item that slid into the dismissed slot, and
        // the next bind shows it.
        selectedIndex = position;
    }


    /**
     * Returns false for a null item or a missing set. Any exception from the lookup is swallowed
     * and also treated as not dismissed.
     */
    private boolean isDismissed(BreakingNewsItem item) {
        try {
            if (item == null || FeatureSettings.featureSet == null) {
                return false;
            }
            return FeatureSettings.featureSet.contains(item.getHeadline());
        } catch (Exception e) {

        }
        return false;
    }


    private void openDeepLink(Context context, String deepLink, String webUrl, String title) {
        // A deep link wins and gets the "webviewother" parent appended. A web URL is opened only
        // when there is no deep link, and nothing happens when both are empty.
        if (!TextUtils.isEmpty(deepLink)) {
            NavigationHelper.openDeeplinkWithTitle(context, DeeplinkUrls.appendDeeplinkParent(deepLink, "webviewother"), "Breaking News");

        } else if (!TextUtils.isEmpty(webUrl)) {
            NavigationHelper.openHtmlContent(new Bundle(), context, webUrl, title, true, false, publicationId, "webviewother");
        }

    }

    /**
     * Builds the dialog from a custom layout. The title shows the localized breaking-news string
     * and the body shows the headline, both in the publication's language.
     */
    private void showDetailDialog(Context context, final BreakingNewsItem item, LocalizedStrings localizedStrings) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View layout = View.inflate(context, R.layout.item_breaking_news_dialog, null);
        LanguageFontTextView breakingNewsText = (LanguageFontTextView) layout.findViewById(R.id.breakingNewsText);
        LanguageFontTextView breakingNewsDescription = (LanguageFontTextView) layout.findViewById(R.id.breakingNewsDescription);


        breakingNewsText.setLanguage(publicationId.languageId);
        breakingNewsDescription.setLanguage(publicationId.languageId);

        breakingNewsText.setText(localizedStrings.getStringBreakingNews());
        breakingNewsDescription.setText(item.getHeadline());

        builder.setView(layout);
        final AlertDialog dialog = builder.show();
        // The dialog already exists when this listener is attached, because builder.show() ran
        // first, so the close icon can dismiss it.
        layout.findViewById(R.id.removeIcon).setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });

    }


    @Override
    protected int computeItemCount() {
        // The whole feed is a single row, so the count is 1 when at least one item remains and 0
        // otherwise.
        return items != null && !items.isEmpty() ? 1 : 0;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new BreakingNewsHolder(layoutId, context, parent);
    }


    /**
     * Callbacks raised from the pager pages; position is the index into items.
     */
    public interface BreakingNewsListener {
        void onDismiss(int position, BreakingNewsItem item);

        void onOpen(int position, BreakingNewsItem item);
    }

    public static class BreakingNewsHolder extends SingleTypeAdapter.ItemHolder {
        private final ViewPager pager;
        private final IndicatingGalleryViewPager indicator;

        BreakingNewsHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            indicator = (IndicatingGalleryViewPager) findView(R.id.indicating_viewPager);

            pager = (ViewPager) findView(R.id.breakingNewsPager);
            // Existing listeners are cleared first, so the indicator listener added below is the
            // only page listener left on this pager.
            pager.clearOnPageChangeListeners();

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }


                @Override
                public void onPageScrollStateChanged(int state) {
                }


                @Override
                public void onPageSelected(int position) {
                    indicator.refreshDots(position);
                }
            });

        }
    }
}
