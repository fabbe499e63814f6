package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's plugin entry class; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebViewFlutterPlugin {
    static void b(Void value) {
        GeneratedAndroidWebView.log("WebViewFlutterPlugin.b");
    }
}
