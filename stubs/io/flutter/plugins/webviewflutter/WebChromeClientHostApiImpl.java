package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-chrome-client host code; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebChromeClientHostApiImpl {
    public static class WebChromeClientImpl {
        static void a(Void value) {
            android.util.Log.d("StandIn", "WebChromeClientImpl.a");
        }

        static void c(Void value) {
            android.util.Log.d("StandIn", "WebChromeClientImpl.c");
        }

        static void d(Void value) {
            android.util.Log.d("StandIn", "WebChromeClientImpl.d");
        }

        static void e(Void value) {
            android.util.Log.d("StandIn", "WebChromeClientImpl.e");
        }

        static void f(Void value) {
            android.util.Log.d("StandIn", "WebChromeClientImpl.f");
        }

        static void g(Void value) {
            android.util.Log.d("StandIn", "WebChromeClientImpl.g");
        }

        static void h(Void value) {
            android.util.Log.d("StandIn", "WebChromeClientImpl.h");
        }
    }
}
