/* Stand-in for the login SDK's own integration (the SDK is not served): registered under "nsso",
   it does nothing beyond the client itself. */
package in.til.sdk.android.identity.sso;

import app.analytics.AnalyticsClient;
import app.analytics.integrations.Integration;

import java.util.HashMap;

public class SSOIntegration extends Integration<Void> {

    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(HashMap settings, AnalyticsClient host) {
            return new SSOIntegration();
        }

        @Override
        public String key() {
            return "nsso";
        }
    };
}
