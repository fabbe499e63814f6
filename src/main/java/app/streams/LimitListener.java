package N0;

import app.streams.LimitedOutputStream;

import java.io.IOException;

/** Listener called when a LimitedOutputStream passes its limit. */
public interface a_2 {
    void accept(LimitedOutputStream stream) throws IOException;
}
