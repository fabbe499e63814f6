/*
 * Counts bytes passed to the stream that decorator supplies and calls onLimit once, before the
 * write that first pushes the total past limit. The stream is fetched from decorator on every
 * call, so it may differ between writes. limit is fixed at Integer.MAX_VALUE while bytesWritten is
 * a long, so the listener fires only after that many bytes.
 */
package app.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 字节计数输出流，监测写入量是否超出限制，并在首次超限时触发监听器。
 * 此对象不存储实际输出值，写入会转发给由装饰器返回的底层 OutputStream。
 *
 * <p>close() 会忽略 flush() 抛出的 IOException；超限不会阻止写入。
 */
public final class LimitedOutputStream extends OutputStream {

    public long bytesWritten;
    public final int limit;
    public final LimitListener onLimit;
    public boolean overflowed;
    public final StreamProvider decorator;

    /**
     * 构造一个新的对象。
     *
     * @param onLimit 当写入量超过限制时调用的监听器对象(非 null)
     * @param decorator 返回底层输出流的装饰器对象(非 null)
     */
    public LimitedOutputStream( LimitListener onLimit, StreamProvider decorator ) {
        this.limit = Integer.MAX_VALUE;
        this.onLimit = onLimit;
        this.decorator = decorator;
    }

    public final void checkLimit( int offset ) throws IOException {
        // The check runs before counting, so with bytesWritten = limit - 2 a 5-byte write triggers
        // it and the 5 bytes are still written. If the listener throws, that write is skipped and
        // overflowed stays true, so it never fires again.
        if( !overflowed && ( bytesWritten + offset ) > limit ) {
            overflowed = true;
            onLimit.accept( this );
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void close() throws IOException {
        try {
            flush();
        } catch( IOException ignore ) {}
        decorator.getStream( this ).close();
    }

    /** {@inheritDoc} */
    @Override
    public final void flush() throws IOException {
        decorator.getStream( this ).flush();
    }

    /** {@inheritDoc} */
    @Override
    public final void write( byte[] b ) throws IOException {
        checkLimit( b.length );
        decorator.getStream( this ).write( b );
        // The count grows only after the underlying write returns; a failing write leaves it
        // unchanged.
        bytesWritten += b.length;
    }

    /** {@inheritDoc} */
    @Override
    public final void write( byte[] b, int off, int len ) throws IOException {
        checkLimit( len );
        decorator.getStream( this ).write( b, off, len );
        bytesWritten += len;
    }

    /** {@inheritDoc} */
    @Override
    public final void write( int b ) throws IOException {
        checkLimit( 1 );
        decorator.getStream( this ).write( b );
        bytesWritten++;
    }
}
