/*
 * Bundles a kind code and two untyped operands into one Runnable, so one class can carry several
 * deferred actions. run() casts first and second to the types that kind expects and performs that
 * action. Kinds 0 to 8 each have a branch, and any other kind falls through to AsyncProcessor.a.
 * The process/stream constructor fixes kind 8 and sets the operand order that case reads.
 */
package app.dispatch;

import androidx.fragment.app.H_2;

import app.activity.BackDispatcher;
import app.activity.DispatcherObserver;
import app.activity.HostActivity;
import app.audio.AudioPlugin;
import app.audio.MethodChannelHolder;
import app.checks.Preconditions;
import app.holder.StateHolder;
import app.maps.MapUtils;
import app.player.Player;
import app.pool.Connection;
import app.pool.ConnectionPool;
import app.pool.Response;
import app.pool.ResponseState;
import app.reply.PendingReply;
import app.tuple.KeyValue;

import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import org.apache.tika.embedder.ExternalEmbedder;
import org.apache.tika.parser.external.ExternalParser;
import org.apache.tika.pipes.async.AsyncProcessor;
import org.apache.tika.pipes.pipesiterator.TotalCounter;

/** Runs one of several deferred actions, selected by {@code kind}. */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Operands that don't match the kind's casts fail with
     * ClassCastException when the task runs, not at construction.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ExternalEmbedder.a((InputStream)this.first, (OutputStream)this.second);
                return;
            case 1:
                ((PendingReply)this.first).result.success(this.second);
                return;
            case 2: {
                Connection connection = (Connection)this.first;
                Response response = (Response)this.second;
                // The start hook runs first, and the connection's onResponse hook runs last, after
                // the new response is stored on the connection.
                response.onStart.run();
                connection.response = response;
                connection.onResponse.run();
                return;
            }
            case 3: {
                ConnectionPool pool = (ConnectionPool)this.first;
                Connection connection = (Connection)this.second;
                synchronized (pool) {
                    // Snapshot taken before this connection is added, so the loop below revisits
                    // only connections that were already idle, and iterates a copy unaffected by
                    // later changes to pool.idle.
                    HashSet<Connection> idle = new HashSet<Connection>(pool.idle);
                    pool.busy.remove(connection);
                    pool.idle.add(connection);
                    Response response = connection.response;
                    StateHolder holder;
                    // The id mapping is dropped unless the response is still active
                    if (response == null || (holder = response.holder) == null || !((ResponseState)holder.state).isActive()) {
                        if ((response != null ? response.getId() : null) != null) {
                            pool.byId.remove(response.getId());
                        }
                    }
                    // The freed connection is offered work first, then each previously idle one,
                    // in an order HashSet does not fix.
                    pool.assignNext(connection);
                    for (Connection otherConnection : idle) {
                        pool.assignNext(otherConnection);
                    }
                }
                return;
            }
            case 4: {
                HostActivity owner = (H_2)this.first;
                BackDispatcher dispatcher = (BackDispatcher)this.second;
                owner.getLifecycle().addObserver(new DispatcherObserver(dispatcher, owner, 0));
                return;
            }
            case 5: {
                AudioPlugin owner = (AudioPlugin)this.first;
                String value = (String)this.second;
                MethodChannelHolder holder = owner.globalEvents;
                // Sends the value as a one-entry map under key value on audio.onLog. If
                // globalEvents was never set, throwUninitialized runs instead.
                if (holder != null) {
                    holder.send("audio.onLog", MapUtils.mapOf(new KeyValue("value", value)));
                    return;
                }
                Preconditions.throwUninitialized("globalEvents");
                throw null;
            }
            case 6: {
                Player owner = (Player)this.first;
                String value = (String)this.second;
                MethodChannelHolder holder = owner.events;
                holder.send("audio.onLog", MapUtils.mapOf(new KeyValue("value", value)));
                return;
            }
            case 7:
                JavaScriptChannel.b((JavaScriptChannel)this.first, (String)this.second);
                return;
            case 8:
                ExternalParser.b((Process)this.second, (InputStream)this.first);
                return;
        }
        AsyncProcessor.a((AsyncProcessor)this.first, (TotalCounter)this.second);
    }

    /**
     * Parameters are stored swapped: the stream goes to first and the process to second, matching
     * the casts in case 8.
     */
    public DispatchTask(Process process, InputStream input) {
        this.kind = 8;
        this.second = process;
        this.first = input;
    }
}
