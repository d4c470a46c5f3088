/*
 * Extends LanguageListAdapter with the nav_section_child layout and the language id. It keeps the
 * parent section's AdItem, fixed at construction. On every call, toEntry passes that AdItem
 * through AdItem.copyOf instead of returning the field.
 */
package com.ixvevel.np.shared.ui.navigation;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;

/**
 * The subsections of an expanded drawer section. Each row opens its subsection under the ad path
 * of the parent section.
 */
public class SectionChildAdapter extends LanguageListAdapter {
    private final AdItem parentPath;

    public SectionChildAdapter(int language, AdItem parentPath) {
        super(com.ixvevel.np.shared.R.layout.nav_section_child, language);
        this.parentPath = parentPath;
    }

    /** The ad path of the parent section, for the subsection that opens. */
    public AdItem toEntry() {
        return AdItem.copyOf(parentPath);
    }
}
