package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.feed.budget.BudgetFeed;
import com.ixvevel.np.data.model.feed.budget.BudgetSection;
import com.ixvevel.np.recycler.adapters.base.BaseWidgetAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUtils;

/**
 * List of up to four section headlines, followed by a read-more footer that handles the same feed.
 */
public class BudgetListWidget extends BaseWidgetAdapter {

    BudgetListWidget(PublicationId languageConfig) {
        NetworkRecyclerAdapter list = new ListHolder(R.layout.budget_view_list_item, languageConfig);
        // Only the first four section items are shown; the footer covers the rest.
        list.setItemLimit(4);
        setHasData(false);
        setListAdapter(list);
        setDetailAdapter(new BudgetReadMoreItem(languageConfig));
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object object) {
        if (object instanceof BudgetFeed) {
            BudgetSection section = ((BudgetFeed) object).getSection();
            if (section != null && section.getItems() != null && section.getItems().size() > 0) {
                ((ListHolder) getListAdapter()).setSection(section);
            } else {
                ((ListHolder) getListAdapter()).setSection(null);
            }
        }
        return super.isResponseHandled(request, response, object);
    }

    private static class ListHolder extends ListAdapter<BudgetSection.SectionItem> {
        private final PublicationId languageConfig;
        private BudgetSection section;

        ListHolder(int layoutId, PublicationId languageConfig) {
            super(layoutId);
            this.languageConfig = languageConfig;
        }

        /**
         * Every row opens the section itself rather than the tapped item.
         */
        private void openMore(Context context) {
            CharSequence title = ContentUtils.firstNonEmpty(section.getTitle(), "");
            String url = ContentUtils.firstNonEmpty(section.getUrl(), "");
            AnalyticsTracker.trackEventWithCategory(context, "Budget", "more_budget_live_updates", url);

            openDeepLinkOrUrl(context, section.getDeepLink(), url, title.toString());
        }

        private void onMoreButtonClick(View button) {
            openMore(button.getContext());
        }

        private void openDeepLinkOrUrl(Context context, String deeplink, String url, String title) {
            if (!TextUtils.isEmpty(deeplink)) {
                // The deeplink path passes an empty title, while the URL path passes the section
                // title.
                NavigationHelper.openDeeplinkWithTitle(context, deeplink, "");
            } else if (!TextUtils.isEmpty(url)) {
                NavigationHelper.openHtmlContent(null, context, url, title, true, false, languageConfig, "Budget");
            }
        }

        private void setSection(BudgetSection section) {
            // A null section or null item list leaves both the stored section and the rows
            // unchanged.
            if (section != null && section.getItems() != null) {
                this.section = section;
                replaceAll(section.getItems());
            }
        }

        @Override
        public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, BudgetSection.SectionItem sectionItem) {
            super.bindItem(holder, position, sectionItem);
            ListItemHolder itemHolder = (ListItemHolder) holder;
            itemHolder.newsTitle.setText(sectionItem.getTitle());

            // An empty time leaves the previous text in a recycled holder.
            if (!TextUtils.isEmpty(sectionItem.getTime())) {
                itemHolder.time.setText(sectionItem.getTime());
            }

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
                newsTitle.setLanguage(languageConfig.languageId);
            }

            @Override
            public void getItemOffsets(Rect outRect, RecyclerView.p params, int i, int spanCount) {
                super.getItemOffsets(outRect, params, i, spanCount);
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
