/*
 * Holds up to three path parts and renders them as one joined string. Every setter turns spaces
 * into underscores, so stored parts never hold a plain space. Parts are filled in order by
 * addPart, or taken over all at once through copy, copyOf and copyFrom.
 */
package com.ixvevel.np.data.model.ads;

import android.text.TextUtils;

import app.article.parser.ContentUtils;
import com.ixvevel.np.data.model.section.SectionItem;

public class AdItem {

    private String first, second, third;

    /**
     * A null source yields a fresh item with all three parts null, so the caller gets a distinct
     * object in either case.
     */
    public static AdItem copyOf(AdItem other) {
        return other == null ? new AdItem() : other.copy();
    }

    /**
     * Null and empty strings pass through unchanged; otherwise each single space becomes one
     * underscore, so "Top  Stories" with two spaces gives "Top__Stories".
     */
    private static String replaceSpacesWithUnderscore(final String s) {
        return TextUtils.isEmpty(s) ? s : s.replaceAll(" ", "_");
    }

    public void addFromItem(SectionItem item) {
        addPart(item.getSectionNameEnglish());
    }

    /**
     * Fills the first empty slot. Once first and second hold values, each further call overwrites
     * third, so adding "A", "B", "C", "D" leaves first A, second B, third D.
     */
    public void addPart(String val) {
        if (TextUtils.isEmpty(first)) {
            setFirst(val);
        } else if (TextUtils.isEmpty(second)) {
            setSecond(val);
        } else {
            setThird(val);
        }
    }

    public AdItem copy() {
        AdItem item = new AdItem();
        item.setFirst(this.first);
        item.setSecond(this.second);
        item.setThird(this.third);
        return item;
    }

    public String joinWith(String sep) {
        return ContentUtils.joinNonEmpty(sep, toArray());
    }

    public String[] toArray() {
        return new String[]{this.first, this.second, this.third};
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String first) {
        this.first = replaceSpacesWithUnderscore(first);
    }

    public void setSecond(String second) {
        this.second = replaceSpacesWithUnderscore(second);
    }

    public void setThird(String third) {
        this.third = replaceSpacesWithUnderscore(third);
    }

    /**
     * Acts only when the source has a non-empty first part. Then all three parts are taken, so a
     * null second or third in the source clears the one held here.
     */
    public void copyFrom(AdItem section) {
        if (section != null && !TextUtils.isEmpty(section.getFirst())) {
            setFirst(section.getFirst());
            setSecond(section.getSecond());
            setThird(section.getThird());
        }
    }

    @Override
    public String toString() {
        return ContentUtils.joinNonEmpty(",", this.first, this.second, this.third);
    }
}
