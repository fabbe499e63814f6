package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-chrome-client Flutter API; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebChromeClientFlutterApiImpl {
    static void i(Void value) {
        android.util.Log.d("StandIn", "WebChromeClientFlutterApiImpl.i");
    }

    static void j(Void value) {
        android.util.Log.d("StandIn", "WebChromeClientFlutterApiImpl.j");
    }

    static void k(Void value) {
        android.util.Log.d("StandIn", "WebChromeClientFlutterApiImpl.k");
    }

    static void l(Void value) {
        android.util.Log.d("StandIn", "WebChromeClientFlutterApiImpl.l");
    }

    static void m(Void value) {
        android.util.Log.d("StandIn", "WebChromeClientFlutterApiImpl.m");
    }

    static void n(Void value) {
        android.util.Log.d("StandIn", "WebChromeClientFlutterApiImpl.n");
    }

    static void o(Void value) {
        android.util.Log.d("StandIn", "WebChromeClientFlutterApiImpl.o");
    }
}
