package org.apache.tika.embedder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Stand-in for Apache Tika's ExternalEmbedder; the served Tika builds lack these members. */
public class ExternalEmbedder {
    /** Copies in to out until end of stream; an IOException is rethrown unchecked. */
    public static void a(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object b(int value) {
        android.util.Log.d("StandIn", "ExternalEmbedder.b");
        return null;
    }

    public static Object c(int value) {
        android.util.Log.d("StandIn", "ExternalEmbedder.c");
        return null;
    }
}
