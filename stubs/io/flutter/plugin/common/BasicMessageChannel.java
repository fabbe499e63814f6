package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BasicMessageChannel (the Flutter engine is not available here): only the
 * two callback types that the WebView channel adapters implement.
 */
public final class BasicMessageChannel {
    private BasicMessageChannel() {}

    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }
}
