package app.streams;

import java.io.IOException;
import java.io.OutputStream;

/** Gives the stream that a LimitedOutputStream writes through to. */
public interface StreamProvider {
    OutputStream getStream(LimitedOutputStream stream) throws IOException;
}
