/*
 * Lets a city widget holder report that it has hidden itself.
 */
package com.ixvevel.np.shared.brief.data;

public interface CityDismissListener {
    void onDismiss();
}
