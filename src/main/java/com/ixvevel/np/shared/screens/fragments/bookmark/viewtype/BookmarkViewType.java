/*
 * The private constructor blocks instances. Each value also sets its part's column count, so
 * renumbering a value changes the layout.
 */
package com.ixvevel.np.shared.screens.fragments.bookmark.viewtype;

/**
 * Tags of the bookmark list's parts, kept as each part's column count: bookmarks of the current
 * publication, the header above the others, and the bookmarks of other publications.
 */
public final class BookmarkViewType {

    public static final int CURRENT_PUBLICATION = 1;
    public static final int HEADER = 2;
    public static final int OTHER_PUBLICATIONS = 3;

    private BookmarkViewType() {
    }
}
