package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.links.ShareLinkMovementMethod;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TextStyles;

/**
 * Single-row adapter for the detail title. Layout type 7 uses the movie layout and is shifted up,
 * and type 13 adds a trailing icon.
 */
public class TitleItem extends SingleItemAdapter {
    private final int language;
    private final int layoutType;
    private CharSequence title;

    public TitleItem(int resId, int layoutType, int language) {
        super(resId);
        this.layoutType = layoutType;
        this.language = language;
    }

    private void bindTitle(Context ctx, TitleViewHolder holder) {
        holder.titleView.setText(buildTitleText(ctx));

        // title must be non-null here. Binding only happens when computeItemCount returned 1,
        // which requires a non-empty title.
        holder.titleView.setMovementMethod(new ShareLinkMovementMethod(title.toString(), null));
        applyTitleStyle(holder.titleView);
    }

    private CharSequence buildTitleText(Context ctx) {
        if (layoutType != 13) {
            return title;
        }
        return AppUtils.withTrailingIcon(ctx, R.drawable.smiley, title);
    }

    private void applyTitleStyle(LanguageFontTextView tv) {
        TextStyles.applyFontSettings(tv.getContext(), new int[]{R.dimen.detail_title_text, R.dimen.detail_title_spacing}, new float[]{5, 5}, tv);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder iHolder, int position) {
        super.onBindItem(iHolder, position);
        Context ctx = iHolder.getContext();
        TitleViewHolder holder = (TitleViewHolder) iHolder;
        bindTitle(ctx, holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context ctx, ViewGroup parent, int layoutResId, int viewType) {
        return new TitleViewHolder(layoutResId, ctx, parent, layoutType);
    }

    @Override
    protected int computeItemViewType(int position) {
        // A distinct view type keeps movie title holders from being reused for the standard
        // layout.
        if (layoutType == 7) {
            return R.layout.news_detail_title_layout_movie;
        } else
            return super.computeItemViewType(position);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        // The row count depends on the title, so the empty state is refreshed whenever it changes.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        return !TextUtils.isEmpty(title) ? 1 : 0;
    }

    private class TitleViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView;
        private final int topOffset;

        TitleViewHolder(int layoutResId, Context ctx, ViewGroup parent, int layoutType) {
            super(layoutResId, ctx, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            titleView.setLanguage(language);
            titleView.setFocusable(false);
            titleView.setLinkTextColor(TextStyles.getPrimaryTextColor(ctx));
            // shift the title up only for the movie layout
            topOffset = -AppUtils.dpToPx(ctx, layoutType == 7 ? 22 : 0);

        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.LayoutManager lm, int dx, int dy) {
            // The negative top inset pulls the title up over the item above it.
            outRect.set(0, topOffset, 0, 0);
            super.getItemOffsets(outRect, lm, dx, dy);
        }
    }
}
