/*
 * View type constants counted up from one base: 1001, 1002 and 1003.
 */
package com.ixvevel.np.shared.bookmark.viewtype;

public class ViewTypes {
    public static int VIEW_TYPE_BASE = 1001;
    public static int VIEW_TYPE_ITEM = VIEW_TYPE_BASE + 1;
    public static int VIEW_TYPE_ITEM_ALT = VIEW_TYPE_BASE + 2;

}
