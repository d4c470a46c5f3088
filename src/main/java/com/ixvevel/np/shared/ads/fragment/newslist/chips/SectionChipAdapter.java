/*
 * Binds each SectionItem to a chip: after the base ListAdapter's own binding, the chip's text view
 * gets the item's name and, where that view supports it, the edition language.
 */
package com.ixvevel.np.shared.ads.fragment.newslist.chips;

import android.view.View;
import android.widget.TextView;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import java.util.List;

/**
 * Horizontal chips of a section's sub-sections: one chip per section, showing its name in the
 * edition's language.
 */
public class SectionChipAdapter extends ListAdapter<SectionItem> {

    private final int language;

    public SectionChipAdapter(int itemLayoutId, PublicationId pubLang) {
        super(itemLayoutId);
        // A null PublicationId falls back to language 1, which every chip bound afterwards then
        // uses.
        this.language = pubLang == null ? 1 : pubLang.languageId;
    }

    public void submitList(List<SectionItem> sections) {
        replaceAll(sections);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position, SectionItem item) {
        super.bindItem(holder, position, item);
        View title = holder.findView(R.id.sectionChipText);
        // A missing sectionChipText view fails both instanceof checks, so the chip keeps whatever
        // the base binding set.
        if (title instanceof LanguageFontTextView) {
            ((LanguageFontTextView) title).setLanguage(language);
        }
        if (title instanceof TextView) {
            ((TextView) title).setText(item.getName());
        }
    }
}
