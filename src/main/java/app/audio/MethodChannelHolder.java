/*
 * Wraps one MethodChannel that is fixed at construction; send forwards each event as invokeMethod
 * and passes no result callback.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** Sends events to Flutter on one MethodChannel. */
public final class MethodChannelHolder {
    public final MethodChannel channel;

    public MethodChannelHolder(MethodChannel channel) {
        this.channel = channel;
    }

    public void send(String method, Map<String, Object> arguments) {
        channel.invokeMethod(method, arguments);
    }
}
