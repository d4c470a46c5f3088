/*
 * Callback that reports an operation code, its deeplink data and a message.
 */
package com.ixvevel.np.shared.item;

import android.content.Context;

public interface DataCallback {
    void onResult(Context context, int operation, DeeplinkData data, String msg);
}
