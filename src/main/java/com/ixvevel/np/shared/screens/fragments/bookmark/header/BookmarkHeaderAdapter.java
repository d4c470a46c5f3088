/*
 * Single-row adapter for the header of the bookmark list. It stores the view type it is given as
 * the row's column count. Each bind sets the title's language from the edition, when there is one,
 * and takes the title text from the feed state.
 */
package com.ixvevel.np.shared.screens.fragments.bookmark.header;

import android.view.View;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * The "other bookmarks" title row above the bookmarks of other publications, in the feed's words
 * and the publication's language.
 */
public class BookmarkHeaderAdapter extends SingleItemAdapter {

    private final PublicationId edition;

    public BookmarkHeaderAdapter(int layoutId, int viewType, PublicationId edition) {
        super(layoutId);
        this.edition = edition;
        // The view type number is also used as the column count of this row.
        setColumnCount(viewType);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        View title = holder.findView(R.id.title);
        // A layout whose title is not a LanguageFontTextView is left as the base bind made it.
        if (title instanceof LanguageFontTextView) {
            LanguageFontTextView titleView = (LanguageFontTextView) title;
            // With no edition, the title view keeps the language it already had.
            if (edition != null) {
                titleView.setLanguage(edition.languageId);
            }
            titleView.setText(MasterFeedManager.getFeedState(titleView.getContext()).getEu_other_bookmarks());
        }
    }
}
