package app.pool;

import app.holder.StateHolder;

/** Work for a connection: onStart runs when a connection takes it. */
public final class Response {
    private final Integer id;
    public final Runnable onStart;
    public final StateHolder holder;

    public Response(Integer id, Runnable onStart, StateHolder holder) {
        this.id = id;
        this.onStart = onStart;
        this.holder = holder;
    }

    public Integer getId() {
        return id;
    }
}
