/*
 * Extends the material TabLayout so every tab is this class's Tab and carries a custom view from
 * creation. createTabFromPool supplies that subtype, which is what lets newTab and getTabAt cast
 * their result. homeTabs picks which layout newTab inflates, so it has to be set before any tabs
 * are added. Tab adds access to the title TextView and a setter that returns the subtype for
 * chaining.
 */
package com.ixvevel.np.core.widget.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvevel.np.shared.R;

/**
 * The app's tab strip: a material TabLayout whose every tab shows a language font title
 * (android:id/text1, which the tab view fills with the tab's text); the home screen's tabs show
 * the layout tab_title_item, that title with the red dot (R.id.redCircle) that marks a section
 * with new content, other strips the title alone (data_tab_text).
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    private boolean homeTabs;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the strip as the home screen's section tabs.
     */
    public void setHomeTabs(boolean homeTabs) {
        this.homeTabs = homeTabs;
    }

    public boolean isHomeTabs() {
        return homeTabs;
    }

    @Override
    protected com.google.android.material.tabs.TabLayout.Tab createTabFromPool() {
        return new Tab();
    }

    @Override
    public Tab newTab() {
        Tab tab = (Tab) super.newTab();
        // The flag is read only here, so tabs made before setHomeTabs keep the layout they were
        // given.
        tab.setCustomView(homeTabs ? R.layout.tab_title_item : R.layout.data_tab_text);
        return tab;
    }

    @Override
    public Tab getTabAt(int index) {
        return (Tab) super.getTabAt(index);
    }

    public static class Tab extends com.google.android.material.tabs.TabLayout.Tab {

        public TextView getTextView() {
            // Null when no custom view is set, and also when the view has no android:id/text1.
            return getCustomView() == null ? null : (TextView) getCustomView().findViewById(android.R.id.text1);
        }

        /**
         * Returns this Tab instead of the base type, so calls chain without casts.
         */
        public Tab setTitle(CharSequence title) {
            setText(title);
            return this;
        }
    }

    /**
     * Lets listeners receive this Tab type directly.
     */
    public interface OnTabSelectedListener extends BaseOnTabSelectedListener<Tab> {
    }
}
