package org.apache.tika.pipes.async;

import org.apache.tika.pipes.pipesiterator.TotalCounter;

/** Stand-in for Apache Tika's AsyncProcessor; the served Tika builds lack this member. */
public class AsyncProcessor {
    public static void a(AsyncProcessor processor, TotalCounter counter) {
        android.util.Log.d("StandIn", "AsyncProcessor.a");
    }
}
