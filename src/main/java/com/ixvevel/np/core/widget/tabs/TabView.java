/*
 * A bare View holding one tab's position, icon and title in package-visible fields that other
 * classes in this package assign directly.
 */
package com.ixvevel.np.core.widget.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class TabView extends View {
    //package local fields
    int position;
    Drawable icon;
    CharSequence title;

    public TabView(Context context) {
        super(context);
    }
}
