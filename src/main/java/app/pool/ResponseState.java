/*
 * Two response states; isActive is true only for ACTIVE.
 */
package app.pool;

public enum ResponseState {
    ACTIVE,
    DONE;

    public boolean isActive() {
        return this == ACTIVE;
    }
}
