package N0;

import app.streams.LimitedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/** Gives the stream that a LimitedOutputStream writes through to. */
public interface b {
    OutputStream b(LimitedOutputStream stream) throws IOException;
}
