package com.ixvevel.np.shared.sections.core;

import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;

import java.io.Serializable;
import java.util.List;

public class DetailSection implements Serializable{
    public String label;
    public List<List<NewsItem2>> itemLists;

    public final SectionItem source;

    public DetailSection(SectionItem source) {
        this.source = source;
    }

    /**
     * Forwards load to every item.NewsItem2 in every list (feed rows that are only news.NewsItem2
     * have nothing to load); a null outer list is a no-op, but a null inner list would throw.
     */
    public void load() {
        if (itemLists != null) {
            for (List<NewsItem2> items : itemLists) {
                for (Object item : items) {
                    if (item instanceof NewsItem2) ((NewsItem2) item).load();
                }
            }
        }
    }

    /**
     * Mirror of load: every item in every list gets unload, in the same order.
     */
    public void unload() {
        if (itemLists != null) {
            for (List<NewsItem2> items : itemLists) {
                for (Object item : items) {
                    if (item instanceof NewsItem2) ((NewsItem2) item).unload();
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public SectionItem getSource() {
        return source;
    }

    public void setItemLists(List<List<NewsItem2>> itemLists) {
        this.itemLists = itemLists;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
