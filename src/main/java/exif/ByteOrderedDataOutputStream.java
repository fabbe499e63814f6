/*
 * Pass-through FilterOutputStream whose range write sends the whole slice to the wrapped stream in
 * one call, instead of FilterOutputStream's byte-by-byte loop.
 */
package exif;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** An output stream written in byte ranges. */
public class ByteOrderedDataOutputStream extends FilterOutputStream {
    public ByteOrderedDataOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
