package org.apache.tika.utils;

/** Stand-in for Apache Tika's ProcessUtils; the served Tika builds lack this member. */
public class ProcessUtils {
    public static void a() {
        android.util.Log.d("StandIn", "ProcessUtils.a");
    }
}
