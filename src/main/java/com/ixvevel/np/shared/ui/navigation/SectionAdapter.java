/*
 * Stacks two child adapters under ExpandableAdapter, the single header row first and then the
 * children list. Every state change goes through showState. It pushes the expanded and loading
 * flags to the header, and it fills the children only while the section is expanded. Collapsing
 * therefore empties the list rather than hiding it. The header's arrow calls toggleExpanded, and
 * the change comes back through onExpandedChanged.
 */
package com.ixvevel.np.shared.ui.navigation;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ExpandableAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import java.util.ArrayList;
import java.util.List;

/**
 * One expandable drawer section: its row, and below it, while expanded, its subsections.
 */
public class SectionAdapter extends ExpandableAdapter {
    private final SectionItemAdapter header;
    private final SectionChildAdapter children;
    private List<SectionItem> sectionItems = new ArrayList<>();
    private boolean moreVisible;

    public SectionAdapter(SectionItem section, PublicationId languageInfo, AdItem adItem, ExpandListener listener) {
        super(listener);
        // The arrow toggles this adapter's own expansion. The header also holds the section, so
        // getSection reads it back from there.
        header = new SectionItemAdapter(section, languageInfo.languageId, v -> toggleExpanded());
        children = new SectionChildAdapter(languageInfo.languageId, adItem);
        addAdapter(header);
        addAdapter(children);
    }

    public SectionItem getSection() {
        return header.getItem();
    }

    /** The loaded subsections; shown while the section is expanded. */
    public void setSectionItems(List<SectionItem> items) {
        sectionItems = items;
        // New items end the loading mark, so moreVisible is cleared before the rows are rebound.
        moreVisible = false;
        showState();
    }

    /** Marks the subsections as loading. */
    public void setMoreVisible(boolean visible) {
        moreVisible = visible;
        showState();
    }

    /** Rebinds the rows and tells whether this section is the expanded one. */
    public boolean updateSelectedState() {
        showState();
        return isExpanded();
    }

    @Override
    protected void onExpandedChanged(boolean expanded) {
        showState();
    }

    private void showState() {
        header.setState(isExpanded(), moreVisible);
        // When collapsed, a fresh empty list is passed instead of sectionItems. The stored items
        // therefore survive for the next expand.
        children.replaceAll(isExpanded() ? sectionItems : new ArrayList<>());
    }
}
