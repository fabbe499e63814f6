package app.streams;

import java.io.IOException;

/** Listener called when a LimitedOutputStream passes its limit. */
public interface LimitListener {
    void accept(LimitedOutputStream stream) throws IOException;
}
