/*
 * Raises the minimum retry count only for manifest loads. Every other data type keeps the library
 * default.
 */
package in.slike.player.v3.network;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

/** Load error handling of the SDK's media sources: a few retries, then the error surfaces. */
public class CustomPolicy extends DefaultLoadErrorHandlingPolicy {
    private static final int RETRIES = 3;

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // A failing playlist is retried at least 3 times before the load error surfaces.
        return dataType == C.DATA_TYPE_MANIFEST ? RETRIES : super.getMinimumLoadableRetryCount(dataType);
    }
}
