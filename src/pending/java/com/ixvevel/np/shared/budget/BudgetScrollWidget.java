package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.feed.budget.BudgetFeed;
import com.ixvevel.np.data.model.feed.budget.BudgetScroll;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.fragment.home.budget.CustomViewPager;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.ContentUtils;

/**
 * Horizontally paged strip with three items per page and arrows for moving between pages.
 */
public class BudgetScrollWidget extends SingleItemAdapter {
    private BudgetScroll scrollData;
    private final PublicationId languageConfig;
    /**
     * The page index is kept across binds and restored in setupPager.
     */
    private int currentPage = 0;

    BudgetScrollWidget(PublicationId languageConfig) {
        super(R.layout.budget_view_scroll_parent);
        this.languageConfig = languageConfig;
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
            // A scroll block that is present but disabled is treated as absent.
            if (((BudgetFeed) object).getScroll() != null && ((BudgetFeed) object).getScroll().isEnabled()) {
                scrollData = ((BudgetFeed) object).getScroll();
            } else {
                scrollData = null;
            }
            updateEmptyState();
        }
        return super.isResponseHandled(request, response, object);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindScrollHolder((ScrollHolder) holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new ScrollHolder(layoutId, context, parent);
    }

    @Override
    protected int computeItemCount() {
        return scrollData != null ? 1 : 0;
    }

    private void setupPager(int totalItems, int totalPages, ScrollHolder holder) {
        if (holder.pager != null) {
            holder.pager.setPageFactory(totalPages, (pos, pageParent) -> {
                return createPage(totalItems, pos, pageParent);
            });

            holder.pager.notifyDataSetChanged();

            holder.pager.d(new  ViewPager.j_2() {
                @Override
                public void e(int newPosition, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void h(int pageState) {
                }

                // Remembers the shown page and refreshes the arrows.
                @Override
                public void i(int newPosition) {
                    currentPage = newPosition;
                    updateArrows(holder, totalPages);
                }
            });
            // Restores the remembered page after the page factory is replaced.
            holder.pager.setCurrentItem(currentPage);
        }
    }

    private void bindScrollHolder(ScrollHolder holder) {
        holder.headline.setText(scrollData.getHeadline());
        // Items are grouped three per page, rounding up. For example, 7 items give 3 pages and 6
        // items give 2. An empty list gives 0 pages.
        int totalItems = scrollData.getItems().size();
        int totalPages = 0;
        if (totalItems % 3 == 0) {
            totalPages = totalItems / 3;
        } else {
            totalPages = (totalItems / 3) + 1;
        }

        if(totalPages > 1) {
            holder.leftArrow.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.VISIBLE);
        }
        else {
            holder.leftArrow.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.GONE);
        }

        holder.leftArrow.setOnClickListener(button -> {
            onPreviousClick(holder, button);
        });

        holder.rightArrow.setOnClickListener(button -> {
            onNextClick(totalItems, holder, button);
        });

        setupPager(totalItems, totalPages, holder);

        holder.pager.setVisibility(View.VISIBLE);

        holder.root.setOnClickListener(view -> {
            onHeaderClick(view);
        });
        // Runs after setupPager so that the arrows reflect the restored page.
        updateArrows(holder, totalPages);
    }

    private void openScrollHeader(Context context, BudgetScroll scroll) {
        CharSequence title = ContentUtils.firstNonEmpty(scroll.getTitle(), "");
        String itemUrl = ContentUtils.firstNonEmpty(scroll.getUrl(), "");
        AnalyticsTracker.trackEventWithCategory(context, "Budget", scroll.getId(), itemUrl);

        openDeepLinkOrUrl(context, scroll.getDeepLink(), scroll.getUrl(), title.toString());
    }

    private void onPreviousClick(ScrollHolder holder, View button) {
        if (currentPage > 0) {
            currentPage--;
            holder.pager.setCurrentItem(currentPage);
        }
    }

    private void updateArrows(ScrollHolder holder, int totalPages) {
        if(totalPages > 1) {
            int currentPageNumber = currentPage + 1;
            holder.leftArrow.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.VISIBLE);
            // On a single page with totalPages of 1 this branch is never reached, because the
            // outer check already hides both arrows in bind.
            if(currentPageNumber == 1) {
                holder.leftArrow.setVisibility(View.GONE);
            } else if(currentPageNumber == totalPages) {
                holder.rightArrow.setVisibility(View.GONE);
            }
        }
    }

    private void onNextClick(int total, ScrollHolder holder, View button) {
        // The bound is checked against the item count, not the page count, so currentPage can pass
        // the last page index.
        if (currentPage < total - 1) {
            currentPage++;
            holder.pager.setCurrentItem(currentPage);
        }
    }

    private void onHeaderClick(View view) {
        openScrollHeader(view.getContext(), scrollData);
    }

    private void onItemClick(View view) {
        // Tapping an item opens the scroll header target, not anything specific to the item.
        openScrollHeader(view.getContext(), scrollData);
    }

    private class ScrollHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView headline;
        private final CustomViewPager pager;
        private final View leftArrow, rightArrow, root;

        ScrollHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            root = findView(R.id.scroll_item_parent);
            headline = findView(R.id.left_headline);
            pager = findView(R.id.scroll_pager);
            leftArrow = findView(R.id.left_arrow);
            rightArrow = findView(R.id.right_arrow);
            headline.setLanguage(languageConfig.languageId);
        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.p params, int i, int spanCount) {
            super.getItemOffsets(outRect, params, i, spanCount);
            outRect.set(0, 0, 0, 0);
        }
    }

    // Builds one pager page showing up to three consecutive items.
    private View createPage(int total, int pagePosition, ViewGroup pageParent) {
        // Page p covers items 3p, 3p+1 and 3p+2. Slots past the end or holding null stay empty.
        int startIndex = pagePosition * 3;
        BudgetScroll.Item left = null;
        BudgetScroll.Item center = null;
        BudgetScroll.Item right = null;
        if (startIndex <= total - 1 && scrollData.getItems().get(startIndex) != null) {
            left = scrollData.getItems().get(startIndex);
        }
        startIndex++;
        if (startIndex <= total - 1 && scrollData.getItems().get(startIndex) != null) {
            center = scrollData.getItems().get(startIndex);
        }
        startIndex++;
        if (startIndex <= total - 1 && scrollData.getItems().get(startIndex) != null) {
            right = scrollData.getItems().get(startIndex);
        }

        View itemView = new BudgetScrollItemView(pageParent.getContext()).buildThreeItemView(left, center,
                right, getRequestQueue().getImageDebugFlags(), languageConfig);
        itemView.setOnClickListener(view -> {
            onItemClick(view);
        });
        return itemView;
    }
}
