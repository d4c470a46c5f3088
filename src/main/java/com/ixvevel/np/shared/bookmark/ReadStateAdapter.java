/*
 * Base adapter for SectionConfig rows that colors headline and summary text by whether an item's
 * UID is marked read in ReadManager and by the selected theme. initSettings caches ReadManager and
 * the theme, and applyReadState also fetches ReadManager lazily; if initSettings never ran,
 * colorTheme stays 0 and the default theme colors apply. For a theme value other than 0 or 1, the
 * text colors are left unchanged.
 */
package com.ixvevel.np.shared.bookmark;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.utils.AppUtils;

public class ReadStateAdapter extends ListAdapter<SectionConfig> {
    protected UrlConfig urlConfig;
    /**
     * -1 means no selection; this class only stores the value.
     */
    protected int selectedIndex = -1;

    private int colorTheme;
    protected PublicationId publicationId;

    private ReadManager readStore;

    public ReadStateAdapter(int itemLayoutId) {
        super(itemLayoutId);
    }

    /**
     * Does nothing for a missing view, so item layouts without a summary view still work.
     */
    private void setTextColorRes(TextView textView, @ColorRes int colorId) {
        if (textView != null) {
            Context context = textView.getContext();
            textView.setTextColor(context.getResources().getColor(colorId));
        }
    }

    protected void initSettings(Context context) {
        if (readStore == null) {
            readStore = ReadManager.getInstance(context);
        }
        colorTheme = AppUtils.getThemeSelection(context);
    }

    /**
     * Looks up the read state by UID and picks one shared read color for both views, or separate
     * headline and summary colors when unread.
     */
    protected void applyReadState(TextView headlineView,
                                  TextView summaryView, String uid) {
        if (readStore == null) {
            readStore = ReadManager.getInstance(headlineView.getContext());
        }
        boolean read = readStore.isRead(uid);
        // 0 is the default theme, 1 the dark theme
        switch (colorTheme) {
            case 0:
                if (read) {
                    @ColorRes int lightColor = R.color.news_item_read;
                    setTextColorRes(headlineView, lightColor);
                    setTextColorRes(summaryView, lightColor);
                } else {
                    setTextColorRes(headlineView, R.color.list_item_headline_color_DefaultTheme);
                    setTextColorRes(summaryView, R.color.list_item_subheadline_color_DefaultTheme);
                }
                break;
            case 1:
                if (read) {
                    @ColorRes int darkColor = R.color.black_news_item_read;
                    setTextColorRes(headlineView, darkColor);
                    setTextColorRes(summaryView, darkColor);
                } else {
                    setTextColorRes(headlineView, R.color.list_item_headline_color_DarkTheme);
                    setTextColorRes(summaryView, R.color.list_item_subheadline_color_DarkTheme);
                }
                break;
        }
    }

    public void setUrlConfig(UrlConfig config) {
        this.urlConfig = config;
    }

    public void setPublicationId(PublicationId publicationId) {
        this.publicationId = publicationId;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
