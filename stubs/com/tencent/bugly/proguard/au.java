package com.tencent.bugly.proguard;

/** Stand-in for a class of Tencent Bugly's crash-report SDK, which is not available here. */
public class au {
    public static void a(au target) {
        android.util.Log.d("StandIn", "au.a");
    }
}
