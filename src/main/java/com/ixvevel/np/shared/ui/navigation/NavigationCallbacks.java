/*
 * Declares only the calls. The implementing host decides what navigateTo does with its bundle, id
 * and edition, and how the current selection is tracked.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.os.Bundle;

import com.ixvevel.np.data.model.section.SectionItem;

/**
 * What the navigation drawer asks of the screen that hosts it (the home screen): open an entry,
 * tell which section is current, and close the drawer.
 */
public interface NavigationCallbacks {

    void navigateTo(Bundle bundle, String navId, String edition);

    boolean isItemSelected(SectionItem item);

    boolean hasSelection();

    void closeDrawer();
}
