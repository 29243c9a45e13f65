// Stand-in for Firebase Performance's URL connection tracing
// (com.google.firebase.perf.network.FirebasePerfUrlConnection): records no trace and hands the
// connection back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
