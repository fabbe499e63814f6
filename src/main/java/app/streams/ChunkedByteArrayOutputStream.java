/*
 * Keeps written bytes in a list of arrays, so no earlier data is copied while writing; toByteArray
 * does the single copy into one array. count is the total written, currentChunk the array being
 * filled, chunkIndex its place in chunks and chunkOffset the bytes held by all earlier chunks. So
 * count - chunkOffset is always the write position inside currentChunk.
 */
package app.streams;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 与 ByteArrayOutputStream 一样，但存储的字节按块而非单一数组进行管理，避免内部扩容时发生复制。
 * 关闭操作没有任何效果。
 */
public final class ChunkedByteArrayOutputStream extends OutputStream {

    public static final int INITIAL_COUNT = 0;

    public int chunkIndex;
    public byte[] currentChunk;
    public int chunkOffset;
    public final ArrayList chunks;
    public int count;

    /**
     * 构造一个新的对象。
     *
     * @param unused 未使用
     */
    public ChunkedByteArrayOutputStream( ConstructorMarker unused ) {
        this.chunks = new ArrayList();
        // Starting at -1 makes the first allocateChunk take the allocation path and land on index
        // 0.
        this.chunkIndex = -1;
        allocateChunk( 8192 );
    }

    /**
     * 分配或重用下一个数据块以供写入。初始缓冲区大小为 8K，之后每次新分配的块至少是上一块的两倍。
     *
     * <p>如果有可用数组，不会分配新数组。
     */
    public final void allocateChunk( int minSize ) {
        // Reuse happens only when chunks after the current one already exist in the list.
        if( chunkIndex < chunks.size() - 1 ) {
            chunkOffset += currentChunk.length;
            currentChunk = (byte[]) chunks.get( ++chunkIndex );
        } else {
            if( currentChunk == null ) {
                chunkOffset = 0;
                // A size of zero or less falls back to 1024, but only for the first chunk.
                if( minSize <= 0 ) {
                    minSize = 1024;
                }
            } else {
                // minSize is a total count, so minSize - chunkOffset measures it from this chunk's
                // start. Example: one full 8192 chunk and a write bringing the total to 30000
                // gives max(16384, 30000) = 30000 bytes, more than the 21808 still needed.
                minSize = Math.max( currentChunk.length << 1, minSize - chunkOffset );
                chunkOffset += currentChunk.length;
            }
            chunkIndex++;
            byte[] newChunk = new byte[minSize];
            currentChunk = newChunk;
            chunks.add( newChunk );
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void close() {}

    public final byte[] toByteArray() {
        int remaining = count;
        if( remaining == 0 ) {
            return ByteArrays.EMPTY;
        }
        byte[] result = new byte[remaining];
        int index = 0;
        Iterator iterator = chunks.iterator();
        while( iterator.hasNext() ) {
            byte[] chunk = (byte[]) iterator.next();
            // Only the last chunk can be partly filled: count 10000 over chunks of 8192 and 16384
            // copies 8192, then 1808.
            int len = Math.min( chunk.length, remaining );
            System.arraycopy( chunk, 0, result, index, len );
            index += len;
            remaining -= len;
            if( remaining == 0 ) {
                break;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // The platform default charset is used, so non-ASCII output may decode differently between
        // devices.
        return new String( toByteArray(), Charset.defaultCharset() );
    }

    /** {@inheritDoc} */
    @Override
    public final void write( byte[] b, int off, int len ) {
        int index;
        // index < 0 catches off + len overflowing int, which the > b.length test alone would miss.
        if( off < 0 || off > b.length || len < 0 || ( index = off + len ) > b.length || index < 0 ) {
            throw new IndexOutOfBoundsException( String.format( "offset=%,d, length=%,d", Integer.valueOf( off ), Integer.valueOf( len ) ) );
        }
        if( len == 0 ) {
            return;
        }
        int oldCount = count;
        int newCount = oldCount + len;
        // chunkPos is the fill level of the current chunk; the loop copies what fits and allocates
        // for the rest.
        int chunkPos = oldCount - chunkOffset;
        while( len > 0 ) {
            int min = Math.min( len, currentChunk.length - chunkPos );
            // index 为源数据末尾，index - len 即尚未复制部分的起点
            System.arraycopy( b, index - len, currentChunk, chunkPos, min );
            len -= min;
            if( len > 0 ) {
                // Passing the final total newCount makes a newly allocated chunk large enough for
                // all remaining bytes.
                allocateChunk( newCount );
                chunkPos = 0;
            }
        }
        // count changes only after all copying, so a failed allocation leaves it at the old value.
        count = newCount;
    }

    /** {@inheritDoc} */
    @Override
    public final void write( byte[] b ) {
        write( b, 0, b.length );
    }

    /** {@inheritDoc} */
    @Override
    public final void write( int b ) {
        int pos = count - chunkOffset;
        // A chunk filled exactly is replaced only at the next write, here or in the array write.
        if( pos == currentChunk.length ) {
            // count + 1 asks room for this one byte; with doubling, the new chunk is usually much
            // larger.
            allocateChunk( count + 1 );
            pos = 0;
        }
        currentChunk[pos] = (byte) b;
        count++;
    }
}
