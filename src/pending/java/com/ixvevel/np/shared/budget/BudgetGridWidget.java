package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.feed.budget.BudgetFeed;
import com.ixvevel.np.data.model.feed.budget.BudgetItem;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUtils;

import android.graphics.Rect;

import java.util.ArrayList;

public class BudgetGridWidget extends SingleItemAdapter {
    private ArrayList<BudgetItem> items;
    private final PublicationId languageConfig;

    public BudgetGridWidget(PublicationId languageConfig) {
        super(R.layout.budget_view_grid_parent);
        this.languageConfig = languageConfig;
    }

    /**
     * The position argument is not used here; analytics gets the item id and URL.
     */
    private void openGridItem(Context context, BudgetItem item, String position) {
        String itemUrl = ContentUtils.firstNonEmpty(item.getUrl(), "");
        AnalyticsTracker.trackEventWithCategory(context, "Budget", ContentUtils.firstNonEmpty(item.getId(), ""), itemUrl);
        openDeepLinkOrUrl(context, item.getDeepLink(), item.getUrl(),
                item.getTitle().toString());
    }

    private void onItemViewClick(View view) {
        String positionTag = (String) view.getTag(R.id.epaper_tag_type);
        BudgetItem item = (BudgetItem) view.getTag(R.id.epaper_tag_value);
        openGridItem(view.getContext(), item, positionTag);
    }

    // Position label of a grid cell, stored as a view tag.
    private String tagForPosition(int position, int itemCount) {
        if (itemCount == 1) {
            return "Bottom";
        } else if (itemCount == 2) {
            return position == 0 ? "BottomLeft" : "BottomRight";
        }
        if (position == 0) {
            return "BottomLeft";
        } else if (position == 1) {
            return "BottomMiddle";
        }
        return "BottomRight";
    }

    private void openDeepLinkOrUrl(Context context, String deeplink, String url, String title) {
        if (!TextUtils.isEmpty(deeplink)) {
            NavigationHelper.openDeeplinkWithTitle(context, deeplink, title);
        } else if (!TextUtils.isEmpty(url)) {
            NavigationHelper.openHtmlContent(null, context, url, title, true, false, languageConfig, "Budget");
        }
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object object) {
        if (object instanceof BudgetFeed) {
            BudgetFeed feed = (BudgetFeed) object;
            items = feed.getItems();
            updateEmptyState();
        }
        return super.isResponseHandled(request, response, object);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);

        if (items != null) {
            GridHolder gridHolder = (GridHolder) holder;
            // All three cells are hidden first, so that cells reused from an earlier, longer list
            // do not show stale items.
            gridHolder.item1.setVisibility(View.GONE);
            gridHolder.item2.setVisibility(View.GONE);
            gridHolder.item3.setVisibility(View.GONE);

            int itemCount = items.size();
            // At most three items are shown, even if the feed has more.
            itemCount = Math.min(3, itemCount);
            for (int i = 0; i < itemCount; i++) {
                BudgetItem item = items.get(i);
                TextView view = gridHolder.item1;
                if (i == 1) {
                    view = gridHolder.item2;
                } else if (i == 2) {
                    view = gridHolder.item3;
                }
                view.setText(item.getTitle());
                // The label uses the clamped count, so four feed items still give a three-cell
                // layout.
                view.setTag(R.id.epaper_tag_type, tagForPosition(i, itemCount));
                view.setTag(R.id.epaper_tag_value, item);
                view.setOnClickListener(gridItem -> {
                    onItemViewClick(gridItem);
                });
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new GridHolder(layoutId, context, parent);
    }

    @Override
    protected int computeItemCount() {
        // A single grid row is shown only when there is at least one item.
        return items != null && items.size() != 0 ? 1 : 0;
    }

    private class GridHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView item1, item2, item3;

        public GridHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            item1 = findView(R.id.grid_item1);
            item2 = findView(R.id.grid_item2);
            item3 = findView(R.id.grid_item3);

            item1.setLanguage(languageConfig.languageId);
            item2.setLanguage(languageConfig.languageId);
            item3.setLanguage(languageConfig.languageId);

        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.p params, int i, int spanCount) {
            super.getItemOffsets(outRect, params, i, spanCount);
            outRect.set(0, 0, 0, 0);
        }
    }
}
