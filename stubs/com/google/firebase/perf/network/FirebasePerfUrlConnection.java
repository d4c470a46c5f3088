// Stand-in for Firebase Performance Monitoring's URL instrumentation (firebase-perf is not
// served): the connection is returned as it is, unmeasured.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
