package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailUtils;
import com.ixvevel.np.shared.ui.fragment.news.detail.video.MoreVideosAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Header card showing the section title for titleKey plus a subtitle, with fonts set for the
 * publication's language.
 */
public class TitleSubtitleAdapter extends SingleItemAdapter {
    private final int languageCode;
    private final int titleKey;
    private String subTitle;
    private MoreVideosAdapter.MoreVideosListener listener;

    public TitleSubtitleAdapter(int titleSubtitleCardId, int titleKey, PublicationId publicationId) {
        super(titleSubtitleCardId);
        this.titleKey = titleKey;
        // The language id is copied once and applied to every holder this adapter creates.
        this.languageCode = publicationId.languageId;
    }

    private void bindTexts(Context context, TitleSubtitleHolder holder) {
        // Either text view may be missing from the given layout, so each one is checked before
        // use.
        if (holder.titleView != null) {
            String titleText = DetailUtils.getSectionTitle(context, titleKey);
            holder.titleView.setText(titleText);
        }
        if (holder.subTitleView != null) {
            holder.subTitleView.setText(subTitle);
        }

        // The listener fires on every bind, not just the first, so it can run again each time the
        // card is rebound.
        if (listener != null) {
            listener.onVideoListBound(this, titleKey);
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindTexts(holder.getContext2(), (TitleSubtitleHolder) holder);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int position) {
        return new TitleSubtitleHolder(layoutId, context, parent, languageCode);
    }

    public void setListener(MoreVideosAdapter.MoreVideosListener listener) {
        this.listener = listener;
    }

    private static class TitleSubtitleHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView;
        private final LanguageFontTextView subTitleView;

        TitleSubtitleHolder(int layoutId, Context context, ViewGroup parent, int languageCode) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            subTitleView = (LanguageFontTextView) findView(R.id.subTitle);
            // The language is set once, when the holder is created, since it is fixed for the
            // whole adapter.
            applyLanguage(titleView, languageCode);
            applyLanguage(subTitleView, languageCode);
        }

        private static void applyLanguage(LanguageFontTextView textView, int languageCode) {
            if (textView != null) textView.setLanguage(languageCode);
        }
    }
}
