/*
 * Adds two boxed Integers with Integer.sum, which wraps on overflow; a null argument throws on
 * unboxing.
 */
package app.update;

import java.util.function.BiFunction;

public final class IntSumFunction implements BiFunction {
    @Override
    public Object apply(Object oldValue, Object value) {
        return Integer.sum((Integer)oldValue, (Integer)value);
    }
}
