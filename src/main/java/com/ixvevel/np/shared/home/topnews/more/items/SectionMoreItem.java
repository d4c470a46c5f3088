/*
 * A single-row adapter item that binds a section title into its layout, in the font of the given
 * language, and keeps the section's id for the click handler to read back. The layout passed in
 * must hold a LanguageFontTextView with id sectionMoreTitle, or the cast during binding fails.
 */
package com.ixvevel.np.shared.home.topnews.more.items;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * The "more" row at the end of a top-news section: shows the section's title. A tap on it reaches
 * the list's item click listener, which opens the section stored under {@link #getSectionKey()}.
 */
public class SectionMoreItem extends SingleItemAdapter {

    private final String title;
    private final String sectionId;
    private final int languageId;

    public SectionMoreItem(int layoutId, String title, String sectionId, int languageId) {
        super(layoutId);
        this.title = title;
        this.sectionId = sectionId;
        this.languageId = languageId;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        // The base binding runs first, and then the title view is filled.
        super.onBindItem(holder, position);
        LanguageFontTextView titleView = (LanguageFontTextView) holder.findView(R.id.sectionMoreTitle);
        titleView.setLanguage(languageId);
        titleView.setText(title);
    }

    /** The uid of the section this row opens. */
    public String getSectionKey() {
        return sectionId;
    }
}
