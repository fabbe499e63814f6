package reflection;

import java.lang.reflect.Method;

/** Throwable.addSuppressed looked up by reflection; null where the runtime lacks it. */
public final class SuppressedReflection {
    public static final Method addSuppressedMethod;

    static {
        Method method;
        try {
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        addSuppressedMethod = method;
    }

    private SuppressedReflection() {}
}
