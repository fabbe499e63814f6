package org.apache.tika.parser;

/** Stand-in for Apache Tika's AbstractExternalProcessParser; the served Tika builds lack this member. */
public class AbstractExternalProcessParser {
    public static void a() {
        android.util.Log.d("StandIn", "AbstractExternalProcessParser.a");
    }
}
