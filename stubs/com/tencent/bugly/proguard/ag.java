package com.tencent.bugly.proguard;

import java.util.List;

/** Stand-in for a class of Tencent Bugly's crash-report SDK, which is not available here. */
public class ag {
    public static void c(List list) {
        android.util.Log.d("StandIn", "ag.c");
    }
}
