package com.ixvevel.np.shared.newslist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import java.util.List;

/**
 * Title adapter that uses textview that handles language font.
 */
public class LanguageTitleAdapter extends ListAdapter<SectionItem> {

    private final int languageId;

    public LanguageTitleAdapter(int layoutRes, PublicationId settings) {
        super(layoutRes);
        this.languageId = settings.languageId;
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder item, int adapterPosition, SectionItem data) {
        super.bindItem(item, adapterPosition, data);

        // The cast holds because createViewHolder below only ever creates TitleViewHolder.
        TitleViewHolder viewHolder = (TitleViewHolder) item;
        // Holders are reused, so the NORMAL branch is needed to clear bold left by an earlier
        // selected chip; the current typeface is re-created in the wanted style so only the style changes.
        int style = data.isSectionChipSelected() ? Typeface.BOLD : Typeface.NORMAL;
        viewHolder.titleView.setTypeface(Typeface.create(viewHolder.
                titleView.getTypeface(), style), style);
        viewHolder.titleView.setText(data.getTitle());
    }

    public void setItems(List<SectionItem> list) {
        replaceAll(list);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutRes, int viewTypes) {
        return new TitleViewHolder(layoutRes, context, parent, languageId);
    }

    private static class TitleViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView = (LanguageFontTextView) findView(R.id.title);

        protected TitleViewHolder(int layoutRes, Context context, ViewGroup parent, int languageId) {
            super(layoutRes, context, parent);
            // The language is applied once per holder, so every row uses the language captured
            // from the publication at construction.
            titleView.setLanguage(languageId);
        }
    }
}
