/* Stand-in for the phone-profile provider SDK (not served): it shares no profile unless a test arranged one. */
package com.truecaller.android.sdk;

import android.content.Context;

public class TrueSdkScope extends TruecallerSdkScope {
    TrueSdkScope(Context context, ITrueCallback callback) {
        super(context, callback);
    }

    public static class Builder extends TruecallerSdkScope.Builder {
        private final Context context;
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            super(context, callback);
            this.context = context;
            this.callback = callback;
        }

        /**
         * The consent options are ignored here, while the real builder records them to shape its
         * consent screen.
         */
        @Override
        public Builder consentMode(int mode) {
            return this;
        }

        @Override
        public Builder consentTitleOption(int option) {
            return this;
        }

        @Override
        public Builder footerType(int type) {
            return this;
        }

        @Override
        public TrueSdkScope build() {
            return new TrueSdkScope(context, callback);
        }
    }
}
