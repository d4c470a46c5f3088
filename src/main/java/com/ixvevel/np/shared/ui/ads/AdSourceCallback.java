/*
 * Contract for an ad source: load starts fetching with a context and reports to the given
 * listener, and destroy ends the source.
 */
package com.ixvevel.np.shared.ui.ads;

import android.content.Context;

public interface AdSourceCallback {
	void load(Context context, AdListener2 listener);
	void destroy();
}
