/*
 * Static dispatch helper; dispatchCreated accepts a listener, activity and saved state, and its
 * body performs no work.
 */
package com.ixvevel.np.core.activity;

import android.os.Bundle;

public final class ActivityCallbackDispatch {

    public static void dispatchCreated(
            ActivityLifecycleListener callback,
            BaseActivity activity,
            Bundle savedInstanceState
    ) {
    }

}
