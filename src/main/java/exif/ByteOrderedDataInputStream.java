package exif;

import java.io.FilterInputStream;
import java.io.InputStream;

/** An input stream read in byte ranges. */
public class ByteOrderedDataInputStream extends FilterInputStream {
    public ByteOrderedDataInputStream(InputStream in) {
        super(in);
    }
}
