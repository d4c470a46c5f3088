/*
 * Shows one full-width box that lists live-blog highlight titles, with a header text taken from
 * the feed state. setHighlights copies the given list into the adapter's own list and calls
 * updateEmptyState; the box exists only while that list is non-empty. Each bind empties the
 * holder's container and inflates one row per highlight. Rows are inserted at index 0, so they
 * appear in reverse list order.
 */
package com.ixvevel.np.shared.feed.cards;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.article.LiveBlogItem;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.binding.LiveblogHighlightTextBinding;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import java.util.ArrayList;

public class LiveBlogHighlightAdapter extends SingleItemAdapter {


    /**
     * Given to the holder's header and to each inflated row.
     */
    private final int language;

    /**
     * Owned by the adapter: setHighlights clears it and copies into it, so later changes to the
     * caller's list do not reach it.
     */
    private final ArrayList<LiveBlogItem> highlights = new ArrayList<>();

    public LiveBlogHighlightAdapter(int language) {
        super(R.layout.liveblog_highlight_box);
        this.language = language;
    }

    private void bindHighlights(Context context, LiveBlogHighlightViewHolder holder) {
        // Old rows are cleared first, so each bind builds the rows from the current list.
        holder.highlightsLayout.removeAllViews();
        if (holder.highlightsLayout.getChildCount() == 0) {
            // Index of the last highlight; for 3 highlights it is 2.
            final int length = highlights.size()-1;
            for (int i = 0; i < highlights.size(); i++) {
                // Inserting at index 0 reverses the order. With [A, B, C] the container shows C,
                // B, A, and C, being the last list element, is the one whose topSmallLine is GONE,
                // which puts it at the top.
                holder.highlightsLayout.addView(createHighlightView(context, highlights.get(i), i == length), 0);
            }
        }

        // The header label comes from MasterFeedManager's feed state on every bind, not from the
        // highlight items.
        holder.highlightsText.setText(MasterFeedManager.getFeedState(context).getHighlightText());
        holder.topLayout.setVisibility(View.VISIBLE);
    }

    private View createHighlightView(Context context, LiveBlogItem liveBlogItem, boolean last) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the row is attached by addView in bindHighlights.
        final LiveblogHighlightTextBinding boxBinding = LiveblogHighlightTextBinding.inflate(inflater);
        boxBinding.txtHighlight.setLanguage(language);
        boxBinding.txtHighlight.setText(liveBlogItem.getTitle());
        boxBinding.topSmallLine.setVisibility(last ? View.GONE : View.VISIBLE);
        return boxBinding.getRoot();
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder viewHolder, int position) {
        super.onBindItem(viewHolder, position);
        bindHighlights(viewHolder.getContext2(), (LiveBlogHighlightViewHolder) viewHolder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        return new LiveBlogHighlightViewHolder(type, context, parent, language);
    }

    public void setHighlights(ArrayList<LiveBlogItem> liveBlogItems) {
        highlights.clear();
        // A null or empty argument leaves the list empty, which removes the box.
        if(liveBlogItems!=null && liveBlogItems.size()>0){
            highlights.addAll(liveBlogItems);
        }
        updateEmptyState();
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        return spanCount;
    }

    @Override
    protected int computeItemCount() {
        // 1 while any highlight is held, else 0.
        return highlights!=null && highlights.size()>0 ? 1: 0;
    }

    public static class LiveBlogHighlightViewHolder extends SingleTypeAdapter.ItemHolder {

        private final ViewGroup highlightsLayout = (ViewGroup) findView(R.id.highlightsTopLayou);
        private final View topLayout = findView(R.id.toplayout);
        private final LanguageFontTextView highlightsText = (LanguageFontTextView) findView(R.id.txtHighlights);

        protected LiveBlogHighlightViewHolder(int type, android.content.Context context, android.view.ViewGroup parent, int languageId) {
            super(type, context, parent);
            highlightsText.setLanguage(languageId);
        }

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager params, int pos, int count) {
            super.computeOffsets(outRect, params, pos, count);
            // Bottom offset forced to 0; the other sides stay as super set them.
            outRect.set(outRect.left, outRect.top, outRect.right, 0);
        }

    }

}
