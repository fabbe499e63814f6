/*
 * Discards all writes; one shared INSTANCE suffices as the stream holds no state, and flush and
 * close keep OutputStream's empty defaults.
 */
package app.streams;

import java.io.OutputStream;

/**
 * 空输出流，所有写入操作均被忽略，等效于 /dev/null。
 */
public final class NullOutputStream extends OutputStream {

    public static final NullOutputStream INSTANCE = new NullOutputStream();

    @Override
    public final void write( byte[] b ) {}

    @Override
    public final void write( byte[] b, int off, int len ) {}

    @Override
    public final void write( int b ) {}
}
