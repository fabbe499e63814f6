/*
 * Shares one zero-length byte array constant; the class cannot be instantiated.
 */
package app.streams;

public final class ByteArrays {
    public static final byte[] EMPTY = new byte[0];

    private ByteArrays() {}
}
