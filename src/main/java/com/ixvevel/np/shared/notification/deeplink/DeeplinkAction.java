/*
 * A single-method callback, so a lambda can implement it; an implementation must cope with null
 * data arriving together with type 0.
 */
package com.ixvevel.np.shared.notification.deeplink;

import android.content.Context;

/**
 * Opens a resolved deep link; AdRequestHelper hands it the link once it is resolved, with type 0
 * and no data when the link can't be resolved.
 */
public interface DeeplinkAction {
    void handleDeeplink(Context context, int deepLinkType, DeeplinkData deeplinkData, String sectionName);
}
