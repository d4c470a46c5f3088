package com.ixvevel.np.shared.business;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class OfflineNewsAdapter extends SingleItemAdapter {
    /**
     * Inner, not static, because it reads the adapter's language.
     */
    public class OfflineViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView;
        private final LanguageFontTextView subtitleView;

        OfflineViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            subtitleView = (LanguageFontTextView) findView(R.id.subtitle);
            titleView.setLanguage(language);
            subtitleView.setLanguage(language);
        }
    }

    private final int language;
    private String title;
    private String subtitle;
    private boolean hideSubtitle;

    public OfflineNewsAdapter(Context context, PublicationId config) {
        super(R.layout.item_offline_news);
        language = config.languageId;
        loadOfflineText(context);
    }

    private void bindOfflineItem(OfflineViewHolder holder) {
        // Text is fetched again at bind time only if the earlier fetch produced no title.
        loadOfflineText(holder.getContext());
        holder.titleView.setText(title);
        holder.subtitleView.setText(subtitle);
    }

    private void loadOfflineText(Context context) {
        // A non-empty title means the strings were already loaded.
        if (!TextUtils.isEmpty(title)) return;
        try {
            LocalizedStrings strings = MasterFeedManager.getFeedState(context);
            title = strings.getOfflineTitle();
            subtitle = strings.getOfflineSubtitle();
        } catch (Exception e) {
            // no-op
        }
    }

    private boolean isSubtitleHidden() {
        return hideSubtitle;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        if (holder instanceof OfflineViewHolder) {
            bindOfflineItem((OfflineViewHolder) holder);
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new OfflineViewHolder(viewType, context, parent);
    }

    /**
     * Hiding the subtitle is what makes this item show, as computeItemCount reads it.
     */
    public void setShowSubtitle(boolean visible) {
        hideSubtitle = !visible;
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // One row shows only while the subtitle is hidden.
        return isSubtitleHidden() ? 1 : 0;
    }


}
