/*
 * Tests two output streams. A chunked in-memory stream must reassemble bytes written across its
 * internal chunks and reject bad offset and length pairs. A limited stream forwards writes to its
 * target while counting bytes, and reports once when a write would take the count past
 * Integer.MAX_VALUE.
 */
package app.streams;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.*;

import org.junit.Test;

public class StreamsTest {
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // The byte values vary from one position to the next, so shifted or lost bytes change the
        // array.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7);
        return b;
    }

    @Test
    public void chunkedStreamKeepsBytesAcrossChunks() {
        ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream(null);
        assertEquals(0, out.toByteArray().length);
        byte[] data = bytes(30000);
        // Mixes an array write, three single-byte writes and a long array write around index 8192,
        // so reassembly is checked across both write paths. The zero-length write at the end must
        // add nothing.
        out.write(data, 0, 8190);
        out.write(data[8190]);
        out.write(data[8191]);
        out.write(data[8192]);
        out.write(data, 8193, 30000 - 8193);
        out.write(data, 5, 0);
        assertArrayEquals(data, out.toByteArray());
        out.write(new byte[]{'h', 'i'});
        assertTrue(out.toString().endsWith("hi"));
        // Each pair is an invalid offset and length for a 2-byte array, including negative values
        // and 1 + Integer.MAX_VALUE, which overflows int. None may add bytes, so the length stays
        // at 30000 + "hi".
        for (int[] bad : new int[][]{{-1, 1}, {0, 3}, {3, 0}, {1, -1}, {1, Integer.MAX_VALUE}}) {
            try {
                out.write(new byte[2], bad[0], bad[1]);
                fail(Arrays.toString(bad));
            } catch (IndexOutOfBoundsException expected) {
            }
        }
        assertEquals(30002, out.toByteArray().length);
    }

    @Test
    public void limitedStreamForwardsWritesAndReportsThePassedLimitOnce() throws Exception {
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        List<Long> calls = new ArrayList<>();
        LimitedOutputStream out = new LimitedOutputStream(s -> calls.add(s.bytesWritten), s -> target);
        out.write('a');
        out.write(new byte[]{'b', 'c'});
        out.write(new byte[]{'x', 'd', 'y'}, 1, 1);
        assertEquals("abcd", target.toString());
        assertEquals(4, out.bytesWritten);
        // Counter trace: 'e' takes the count from MAX-1 to exactly MAX without a report. The
        // two-byte write would pass MAX, so the callback sees MAX and runs. The later 'f' adds no
        // second call, while target still receives all 8 bytes.
        out.bytesWritten = Integer.MAX_VALUE - 1;
        out.write('e');
        assertTrue(calls.isEmpty());
        out.write(new byte[2]);
        out.write('f');
        assertEquals(Arrays.asList((long) Integer.MAX_VALUE), calls);
        assertEquals(8, target.size());
        // The null stream accepts even an offset and length outside the array.
        NullOutputStream.INSTANCE.write(new byte[1], 5, 9);
    }
}
