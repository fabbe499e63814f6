package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's JavaScript channel; no WebView plugin is available here.
 * Targets only log their name.
 */
public class JavaScriptChannel {
    public JavaScriptChannel() {}

    static void a(Void value) {
        GeneratedAndroidWebView.log("JavaScriptChannel.a");
    }

    public static void b(JavaScriptChannel channel, String message) {
        GeneratedAndroidWebView.log("JavaScriptChannel.b");
    }
}
