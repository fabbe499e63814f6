package org.apache.tika.parser.external;

import java.io.InputStream;

/** Stand-in for Apache Tika's ExternalParser; the served Tika builds lack this member. */
public class ExternalParser {
    public static void b(Process process, InputStream in) {
        android.util.Log.d("StandIn", "ExternalParser.b");
    }
}
