package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.settings2.SeparatedText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * List rows with a title, an optional subtitle and an optional separator.
 */
public class SeparatedTextAdapter extends ListAdapter<SeparatedText> {

    private static class SeparatedTextViewHolder extends ItemHolder {

        private final LanguageFontTextView titleView;
        private final LanguageFontTextView subtitleView;
        private final View separatorView;

        protected SeparatedTextViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
            super(layoutId, context, parent);
            this.titleView = (LanguageFontTextView) findView(android.R.id.title);
            this.subtitleView = (LanguageFontTextView) findView(android.R.id.text1);
            this.separatorView = findView(R.id.text_seperator);
            this.titleView.setLanguage(language);
            this.subtitleView.setLanguage(language);
        }
    }

    private final int language;

    public SeparatedTextAdapter(int layoutId, int language) {
        super(layoutId);
        this.language = language;
    }

    @Override
    public void bindItem(ItemHolder holder, int position, SeparatedText data) {
        super.bindItem(holder, position, data);
        SeparatedTextViewHolder view = (SeparatedTextViewHolder) holder;
        // Two trailing spaces are appended to non-empty text.
        view.titleView.setText(data.title + "  ");
        // Empty or null subtitles hide the view. It is made visible again explicitly because
        // holders are reused.
        if(TextUtils.isEmpty(data.subtitle)) {
            view.subtitleView.setVisibility(View.GONE);
        } else {
            view.subtitleView.setText(data.subtitle + "  ");
            view.subtitleView.setVisibility(View.VISIBLE);
        }
        // Set on every bind so a reused holder does not keep the previous row's separator state.
        view.separatorView.setVisibility(data.showSeparator ? View.VISIBLE:View.GONE);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new SeparatedTextViewHolder(viewType, context, parent, language);
    }
}
