package app.update;

import java.util.function.BiFunction;

public final class IntSumFunction implements BiFunction {
    @Override
    public Object apply(Object object, Object object2) {
        return Integer.sum((Integer)object, (Integer)object2);
    }
}
