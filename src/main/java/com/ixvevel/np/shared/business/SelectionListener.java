/*
 * Callback interface with one method that receives a selected WidgetConfig.
 */
package com.ixvevel.np.shared.business;

import com.ixvevel.np.data.model.home.WidgetConfig;

public interface SelectionListener {
    void onSelected(WidgetConfig widgetConfig);
}
