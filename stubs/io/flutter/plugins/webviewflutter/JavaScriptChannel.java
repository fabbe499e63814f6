package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's JavaScript channel; no WebView plugin is available here.
 * Targets only log their name.
 */
public class JavaScriptChannel {
    public JavaScriptChannel() {}

    static void a(Void value) {
        android.util.Log.d("StandIn", "JavaScriptChannel.a");
    }

    public static void b(JavaScriptChannel channel, String message) {
        android.util.Log.d("StandIn", "JavaScriptChannel.b");
    }
}
