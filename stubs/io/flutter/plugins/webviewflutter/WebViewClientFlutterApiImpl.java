package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-view-client Flutter API; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebViewClientFlutterApiImpl {
    static void i(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.i");
    }

    static void j(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.j");
    }

    static void k(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.k");
    }

    static void l(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.l");
    }

    static void m(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.m");
    }

    static void n(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.n");
    }

    static void o(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.o");
    }

    static void p(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.p");
    }

    static void q(Void value) {
        android.util.Log.d("StandIn", "WebViewClientFlutterApiImpl.q");
    }
}
