/*
 * Parses a String with Double.parseDouble; null or non-numeric text throws.
 */
package app.usb;

import java.util.function.Function;

public final class DoubleParser implements Function {
    @Override
    public Object apply(Object text) {
        return Double.parseDouble((String)text);
    }
}
