package app.dispatch;

import static org.junit.Assert.*;

import androidx.fragment.app.H_2;

import app.activity.BackDispatcher;
import app.activity.DispatcherObserver;
import app.audio.AudioPlugin;
import app.audio.MethodChannelHolder;
import app.holder.StateHolder;
import app.player.Player;
import app.pool.*;
import app.reply.PendingReply;

import cn.caldarex.flutter_jingqi.TestSupport;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.tika.pipes.async.AsyncProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    /**
     * Records callbacks in the order they fire; JUnit creates a new test instance for each test,
     * so the list starts empty.
     */
    private final List<String> events = new ArrayList<>();

    private Connection connection(String name) {
        // The one-element array lets the callback refer to the Connection still being constructed.
        // The callback reports the id of whichever response the connection holds when it fires,
        // not the one it was built with.
        Connection[] self = new Connection[1];
        self[0] = new Connection(() -> events.add(name + " got " + self[0].response.getId()));
        return self[0];
    }

    private Response response(int id, ResponseState state) {
        // A response whose start callback logs "start <id>", with its state held in a StateHolder.
        return new Response(id, () -> events.add("start " + id), new StateHolder(state));
    }

    @Test
    public void replyCopyAndConnectionKindsReachTheirTargets() {
        TestSupport.Reply result = new TestSupport.Reply();
        new DispatchTask(new PendingReply(result), "event", 1).run();
        assertEquals("event", result.value);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DispatchTask(new ByteArrayInputStream(new byte[]{1, 2}), out, 0).run();
        assertArrayEquals(new byte[]{1, 2}, out.toByteArray());
        new DispatchTask(connection("c"), response(7, ResponseState.ACTIVE), 2).run();
        // The events show that the response is started before the connection is notified.
        assertEquals(List.of("start 7", "c got 7"), events);
    }

    @Test
    public void releasedConnectionBecomesIdleAndTakesWaitingWorkFirst() {
        ConnectionPool pool = new ConnectionPool();
        Connection active = connection("active");
        Connection done = connection("done");
        Connection idle = connection("idle");
        active.response = response(1, ResponseState.ACTIVE);
        done.response = response(2, ResponseState.DONE);
        pool.busy.add(active);
        pool.busy.add(done);
        pool.idle.add(idle);
        pool.byId.put(1, active);
        pool.byId.put(2, done);
        // Both the ACTIVE and the DONE connection are released, so busy empties and all three
        // connections end up idle.
        new DispatchTask(pool, active, 3).run();
        new DispatchTask(pool, done, 3).run();
        assertTrue(pool.busy.isEmpty());
        assertEquals(3, pool.idle.size());
        // Only the DONE connection's id 2 is dropped from byId; the ACTIVE connection keeps its
        // mapping for id 1.
        assertEquals(List.of(1), new ArrayList<>(pool.byId.keySet()));
        pool.waiting.add(response(3, ResponseState.ACTIVE));
        pool.busy.add(done);
        // Puts done back into the busy set by hand so the next release starts from the same state
        // as before.
        pool.idle.remove(done);
        // With response 3 waiting, done takes that work instead of going idle. The response is
        // started, done is notified, stays busy and is registered under id 3.
        new DispatchTask(pool, done, 3).run();
        assertEquals(List.of("start 3", "done got 3"), events);
        assertEquals(List.of(done), new ArrayList<>(pool.busy));
        assertSame(done, pool.byId.get(3));
    }

    @Test
    public void hostAudioAndStandInKindsReachTheirTargets() {
        H_2 host = new H_2();
        BackDispatcher back = new BackDispatcher();
        new DispatchTask(host, back, 4).run();
        DispatcherObserver observer = (DispatcherObserver) host.getLifecycle().observers.get(0);
        assertSame(back, observer.dispatcher);
        assertSame(host, observer.owner);

        MethodChannelHolder channel = new MethodChannelHolder(new MethodChannel(new DartExecutor(), TestSupport.CHANNEL));
        AudioPlugin plugin = new AudioPlugin();
        // Sending before globalEvents is set fails with a message naming that field.
        assertTrue(assertThrows(IllegalStateException.class, new DispatchTask(plugin, "lost", 5)::run)
                .getMessage().contains("globalEvents"));
        plugin.globalEvents = channel;
        new DispatchTask(plugin, "a", 5).run();
        Player player = new Player();
        player.events = channel;
        new DispatchTask(player, "b", 6).run();
        // The plugin and the player deliver their strings on the same channel method, each wrapped
        // as a map under the key value.
        assertEquals(List.of("{value=a}", "{value=b}"), TestSupport.sent("audio.onLog"));

        new DispatchTask(new JavaScriptChannel(), "m", 7).run();
        new DispatchTask(null, new ByteArrayInputStream(new byte[0])).run();
        new DispatchTask(new AsyncProcessor(), null, 9).run();
        assertEquals(List.of("JavaScriptChannel.b", "ExternalParser.b", "AsyncProcessor.a"),
                ShadowLog.getLogsForTag("StandIn").stream().map(item -> item.msg).collect(Collectors.toList()));
    }
}
