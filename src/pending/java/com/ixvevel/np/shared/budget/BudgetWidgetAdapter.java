package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.feed.budget.BudgetFeed;
import com.ixvevel.np.data.model.feed.budget.BudgetFeedInfo;
import com.ixvevel.np.recycler.adapters.base.BaseRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.article.parser.f_2;

/**
 * A one-row adapter that shows the budget header while a feed item is loaded and hides it once it
 * is dismissed.
 */
public class BudgetWidgetAdapter extends SingleItemAdapter {
    private final PublicationId config;
    private BudgetFeedInfo currentItem;

    BudgetWidgetAdapter(PublicationId config) {
        super(R.layout.budget_view_title);
        this.config = config;
    }

    private void bindViewHolder(BudgetViewHolder viewHolder) {
        // A holder may be bound after dismiss() has cleared currentItem, so a null item leaves the
        // views as they are.
        if (viewHolder != null && currentItem != null) {
            viewHolder.titleView.setText(currentItem.getTitle());
            viewHolder.liveTvView.setText(currentItem.getSubtitle());
            // The type is compared ignoring case, so "LiveTV" and "livetv" both show the icon.
            if ("livetv".equalsIgnoreCase(currentItem.getType())) {
                viewHolder.liveTvIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.liveTvIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The saved time lets the widget stay hidden after the user dismisses it.
     */
    private void saveDismissTime(Context context) {
        PrefsHelper.saveLong(context, "topWidgetDismissTime", System.currentTimeMillis());
    }

    private void onHeaderClicked(Context context) {
        // The label, not the deep link, is sent as the analytics value and used as the fallback
        // HTML link.
        CharSequence title = f_2.r(currentItem.getTitle(), "");
        String deepLink = f_2.r(currentItem.getLabel(), "");
        String targetLink = f_2.r(currentItem.getDeepLink(), "");

        // Live TV taps and other header taps are logged under different categories, but both lead
        // to the same navigation.
        if (("livetv").equalsIgnoreCase(currentItem.getType())) {
            AnalyticsTracker.trackEventWithCategory(context, "VideoContent", "LiveTV/Budget", deepLink);
        } else {
            AnalyticsTracker.trackEventWithCategory(context, "GenericWidget", "Tap-Header", deepLink);
        }

        openDeepLink(context, targetLink, deepLink, title.toString());
    }

    /**
     * A non-empty deep link wins; the label is opened as HTML content only when there is no deep
     * link, and nothing opens when both are empty.
     */
    private void openDeepLink(Context context, String targetLink, String deepLink, String title) {
        if (!TextUtils.isEmpty(targetLink)) {
            NavigationHelper.openDeeplinkWithTitle(context, targetLink, title);
        } else if (!TextUtils.isEmpty(deepLink)) {
            NavigationHelper.openHtmlContent(null, context, deepLink, title, true, false,
                    config, "Budget");
        }
    }

    @Override
    public boolean isResponseHandled(com.ixvevel.np.android.volley.k_2 request, com.ixvevel.np.android.volley.m response, Object tag) {
        // Only BudgetFeed tags replace the item; other responses pass straight to the base class.
        if (tag instanceof BudgetFeed) {
            BudgetFeed budgetFeed = (BudgetFeed) tag;
            currentItem = budgetFeed.getInfo();
            // The row count changes between 0 and 1 here, so the empty state has to be refreshed.
            updateEmptyState();
        }
        return super.isResponseHandled(request, response, tag);
    }

    @Override
    public void onBindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindViewHolder((BudgetViewHolder) holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new BudgetViewHolder(layoutId, context, parent);
    }

    @Override
    protected int computeItemCount() {
        // With no item the row is not shown at all, so bindViewHolder never runs for an empty
        // feed.
        return currentItem == null ? 0 : 1;
    }

    /**
     * An inner class, because dismiss() and the click handlers read and clear the outer
     * currentItem.
     */
    private class BudgetViewHolder extends SingleTypeAdapter.ItemHolder implements View.OnClickListener {
        private final LanguageFontTextView titleView;
        private final View cancelButton;
        private final LanguageFontTextView liveTvView;
        private final View liveTvIcon;

        BudgetViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.budget_headline);
            cancelButton = findView(R.id.budgetview_cancel);
            liveTvView = (LanguageFontTextView) findView(R.id.live_tv);
            liveTvIcon = findView(R.id.live_tv_icon);
            titleView.setLanguage(config.languageId);
            liveTvView.setLanguage(config.languageId);
            liveTvView.setOnClickListener(this);
            liveTvIcon.setOnClickListener(this);
            // The title view gets no listener; only the live TV text, its icon and cancel respond
            // to clicks.
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void getItemOffsets(Rect rect, RecyclerView.LayoutManager layoutManager, int position, int bottomOffset) {
            super.getItemOffsets(rect, layoutManager, position, bottomOffset);
            // Clears any spacing the base class adds, so the header sits flush with its
            // neighbours.
            rect.set(0, 0, 0, 0);
        }

        private void dismiss(Context context) {
            // The title is the analytics label; "Budget" is used when there is no item or no
            // title.
            AnalyticsTracker.trackEventWithCategory(context, "GenericWidget", "Dismiss", currentItem != null && !TextUtils.isEmpty(currentItem.getTitle()) ? String.valueOf(currentItem.getTitle()) : "Budget");
            // Cleared before updateEmptyState so the item count drops to 0 and the row is removed.
            currentItem = null;
            saveDismissTime(context);
            updateEmptyState();
        }

        @Override
        public void onClick(View v) {
            if (v == liveTvView || v == liveTvIcon) {
                onHeaderClicked(v.getContext());
            } else if (v == cancelButton) {
                dismiss(v.getContext());
            }
        }
    }
}
