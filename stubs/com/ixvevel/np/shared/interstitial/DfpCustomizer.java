/* Stand-in for the ad SDK's ad-personalisation consent form (the ad SDK is not served): no form is
   ever available, so the settings row that opens it stays hidden and show() does nothing. */
package com.ixvevel.np.shared.interstitial;

import android.app.Activity;
import android.content.Context;

public class DfpCustomizer {

    private final Runnable onClosed;

    /** onClosed, when given, is told when the form has been closed. */
    public DfpCustomizer(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public static boolean isAvailable(Context context) {
        return false;
    }

    public void show(Activity activity) {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
