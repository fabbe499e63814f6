/*
 * Holds a single int constant, ZERO, set to 0 in a static initializer.
 */
package app.bluetooth;

// 十六进制数字相关常量。
public abstract class HexDigits {

    public static final int ZERO;

    static {
        ZERO = 0;
        "0123456789ABCDEF".toCharArray();
    }
}
