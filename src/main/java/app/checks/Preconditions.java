/*
 * Static helper whose one method always throws IllegalStateException naming the uninitialized
 * property.
 */
package app.checks;

public final class Preconditions {
    private Preconditions() {}

    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException(propertyName + " is not initialized");
    }
}
