package app.pool;

/** A pooled connection; onResponse runs once it holds a response. */
public final class Connection {
    public Response response;
    public final Runnable onResponse;

    public Connection(Runnable onResponse) {
        this.onResponse = onResponse;
    }
}
