package com.ixvevel.np.shared.ui.fragment.news.detail.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Single-row adapter for the comment count and "add comment" prompt; it shows one row only once a
 * news id has been set through setCommentInfo.
 */
public class CommentCountAdapter extends SingleItemAdapter {
    private final PublicationId config;
    private String commentCountText;
    private String newsId;
    /**
     * Starts at 5 so the default label path is used until setCommentInfo supplies the real type.
     */
    private int newsType = 5;

    public CommentCountAdapter(@LayoutRes int layoutId, PublicationId config) {
        super(layoutId);
        this.config = config;
    }

    private void bindText(Context context, CommentViewHolder viewHolder) {
        LocalizedStrings localStrings = MasterFeedManager.getFeedState(context);
        // Type 7 replaces the default label below, so the order of these two assignments matters.
        String addCommentText = localStrings.getCommentLabel();
        // news type 7 uses its own add-comment label
        if (newsType == 7) {
            addCommentText = localStrings.ssoInvalidMobile();
        }
        viewHolder.addCommentView.setText(addCommentText);
        // The news id rides on the view as a tag so a click handler can read it without a
        // reference to this adapter.
        viewHolder.addCommentView.setTag(R.id.tag_news_item_id, newsId);
        viewHolder.commentCountView.setText(commentCountText);
    }

    @Override
    public void onBindItem(@NonNull NetworkRecyclerAdapter.BaseViewHolder viewHolder, int position) {
        super.onBindItem(viewHolder, position);
        // The cast holds because createHolder always builds a CommentViewHolder.
        bindText(viewHolder.getContext(), (CommentViewHolder) viewHolder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup container, int layoutId, int viewType) {
        return new CommentViewHolder(layoutId, context, container);
    }

    /**
     * The count is stored as text, so 0 shows "0"; updateEmptyState must run after newsId is set
     * because the item count depends on it.
     */
    public void setCommentInfo(int commentCount, String newsId, int newsType) {
        commentCountText = String.valueOf(commentCount);
        this.newsId = newsId;
        this.newsType = newsType;
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // Null or empty newsId hides the row entirely, whatever the count.
        return !TextUtils.isEmpty(newsId) ? 1 : 0;
    }

    private class CommentViewHolder extends SingleTypeAdapter.ItemHolder {
        LanguageFontTextView commentCountView = (LanguageFontTextView) findView(R.id.commentCount);
        LanguageFontTextView addCommentView;

        CommentViewHolder(int layout, Context context, ViewGroup container) {
            super(layout, context, container);
            addCommentView = (LanguageFontTextView) findView(R.id.addComment);
            // Runs in the constructor, so the language is fixed per holder from the config
            // captured when the adapter was built.
            addCommentView.setLanguage(config.languageId);
        }
    }
}
