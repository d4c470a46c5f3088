package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.feed.budget.BudgetFeed;
import com.ixvevel.np.data.model.feed.budget.BudgetSection;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

/**
 * Footer row that appears under the budget section list only when the section has more than three
 * items.
 */
public class BudgetReadMoreItem extends SingleItemAdapter {
    private BudgetSection section;
    private boolean hasMore = false;
    private final PublicationId languageConfig;

    BudgetReadMoreItem(PublicationId languageConfig) {
        super(R.layout.budget_view_read_more);
        this.languageConfig = languageConfig;
    }
    private void openSection(Context context) {
        openDeepLinkOrUrl(context, section.getDeepLink(), section.getUrl(), section.getTitle().toString());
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
        // Only budget feeds change the state; other responses fall through to the base handling.
        if (object instanceof BudgetFeed) {
            section = ((BudgetFeed) object).getSection();
            // A missing or empty section clears the flag. With one to three items the flag keeps
            // its previous value, because only the count above three sets it.
            if (section == null || section.getItems() == null || section.getItems().size() <= 0) {
                hasMore = false;
            } else {
                if (section.getItems().size() > 3) {
                    hasMore = true;
                }
            }
            // Refreshes visibility so that computeItemCount is read again after the flag changes.
            updateEmptyState();
        }
        return super.isResponseHandled(request, response, object);
    }

    private void onReadMoreClick(View button) {
        // The section stays null until a budget feed arrives, so a click before that does nothing.
        if (section != null) {
            openSection(button.getContext());
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        ReadMoreHolder itemHolder = (ReadMoreHolder) holder;
        LocalizedStrings str = MasterFeedManager.getFeedState(holder.getContext2());
        // The label comes from the localized strings, with " >>" appended.
        itemHolder.readMore.setText(str.getReadMoreText()+ " >>");
        itemHolder.readMore.setOnClickListener(button -> {
            onReadMoreClick(button);
        });
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new ReadMoreHolder(layoutId, context, parent);
    }

    @Override
    protected int computeItemCount() {
        // Hides the row by reporting zero items while there is nothing more to show.
        return hasMore ? super.computeItemCount() : 0;
    }

    private class ReadMoreHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView readMore;

        ReadMoreHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            readMore = findView(R.id.read_more);
            readMore.setLanguage(languageConfig.languageId);
        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.p params, int i, int spanCount) {
            super.getItemOffsets(outRect, params, i, spanCount);
            outRect.set(0, 0, 0, 0);
        }
    }
}
