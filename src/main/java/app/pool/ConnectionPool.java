package app.pool;

import app.dispatch.DispatchTask;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;

/** Idle and busy connections, responses waiting for one, and the connection of each response id. */
public final class ConnectionPool {
    public final HashSet<Connection> idle = new HashSet<>();
    public final HashSet<Connection> busy = new HashSet<>();
    public final HashMap<Integer, Connection> byId = new HashMap<>();
    public final ArrayDeque<Response> waiting = new ArrayDeque<>();

    /** Gives the oldest waiting response to connection, if it is idle. */
    public synchronized void assignNext(Connection connection) {
        if (waiting.isEmpty() || !idle.remove(connection)) {
            return;
        }
        Response response = waiting.poll();
        busy.add(connection);
        if (response.getId() != null) {
            byId.put(response.getId(), connection);
        }
        new DispatchTask(connection, response, 2).run();
    }
}
