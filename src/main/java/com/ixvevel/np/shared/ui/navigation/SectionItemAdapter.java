/*
 * A one-row ListAdapter whose only item is the section passed in. Its flags change only through
 * setState, which SectionAdapter calls, and each change rebinds row 0. Binding sets the title's
 * language and text, draws the arrow from the flags, and wires the arrow's tap to the given
 * action.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * The drawer row of one section: its name and an arrow. A tap on the arrow runs the given action
 * (the section group expands or collapses); a tap on the row opens the section.
 */
public class SectionItemAdapter extends ListAdapter<SectionItem> {
    private final int language;
    private final View.OnClickListener arrowAction;
    private boolean expanded;
    private boolean loading;

    public SectionItemAdapter(SectionItem item, int language, View.OnClickListener arrowAction) {
        super(R.layout.nav_section_header);
        this.language = language;
        this.arrowAction = arrowAction;
        add2(item);
    }

    public SectionItem getItem() {
        return getItem(0);
    }

    void setState(boolean expanded, boolean loading) {
        this.expanded = expanded;
        this.loading = loading;
        // Only row 0 exists, so this single change rebinds the whole adapter.
        notifyItemChanged(0);
    }

    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, SectionItem item) {
        super.bindItem(holder, position, item);
        LanguageFontTextView title = holder.findView(R.id.title);
        title.setLanguage(language);
        title.setText(item.getDisplayName());
        LanguageFontTextView arrow = holder.findView(R.id.arrow);
        // Loading wins over expanded: while loading, the ellipsis shows whatever expanded is.
        // Otherwise the arrow shows minus when expanded and plus when collapsed.
        arrow.setText(loading ? "…" : expanded ? "−" : "+");
        arrow.setOnClickListener(arrowAction);
        // The arrow's own tap must not also count as a tap on the row.
        arrow.setOnTouchListener((v, event) -> {
            // Stops the parent from intercepting the rest of this gesture. Returning false lets
            // the arrow still handle the touch and fire its click.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int spanSize) {
        return new SingleTypeAdapter.ItemHolder(viewType, context, parent);
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // Takes the full span count, so in a grid the row fills the whole width.
        return spanCount;
    }
}
