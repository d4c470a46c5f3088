package com.ixvevel.np.shared.home.topnews.more.items;

import android.content.Context;
import android.view.View;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.NavigationHelper;

/**
 * The "more" row at the end of a top-news section: shows the section's title and, when tapped,
 * opens that section (found by its uid in the root feed's section list).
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
        super.onBindItem(holder, position);
        LanguageFontTextView titleView = (LanguageFontTextView) holder.findView(R.id.sectionMoreTitle);
        titleView.setLanguage(languageId);
        titleView.setText(title);
        holder.itemView.setOnClickListener(this::openSection);
    }

    private void openSection(View view) {
        Context context = view.getContext();
        SectionItem section = MasterFeedManager.getMasterFeed(context).getSectionAll().getItem(sectionId);
        if (section != null) {
            NavigationHelper.openSectionByType(context, null, section, sectionId, null,
                    PublicationId.fromContext(context), null, null, null);
        }
    }

    /** The uid of the section this row opens. */
    public String getSectionKey() {
        return sectionId;
    }
}
