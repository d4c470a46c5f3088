/*
 * Callback through which a finished GAMRequest asks its owner to drop it for the given ad manager.
 */
package com.ixvevel.colombia.android.adapters;

import com.ixvevel.colombia.android.service.ColombiaAdManager;

public interface RemoveGAMRequestListener {
    void removeRequest(ColombiaAdManager colombiaAdManager, GAMRequest gamRequest);
}
