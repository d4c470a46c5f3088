/* Missing class of the bundled login SDK: the host that its integrations are created for. */
package app.analytics;

import android.content.Context;

public interface AnalyticsClient {
    Context getContext();
}
