/*
 * Shows a budget section as a capped list of highlight rows followed by a read-more row, with two
 * adapters joined in a ConcatAdapter. The leading ListHolder keeps at most four rows, and the
 * trailing BudgetReadMoreItem shows itself only when the section has more than three items. When a
 * BudgetFeed arrives, this widget passes the section to ListHolder if it has items, then defers to
 * the superclass handling. Every row, whatever its position, opens the section itself after
 * logging an analytics event, through its deep link or else its slug as HTML content.
 */
package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.feed.item.BudgetFeed;
import com.ixvevel.np.data.model.feed.item.BudgetSection;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUtils;

public class BudgetListWidget extends ConcatAdapter {

    BudgetListWidget(PublicationId languageConfig) {
        NetworkRecyclerAdapter leadingAdapter = new ListHolder(R.layout.budget_view_list_item, languageConfig);
        // Limits the leading list to four items.
        leadingAdapter.setItemLimit(4);
        setMergeRemovals(false);
        setLeadingAdapter(leadingAdapter);
        setTrailingAdapter(new BudgetReadMoreItem(languageConfig));
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object object) {
        if (object instanceof BudgetFeed) {
            BudgetSection section = ((BudgetFeed) object).getListItem();
            // A missing or empty section is passed as null, and setSection ignores null, so rows
            // from an earlier feed stay in place.
            if (section != null && section.getItems() != null && section.getItems().size() > 0) {
                ((ListHolder) getLeadingAdapter()).setSection(section);
            } else {
                ((ListHolder) getLeadingAdapter()).setSection(null);
            }
        }
        return super.isResponseHandled(request, response, object);
    }

    private static class ListHolder extends ListAdapter<BudgetSection.GroupLink> {
        private final PublicationId languageConfig;
        /**
         * The last non-null section with items, read when any row is tapped for its title, slug
         * and deep link.
         */
        private BudgetSection section;

        ListHolder(int layoutId, PublicationId languageConfig) {
            super(layoutId);
            this.languageConfig = languageConfig;
        }

        private void openMore(Context context) {
            // Title and slug fall back to empty strings, and that slug doubles as the analytics
            // label.
            CharSequence title = ContentUtils.firstNonEmpty(section.getTitle(), "");
            String url = ContentUtils.firstNonEmpty(section.getSlug(), "");
            AnalyticsTracker.trackEventWithCategory(context, "Budget", "more_budget_live_updates", url);

            openDeepLinkOrUrl(context, section.getDeepLink(), url, title.toString());
        }

        private void onMoreButtonClick(View button) {
            openMore(button.getContext());
        }

        private void openDeepLinkOrUrl(Context context, String deeplink, String url, String title) {
            if (!TextUtils.isEmpty(deeplink)) {
                // Deep links open with an empty title here, while the HTML path passes the section
                // title.
                NavigationHelper.openDeeplinkWithTitle(context, deeplink, "");
            } else if (!TextUtils.isEmpty(url)) {
                NavigationHelper.openHtmlContent(null, context, url, title, true, false, languageConfig, "Budget");
            }
        }

        private void setSection(BudgetSection section) {
            // Null or item-less sections are ignored, which keeps the previous section and its
            // rows.
            if (section != null && section.getItems() != null) {
                this.section = section;
                // The section's items become the adapter's rows, replacing the earlier ones.
                replaceAll(section.getItems());
            }
        }

        @Override
        public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, BudgetSection.GroupLink sectionItem) {
            super.bindItem(holder, position, sectionItem);
            ListItemHolder itemHolder = (ListItemHolder) holder;
            itemHolder.newsTitle.setText(sectionItem.getHighlight());

            // The second text view shows the item's link text and is left untouched when that text
            // is empty.
            if (!TextUtils.isEmpty(sectionItem.getLink())) {
                itemHolder.time.setText(sectionItem.getLink());
            }

            // Every row opens the whole section rather than an item of its own.
            itemHolder.itemRoot.setOnClickListener(button -> {
                onMoreButtonClick(button);
            });
        }

        @Override
        public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
            return new ListItemHolder(layoutId, context, parent);
        }

        @Override
        protected int computeSpanSize(int position, int maxSize) {
            // Each row spans the full width of the grid.
            return maxSize;
        }

        private class ListItemHolder extends SingleTypeAdapter.ItemHolder {
            private final LanguageFontTextView newsTitle, time;
            private final View itemRoot;

            ListItemHolder(int layoutId, Context context, ViewGroup parent) {
                super(layoutId, context, parent);
                itemRoot = findView(R.id.list_item);
                newsTitle = findView(R.id.list_item_news);
                time = findView(R.id.list_item_time);
                // Only the headline gets the language font; the time view keeps the font from its
                // layout.
                newsTitle.setLanguage(languageConfig.languageId);
            }

            @Override
            public void computeOffsets(Rect outRect, RecyclerView.LayoutManager params, int i, int spanCount) {
                super.computeOffsets(outRect, params, i, spanCount);
                // Zero offsets leave list rows without decoration spacing.
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
